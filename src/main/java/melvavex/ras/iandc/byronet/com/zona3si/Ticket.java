/*
 * Builds the text of a printed ticket line by line for a fixed width ancho, and pads every title,
 * concept and comment line with mizq spaces on the left and mder on the right. Callers set up
 * columns with ConfigurarConceptos before adding formatted rows with AgregarEnConceptos, add title
 * and comment lines, then call Contenido. Contenido joins the cmdlogo prefix, titles, concepts and
 * comments in that order. Helpers such as CadenaEnPosicion, CadenaEnTexto, DetalleSeparado and
 * Linea format strings to the usable width ancho-mizq-mder without storing them, and
 * ResetearTicket empties the three line lists for reuse.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import java.util.ArrayList;

public class Ticket {

    //Posiciones dentro de cada columna
    public static final int IZQUIERDA=0;
    public static final int DERECHA=1;
    public static final int CENTRO=2;

    /**
     * Rebuilt from scratch by ProcesarTicket on each Contenido call; between calls it is not kept
     * in step with the lists.
     */
    private String ticket="";
    private int ancho;
    private int mizq;
    private int mder;
    /**
     * Prefix placed before the first newline of the ticket; it stays empty until
     * AgregarComandoLogo sets it, and ResetearTicket leaves it unchanged.
     */
    private String cmdlogo;
    private String[] nombres;
    /**
     * Set by ConfigurarConceptos and null until then, so AgregarEnConceptos with nota "0" needs
     * that call first.
     */
    private int[] anchos;
    private int[] posiciones;
    private ArrayList<String>titulos;
    private ArrayList<String> conceptos;
    private ArrayList<String> comentarios;

    public Ticket(int columnas, int margenIzq, int margenDer) {
        this.ancho=columnas;
        this.mizq=margenIzq;
        this.mder=margenDer;
        this.titulos=new ArrayList<>();
        this.conceptos=new ArrayList<>();
        this.comentarios=new ArrayList<>();
        this.cmdlogo="";
    }

    /**
     * A line longer than the usable width is refused with false and nothing is added; with ancho
     * 32 and margins 2 and 2, the limit is 28, so a 29-character line is refused.
     */
    public boolean AgregarEnTitulo(String linea)
    {
        if(linea.length()>ancho-mizq-mder)
        {
            return false;
        }else{
            titulos.add(Espacios(mizq)+linea+Espacios(mder));
            return true;
        }
    }
    /**
     * Repeats charseparador numseparacion times (nothing for zero or less) and appends the same
     * four-char sequence LogoTicket returns; a later call replaces the value instead of adding to
     * it.
     */
    public void AgregarComandoLogo(String charseparador, int numseparacion){
        String separacion="";
        for (int i=0;i<numseparacion;i++){
            separacion=separacion+charseparador;
        }
        String logo=new String(new char[]{0x1C,0x70,0x01,0x30});
        this.cmdlogo=separacion+logo;
    }
    /**
     * Validation runs before any state changes, so a false return leaves the previous column setup
     * in place. The three arrays must match in length, the widths must sum to at most the usable
     * width, and each name must fit its column. On success the names become the first concept row,
     * followed by a dashed rule across the usable width.
     */
    public boolean ConfigurarConceptos(String[] nombresConceptos, int[] anchosConceptos, int[] posicionConceptos)
    {
        if(nombresConceptos.length!=anchosConceptos.length || nombresConceptos.length!=posicionConceptos.length || anchosConceptos.length!= posicionConceptos.length) return false;

        int anchoaxu=0;
        for (int anchoColumna : anchosConceptos) {
            anchoaxu=anchoaxu+anchoColumna;
        }

        if(anchoaxu>ancho-mizq-mder) return false;

        for(int i=0;i<nombresConceptos.length;i++)
        {
            if(nombresConceptos[i].length()>anchosConceptos[i]) return false;
        }

        this.nombres=nombresConceptos;
        this.anchos=anchosConceptos;
        this.posiciones=posicionConceptos;
        AgregarEnConceptos(nombres,"0");
        conceptos.add(Espacios(mizq)+Linea("-")+Espacios(mder));
        return true;
    }
    public void AgregarEnConceptos(String[] concepto, String nota)
    {
        //Nota "0": columnas con formato; "1": primer elemento tal cual
        if(nota.equals("0")){
            // A row with a different number of values than the configured columns is dropped
            // without notice.
            if (concepto.length!=anchos.length) return;
            String cadena="";
            for(int i=0;i<concepto.length;i++)
            {
                String valor = concepto[i];
                // Shorter values are padded to the column width by their alignment; values as long
                // or longer are cut to exactly the column width.
                if(valor.length()<anchos[i]) {
                    switch (posiciones[i]) {
                        case IZQUIERDA:
                            valor = valor + Espacios(anchos[i] - valor.length());
                            break;
                        case DERECHA:
                            valor = Espacios(anchos[i] - valor.length()) + valor;
                            break;
                        case CENTRO:
                            // Half the gap goes on each side, and the recomputed gap is then 0 or
                            // 1. For example, width 6 and "abc" give " abc " (5 characters), and
                            // one more space makes 6.
                            valor = Espacios((anchos[i] - valor.length()) / 2) + valor + Espacios((anchos[i] - valor.length()) / 2);
                            if ((anchos[i] - valor.length()) % 2 != 0)
                                valor = valor + " ";
                            break;
                    }
                }else{
                    valor=valor.substring(0,anchos[i]);
                }
                cadena=cadena+valor;
            }
            conceptos.add(Espacios(mizq)+cadena+Espacios(mder));
        }else if(nota.equals("1")){
            String cadena=concepto[0];
            conceptos.add(Espacios(mizq)+cadena+Espacios(mder));
        }
    }
    public boolean AgregarEnComentarios(String linea)
    {
        if(linea.length()>ancho-mizq-mder)
        {
            return false;
        }else{
            comentarios.add(Espacios(mizq)+linea+Espacios(mder));
            return true;
        }
    }
    /**
     * Splits text into chunks of the usable width joined by newlines. With usable width 10, 25
     * characters give chunks of 10, 10 and 5, while 20 characters give two chunks with the
     * trailing newline removed.
     */
    public String CadenaEnTexto(String texto)
    {
        if(texto.length()<=ancho-mizq-mder) return texto;

        String formatexto="";
        while(texto.length()>ancho-mizq-mder)
        {
            formatexto=formatexto+texto.substring(0,ancho-mizq-mder)+"\n";
            texto=texto.substring(ancho-mizq-mder);
        }
        if(!texto.isEmpty())
        {
            formatexto=formatexto+texto;
        }else {
            formatexto = formatexto.substring(0, formatexto.length() - 1);
        }
        return formatexto;
    }
    /**
     * IZQUIERDA and DERECHA pad one side up to the usable width, and a string already that long
     * comes back unchanged because Espacios of a non-positive count is empty. CENTRO adds a space
     * on the left, then on the right, in turn until the width is reached, so an odd gap puts the
     * extra space on the left: "abc" in width 10 gets 4 spaces left and 3 right. Any other
     * posicion returns the string as is.
     */
    public String CadenaEnPosicion(String cadena,int posicion)
    {
        switch (posicion){
            case IZQUIERDA:
                cadena=cadena+Espacios(ancho-mizq-mder-cadena.length());
                break;
            case DERECHA:
                cadena=Espacios(ancho-mizq-mder-cadena.length())+cadena;
                break;
            case CENTRO:
                while (true){
                    if (cadena.length()<ancho-mizq-mder){
                        cadena=" "+cadena;
                        if (cadena.length()<ancho-mizq-mder){
                            cadena=cadena+" ";
                        }else{
                            break;
                        }
                    }else {
                       break;
                    }

                }
                break;
        }
        return cadena;
    }
    /**
     * Unlike AgregarEnTitulo, this cuts an over-long string to the usable width rather than
     * refusing it.
     */
    public void AgregarDirectoEnConceptos(String cadena)
    {
        if(cadena.length()>ancho-mizq-mder) cadena=cadena.substring(0,ancho-mizq-mder);
        conceptos.add(Espacios(mizq)+cadena+Espacios(mder));
    }
    public String LogoTicket()
    {
        String logo=new String(new char[]{0x1C,0x70,0x01,0x30});
        return logo;
    }
    /**
     * Puts the name at the left edge and the value at the right edge of the usable width. With
     * usable width 28, "Total" and "12.50" are separated by 18 spaces; if they do not fit, they
     * are joined with no gap.
     */
    public String DetalleSeparado(String nombre, String valor)
    {
        return nombre+Espacios(ancho-mizq-mder-nombre.length()-valor.length())+valor;
    }
    public String Linea(String caracter)
    {
        String linea="";
        for(int i=0;i<ancho-mizq-mder;i++)
        {
            linea=linea+caracter;
        }
        return linea;
    }
    /**
     * The parameter ancho hides the field; a zero or negative count gives an empty string.
     */
    public String Espacios(int ancho)
    {
        String linea="";
        for(int i=0;i<ancho;i++)
        {
            linea=linea+" ";
        }
        return linea;
    }
    /**
     * Each part ends with a newline, so with no logo command the ticket starts with an empty line.
     */
    private void ProcesarTicket()
    {
        ticket="";
        ticket=ticket+cmdlogo+"\n";
        for (String t:titulos) {ticket=ticket+t+"\n";}
        for(String c:conceptos){ticket=ticket+c+"\n";}
        for(String f:comentarios){ticket=ticket+f+"\n";}
    }
    /**
     * Returned for the caller to send; Contenido does not include it.
     */
    public String CorteTicket()
    {
        return new String(new char[]{0x1D,0x56,0x42,0});
    }
    public String Contenido()
    {
        ProcesarTicket();
        return ticket;
    }
    /**
     * Clears the lines only: cmdlogo and the column setup remain, so AgregarEnConceptos still
     * works, but the header row and dashed rule are gone until ConfigurarConceptos runs again.
     */
    public void ResetearTicket()
    {
        titulos=new ArrayList<>();
        conceptos=new ArrayList<>();
        comentarios=new ArrayList<>();
        ticket="";
    }
}
