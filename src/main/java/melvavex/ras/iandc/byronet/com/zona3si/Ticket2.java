/*
 * Builds printed-ticket text for a fixed width ancho, keeping title, concept and comment lines in
 * three lists, each line wrapped in mizq and mder spaces. ConfigurarConceptos sets up the columns
 * and adds their header and a dashed rule, and AgregarEnConceptos then adds aligned rows.
 * Contenido joins the cmdlogo prefix, titles, concepts and comments in that order. Lines too long
 * for the usable width ancho-mizq-mder are cut, not refused, and helpers such as CadenaEnPosicion
 * and DetalleSeparado format strings to that width without storing them.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import java.util.ArrayList;

public class Ticket2 {

    //Posiciones dentro de cada columna
    public static final int IZQUIERDA=0;
    public static final int DERECHA=1;
    public static final int CENTRO=2;

    /**
     * Rebuilt from the lists by each Contenido call.
     */
    private String ticket="";
    private int ancho;
    private int mizq;
    private int mder;
    private String[] nombres;
    /**
     * Set only by a successful ConfigurarConceptos; AgregarEnConceptos reads anchos.length, so it
     * must not run before that call.
     */
    private int[] anchos;
    private int[] posiciones;
    /**
     * Empty until AgregarComandoLogo sets it, and ResetearTicket keeps it.
     */
    private String cmdlogo;
    private ArrayList<String>titulos;
    private ArrayList<String> conceptos;
    private ArrayList<String> comentarios;

    public Ticket2(int columnas, int margenIzq, int margenDer) {
        this.ancho=columnas;
        this.mizq=margenIzq;
        this.mder=margenDer;
        this.titulos=new ArrayList<>();
        this.conceptos=new ArrayList<>();
        this.comentarios=new ArrayList<>();
        this.cmdlogo="";
    }
    /**
     * The separator is repeated numseparacion times (none for zero or less) before the same
     * four-char sequence LogoTicket returns; a later call overwrites the earlier value.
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
     * An over-long line is cut to ancho-mizq-mder characters, so the result is always true. With
     * ancho 32 and margins 2 and 2, a 30-character line keeps its first 28.
     */
    public boolean AgregarEnTitulo(String linea)
    {
        if(linea.length()>ancho-mizq-mder)
        {
            linea=linea.substring(0,ancho-mizq-mder);
        }
        titulos.add(Espacios(mizq)+linea+Espacios(mder));
        return true;
    }
    /**
     * Checks that the lengths match, that the widths sum within the usable width and that each
     * name fits its column, all before storing anything, so false leaves any earlier setup intact.
     * On success the names form the header row and a dash line follows.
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
        AgregarEnConceptos(nombres);
        conceptos.add(Espacios(mizq)+Linea("-")+Espacios(mder));
        return true;
    }
    public void AgregarEnConceptos(String[] concepto)
    {
        // Rows whose value count differs from the column count are dropped without notice.
        if (concepto.length!=anchos.length) return;
        String cadena="";
        for(int i=0;i<concepto.length;i++)
        {
            String valor = concepto[i];
            // Values shorter than their column are padded according to the alignment; all others
            // are cut to the column width.
            if(valor.length()<anchos[i]) {
                switch (posiciones[i]) {
                    case IZQUIERDA:
                        valor = valor + Espacios(anchos[i] - valor.length());
                        break;
                    case DERECHA:
                        valor = Espacios(anchos[i] - valor.length()) + valor;
                        break;
                    case CENTRO:
                        // Splitting the gap in halves leaves 0 or 1 over, which the check below
                        // adds on the right. For example, width 7 and "ab" give "  ab  " and then
                        // one more space.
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
    }
    /**
     * Cuts to the usable width and applies no column formatting.
     */
    public void AgregarDirectoEnConceptos(String cadena)
    {
        if(cadena.length()>ancho-mizq-mder) cadena=cadena.substring(0,ancho-mizq-mder);
        conceptos.add(Espacios(mizq)+cadena+Espacios(mder));
    }
    public boolean AgregarEnComentarios(String linea)
    {

        if(linea.length()>ancho-mizq-mder)
        {
            linea=linea.substring(0,ancho-mizq-mder);
        }
        comentarios.add(Espacios(mizq)+linea+Espacios(mder));
        return true;
    }

    /**
     * IZQUIERDA pads on the right and DERECHA on the left up to the usable width, returning a
     * longer string unchanged. CENTRO adds a left space and then a right space in turn until the
     * width is met, so with usable width 9, "abcd" gets three spaces before it and two after.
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
     * Right-aligns valor against nombre across the usable width; when both together exceed it,
     * they are joined with no gap.
     */
    public String DetalleSeparado(String nombre, String valor)
    {
        return nombre+Espacios(ancho-mizq-mder-nombre.length()-valor.length())+valor;
    }
    /**
     * Wraps by hard cuts at the usable width. With usable width 8, a 16-character text gives two
     * lines, and the loop's trailing newline is removed because nothing is left over.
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
     * A non-positive count gives an empty string; the parameter hides the field of the same name.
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
     * cmdlogo is followed by a newline even when empty, so the text starts with a blank line if no
     * logo command was set.
     */
    private void ProcesarTicket()
    {
        ticket="";
        ticket=ticket+cmdlogo+"\n";
        for (String t:titulos) {
            ticket=ticket+t+"\n";
        }
        for(String c:conceptos){ticket=ticket+c+"\n";}
        for(String f:comentarios){ticket=ticket+f+"\n";}
    }
    public String CorteTicket()
    {
        String corte=new String(new char[]{0x1D,0x56,0x42,0});
        return corte;
    }
    public String LogoTicket()
    {
        String logo=new String(new char[]{0x1C,0x70,0x01,0x30});
        return logo;
    }
    public String Contenido()
    {
        ProcesarTicket();
        return ticket;
    }
    /**
     * Only the line lists and cached text are cleared; the column setup and cmdlogo stay, so rows
     * can be added straight away, but the header row must be re-added with ConfigurarConceptos if
     * wanted.
     */
    public void ResetearTicket()
    {
        titulos=new ArrayList<>();
        conceptos=new ArrayList<>();
        comentarios=new ArrayList<>();
        ticket="";
    }
}
