/*
 * Builds the text of printed tickets for orders, account bills and sales from a list of bracketed
 * template commands. Each public Ticket method wraps its arguments in one of the inner holder
 * classes (Orden, Cuenta, Venta). Their constructors reshape the product rows, parse delivery data
 * where there is any and precompute column widths. The Ticket method then passes every non-empty
 * command to the matching Comando dispatcher and joins the non-empty results with newlines. The
 * dispatchers read each command's bracketed arguments at fixed offsets and hand layout to shared
 * helpers that fit text into the paper width ancho minus the margins mizq and mder. No state
 * survives between calls: everything a ticket needs lives in the holder object built for it.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * The class has no instance fields, only constants, so one instance can render any number of
 * tickets. The holder classes are non-static inner classes, so they can only be created through an
 * instance of this class.
 */
public class TicketPersonalizado
{
    /**
     * These values are passed as "posicion" to CadenaEnPosicion, and as each column's position to
     * Conceptos and LineaConcepto.
     */
    public static final int IZQUIERDA = 0;
    public static final int DERECHA = 1;
    public static final int CENTRO = 2;

    /**
     * Returns "" without building anything when there are no commands, when all three product
     * lists are null, or when no command mentions a list that is present. For example, a non-null
     * prdnue with commands that only name PRDEDI yields "". Otherwise every command is rendered in
     * order by ComandoOrden against one shared Orden.
     */
    public String TicketOrden(String[] comandos, String mesa, String orden, String nombre, String tipo, String datoenvio, String fechahora, String usuario, HashMap<String, Object> empresa, Object[][] prdnue, Object[][] prdedi, Object[][] prdcan, int ancho, int mizq, int mder)
    {
        String ticket = "";

        // A null command array, or three null lists, returns before any argument is read.
        if (comandos == null || comandos.length == 0 || (prdnue == null && prdedi == null && prdcan == null))
            return ticket;

        boolean noimprimir = true;

        // ContieneLaCadenaAlgunComando matches substrings, so both "[PRDNUE]" and
        // "[PRDNUE-LINEA][*]" enable printing of new products here.
        if (prdnue != null && ContieneLaCadenaAlgunComando("PRDNUE", comandos))
            noimprimir = false;

        if (prdedi != null && ContieneLaCadenaAlgunComando("PRDEDI", comandos))
            noimprimir = false;

        if (prdcan != null && ContieneLaCadenaAlgunComando("PRDCAN", comandos))
            noimprimir = false;

        if (noimprimir)
            return ticket;

        // The Orden constructor calls isEmpty on datoenvio, so it must be non-null. Rows of each
        // present list must have at least nine entries.
        Orden claseorden = new Orden(mesa, orden, nombre, tipo, datoenvio, fechahora, usuario, empresa, prdnue, prdedi, prdcan, ancho, mizq, mder);

        // tipo must be non-null. For RESTAURANT the four delivery commands are blanked in the
        // caller's own array, so the array is changed after the call and the loop below skips
        // those entries as empty.
        if (tipo.equals("RESTAURANT"))
        {
            for (int i = 0; i < comandos.length; i++)
            {
                if (comandos[i].equals("[REPARTIDOR]") || comandos[i].equals("[DOMENTREGA]") || comandos[i].equals("[TELENTREGA]") || comandos[i].equals("[NOTENTREGA]"))
                    comandos[i] = "";
            }
        }

        // Every entry must be non-null, because isEmpty is called on each one.
        for (int i = 0; i < comandos.length; i++)
        {
            if (comandos[i].isEmpty()) continue;

            String lintkt = ComandoOrden(comandos[i], claseorden);

            if (lintkt == null || lintkt.isEmpty()) continue;

            ticket += lintkt;

            // The separator depends only on the entry's position in the array. A newline follows
            // every produced line except one from the last entry, even when all later entries
            // produce nothing, so the result can end with a newline.
            if (i < comandos.length - 1)
            {
                ticket += "\n";
            }
        }

        return ticket;
    }

    /**
     * Same flow as TicketOrden but with no product-list gate: any non-empty command array is
     * rendered through ComandoCuenta against one Cuenta. tipo and datoenvio must be non-null,
     * because the constructor and the RESTAURANT check call methods on them.
     */
    public String TicketCuenta(String[] comandos, String orden, String mesa, String cuenta, String tipo, String cliente, String fechahora, String usuario, HashMap<String, Object> empresa, String datoenvio, Object[][] productos, String subtotal, String puntos, String descuento, String total, int ancho, int mizq, int mder)
    {
        String ticket = "";

        if (comandos == null || comandos.length == 0) return ticket;

        Cuenta clasecuenta = new Cuenta(orden, mesa, cuenta, tipo, cliente, fechahora, usuario, empresa, datoenvio, productos, subtotal, puntos, descuento, total, ancho, mizq, mder);

        if (tipo.equals("RESTAURANT"))
        {
            for (int i = 0; i < comandos.length; i++)
            {
                if (comandos[i].equals("[REPARTIDOR]") || comandos[i].equals("[DOMENTREGA]") || comandos[i].equals("[TELENTREGA]") || comandos[i].equals("[NOTENTREGA]"))
                    comandos[i] = "";
            }
        }

        for (int i = 0; i < comandos.length; i++)
        {
            if (comandos[i].isEmpty()) continue;

            String lintkt = ComandoCuenta(comandos[i], clasecuenta);

            if (lintkt == null || lintkt.isEmpty()) continue;

            ticket += lintkt;

            if (i < comandos.length - 1)
            {
                ticket += "\n";
            }
        }

        return ticket;
    }

    /**
     * Mirrors TicketCuenta for a sale, using Venta and ComandoVenta. There is no RESTAURANT
     * blanking: delivery commands render as "" because ComandoVenta has no branch for them, so the
     * loop skips them anyway.
     */
    public String TicketVenta(String[] comandos, String venta, String cuenta, String orden, String mesa, String cliente, String fechahora, String usuario, HashMap<String, Object> empresa, Object[][] productos, String subtotal, String puntos, String descuento, String total, String efectivo, String cambio, String condpago, String metodopago, String numcuenta, int ancho, int mizq, int mder)
    {
        String ticket = "";

        if (comandos == null || comandos.length == 0) return ticket;

        Venta claseventa = new Venta(venta, cuenta, orden, mesa, cliente, fechahora, usuario, empresa, productos, subtotal, puntos, descuento, total, efectivo, cambio, condpago, metodopago, numcuenta, ancho, mizq, mder);

        for (int i = 0; i < comandos.length; i++)
        {
            if (comandos[i].isEmpty()) continue;

            String lintkt = ComandoVenta(comandos[i], claseventa);

            if (lintkt == null || lintkt.isEmpty()) continue;

            ticket += lintkt;

            if (i < comandos.length - 1)
            {
                ticket += "\n";
            }
        }

        return ticket;
    }

    /**
     * True as soon as one command contains the text anywhere, not only as a whole bracketed tag;
     * for example "PRDCAN" matches "[PRDCAN-LINEA][=]". An empty array gives false, and a null
     * entry throws.
     */
    public boolean ContieneLaCadenaAlgunComando(String comando, String[] comandos)
    {
        boolean contiene = false;

        for (String cmd : comandos)
        {
            if (cmd.contains(comando))
            {
                contiene = true;
                break;
            }
        }

        return contiene;
    }

    /**
     * Tags are tested with startsWith in a fixed order, and arguments in further brackets are read
     * at offsets equal to the tag length plus one; "[MESA][DER]" gives substring(7, length - 1) =
     * "DER". Most branches return a finished line. When the justification code is unknown or no
     * tag matches, the method ends with lconcepto, which only the LOGO branch fills, so the result
     * is "" and TicketOrden skips it.
     */
    public String ComandoOrden(String comando, Orden claseorden)
    {

        String lconcepto = "";
        int ancho = claseorden.ancho;
        int mizq = claseorden.mizq;
        int mder = claseorden.mder;

        // Tracing "[LOGO][E][2]": the code sits at index 7 and indice is the ']' at 8, so "E"
        // picks a space and any other code picks a tab. The count runs from indice + 2 = 10 to the
        // next ']', giving 2. A count that is not an integer throws NumberFormatException.
        if (comando.startsWith("[LOGO]"))  //[LOGO][E][2]
        {
            int indice = comando.indexOf("]", 7);
            String cad;

            if (comando.substring(7, indice).equals("E"))
            {
                cad = " ";
            }
            else
            {
                cad = "\t";
            }

            String val = comando.substring(indice + 2, comando.indexOf("]", indice + 1));

            lconcepto = Logo(cad, Integer.parseInt(val));
        }
        else if (comando.startsWith("[RAZONSOCIAL]"))
        {
            // "[RAZONSOCIAL]" has 13 characters, so offset 14 skips it and the argument's opening
            // '[', and length - 1 drops the closing ']'; "[RAZONSOCIAL][CEN]" gives "CEN" and
            // centered output. Prefixing "" turns a missing map entry into the text "null" instead
            // of throwing.
            int justifiacion = TipoJustifiacion(comando.substring(14, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseorden.empresa.get(BDNames.EPS_RAZONSOCIAL), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[RAZSOC-GIRO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(14, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseorden.empresa.get(BDNames.EPS_RAZONSOCIAL) + " - " + claseorden.empresa.get(BDNames.EPS_GIRO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[GIRO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseorden.empresa.get(BDNames.EPS_GIRO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[RFC]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(6, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("RFC " + claseorden.empresa.get(BDNames.EPS_RFC), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[DOMICILIO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseorden.empresa.get(BDNames.EPS_DOMICILIO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CODPOSTAL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("C.P. " + claseorden.empresa.get(BDNames.EPS_CP), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TELEFONO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(11, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseorden.empresa.get(BDNames.EPS_TELEFONO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[EMAIL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseorden.empresa.get(BDNames.EPS_EMAIL), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MESA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseorden.mesa, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORDEN]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseorden.orden, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[NOMBRE]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseorden.nombre, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[FECHA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
            {
                // fechahora must contain a space, because the date is the part before the first
                // one. With no space, indexOf returns -1 and substring throws.
                String fecha = claseorden.fechahora.substring(0, claseorden.fechahora.indexOf(" "));

                return CadenaEnPosicion(fecha, justifiacion, ancho, mizq, mder);
            }
        }
        else if (comando.startsWith("[HORA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
            {
                // The time is everything after the first space. With no space, indexOf gives -1,
                // so the whole fechahora is printed.
                String hora = claseorden.fechahora.substring(claseorden.fechahora.indexOf(" ") + 1);

                return CadenaEnPosicion(hora, justifiacion, ancho, mizq, mder);
            }
        }
        else if (comando.startsWith("[FECHAHORA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseorden.fechahora, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MESERO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseorden.usuario, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MSA-ORD]"))
        {
            // DetalleSeparado puts the first label at the left margin and the second flush right
            // on the same line.
            return DetalleSeparado("MESA: " + claseorden.mesa, "ORDEN: " + claseorden.orden, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORD-MSA]"))
        {
            return DetalleSeparado("ORDEN: " + claseorden.orden, "MESA: " + claseorden.mesa, ancho, mizq, mder);
        }
        else if (comando.startsWith("[NOM-FCH]"))
        {
            String fecha = claseorden.fechahora.substring(0, claseorden.fechahora.indexOf(" "));

            return DetalleSeparado("NOMBRE: " + claseorden.nombre, "FECHA: " + fecha, ancho, mizq, mder);
        }
        else if (comando.startsWith("[FCH-NOM]"))
        {
            String fecha = claseorden.fechahora.substring(0, claseorden.fechahora.indexOf(" "));

            return DetalleSeparado("FECHA: " + fecha, "NOMBRE: " + claseorden.nombre, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MRO-USU]"))
        {
            // The label sits at the left and the user name flush right.
            return DetalleSeparado("MESERO: ", claseorden.usuario, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDNUE]"))
        {
            // The two widths come from anchosord (three quarters and one quarter of the usable
            // width), with the first column left-aligned and the second right-aligned, and no
            // separator lines between rows. Conceptos prints columns 0 and 1 of each prepared row
            // and treats columns 2 and 3 as complement and note.
            return claseorden.prdnueprep == null ? "" :
                    Conceptos(claseorden.prdnueprep, null, new int[]{claseorden.anchosord[0], claseorden.anchosord[1]}, new int[]{IZQUIERDA, DERECHA}, false, "-", ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDNUE-LINEA]"))
        {
            // "[PRDNUE-LINEA]" has 14 characters, so the separator starts at 15.
            // "[PRDNUE-LINEA][=]" draws a row of '=' between items, and an empty argument makes
            // Conceptos fall back to "-".
            String caracter = comando.substring(15, comando.length() - 1);

            return claseorden.prdnueprep == null ? "" :
                    Conceptos(claseorden.prdnueprep, null, new int[]{claseorden.anchosord[0], claseorden.anchosord[1]}, new int[]{IZQUIERDA, DERECHA}, true, caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDEDI]"))
        {
            return claseorden.prdediprep == null ? "" :
                    Conceptos(claseorden.prdediprep, null, new int[]{claseorden.anchosord[0], claseorden.anchosord[1]}, new int[]{IZQUIERDA, DERECHA}, false, "-", ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDEDI-LINEA]"))
        {
            String caracter = comando.substring(15, comando.length() - 1);

            return claseorden.prdediprep == null ? "" :
                    Conceptos(claseorden.prdediprep, null, new int[]{claseorden.anchosord[0], claseorden.anchosord[1]}, new int[]{IZQUIERDA, DERECHA}, true, caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDCAN]"))
        {
            return claseorden.prdcanprep == null ? "" :
                    Conceptos(claseorden.prdcanprep, null, new int[]{claseorden.anchosord[0], claseorden.anchosord[1]}, new int[]{IZQUIERDA, DERECHA}, false, "-", ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDCAN-LINEA]"))
        {
            String caracter = comando.substring(15, comando.length() - 1);

            return claseorden.prdcanprep == null ? "" :
                    Conceptos(claseorden.prdcanprep, null, new int[]{claseorden.anchosord[0], claseorden.anchosord[1]}, new int[]{IZQUIERDA, DERECHA}, true, caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[REPARTIDOR]"))
        {
            // The delivery fields default to "" and are filled only from datoenvio lines, so with
            // no matching line this prints the label alone.
            return DetalleSeparado("REPARTIDOR: ", claseorden.repartidor, ancho, mizq, mder);
        }
        else if (comando.startsWith("[DOMENTREGA]"))
        {
            return DetalleSeparado("DOMICILIO: ", claseorden.domicilio, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TELENTREGA]"))
        {
            return DetalleSeparado("TELEFONO: ", claseorden.telefono, ancho, mizq, mder);
        }
        else if (comando.startsWith("[NOTENTREGA]"))
        {
            return DetalleSeparado("NOTA: ", claseorden.nota, ancho, mizq, mder);
        }
        else if (comando.startsWith("[LINEA]"))
        {
            // "[LINEA][-]" repeats "-" across the usable width. A longer argument is repeated
            // whole each time, so the line grows past the paper width.
            String caracter = comando.substring(8, comando.length() - 1);

            return Linea(caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ESPACIO]"))
        {
            // Produces ancho spaces, the full paper width with margins included, so the line is
            // non-empty and the caller keeps it.
            return Espacios(ancho);
        }
        else if (comando.startsWith("[CAD-VAL]"))
        {
            // Tracing "[CAD-VAL][PROPINA][10.00]": the label runs from index 10 to the first ']'
            // after it, and the value from two characters past that ']' (skipping "][") to the
            // next ']'. A label or value containing ']' is cut at that character.
            int indice = comando.indexOf("]", 10);
            String cad = comando.substring(10, indice);
            String val = comando.substring(indice + 2, comando.indexOf("]", indice + 1));

            return DetalleSeparado(cad, val, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CADENA]"))
        {
            // The justification is always read from exactly three characters at 9–11, so the
            // format is "[CADENA][IZQ][texto]" with the text starting at 14. An unrecognised code
            // gives -1, which CadenaEnPosicion handles by adding the margins to the raw text
            // without padding or cutting.
            int justifiacion = TipoJustifiacion(comando.substring(9, 12));
            int indice = comando.indexOf("]", 14);
            String cad = comando.substring(14, indice);

            return CadenaEnPosicion(cad, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TEXTO]"))
        {
            // In "[TEXTO][texto largo]" the text starts at 8 and ends at the first ']'.
            // CadenaEnTexto then wraps it over as many lines as needed.
            int indice = comando.indexOf("]", 8);
            String cad = comando.substring(8, indice);

            return CadenaEnTexto(cad, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CORTE]"))
        {
            return CorteTicket();
        }

        return lconcepto;
    }

    /**
     * Same parsing scheme as ComandoOrden, applied to a Cuenta. It adds tags for the account, the
     * client, the totals, the suggested tip and five-column product rows, and it has no order-only
     * product lists. Unknown tags and unknown justification codes give "".
     */
    public String ComandoCuenta(String comando, Cuenta clasecuenta)
    {
        String lconcepto = "";
        int ancho = clasecuenta.ancho;
        int mizq = clasecuenta.mizq;
        int mder = clasecuenta.mder;

        if (comando.startsWith("[LOGO]"))  //[LOGO][E][2]
        {
            int indice = comando.indexOf("]", 7);
            String cad;

            if (comando.substring(7, indice).equals("E"))
            {
                cad = " ";
            }
            else
            {
                cad = "\t";
            }

            String val = comando.substring(indice + 2, comando.indexOf("]", indice + 1));

            lconcepto = Logo(cad, Integer.parseInt(val));
        }
        else if (comando.startsWith("[RAZONSOCIAL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(14, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + clasecuenta.empresa.get(BDNames.EPS_RAZONSOCIAL), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[RAZSOC-GIRO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(14, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(clasecuenta.empresa.get(BDNames.EPS_RAZONSOCIAL) + " - " + clasecuenta.empresa.get(BDNames.EPS_GIRO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[GIRO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + clasecuenta.empresa.get(BDNames.EPS_GIRO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[RFC]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(6, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("RFC " + clasecuenta.empresa.get(BDNames.EPS_RFC), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[DOMICILIO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + clasecuenta.empresa.get(BDNames.EPS_DOMICILIO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CODPOSTAL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("C.P. " + clasecuenta.empresa.get(BDNames.EPS_CP), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TELEFONO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(11, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + clasecuenta.empresa.get(BDNames.EPS_TELEFONO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[EMAIL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + clasecuenta.empresa.get(BDNames.EPS_EMAIL), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CUENTA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(clasecuenta.cuenta, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MESA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(clasecuenta.mesa, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORDEN]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(clasecuenta.orden, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CLIENTE]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(10, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(clasecuenta.cliente, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MESERO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(clasecuenta.usuario, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[FECHA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
            {
                String fecha = clasecuenta.fechahora.substring(0, clasecuenta.fechahora.indexOf(" "));

                return CadenaEnPosicion(fecha, justifiacion, ancho, mizq, mder);
            }
        }
        else if (comando.startsWith("[HORA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
            {
                String hora = clasecuenta.fechahora.substring(clasecuenta.fechahora.indexOf(" ") + 1);

                return CadenaEnPosicion(hora, justifiacion, ancho, mizq, mder);
            }
        }
        else if (comando.startsWith("[FECHAHORA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(clasecuenta.fechahora, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TKTCTAMSA]"))
        {
            // "[TKTCTAMSA]" has 11 characters, hence offset 12 for the justification code.
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("TICKET CUENTA MESA " + clasecuenta.mesa, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORD-CTA]"))
        {
            return DetalleSeparado("ORDEN: " + clasecuenta.orden, "CUENTA: " + clasecuenta.cuenta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CTA-ORD]"))
        {
            return DetalleSeparado("CUENTA: " + clasecuenta.cuenta, "ORDEN: " + clasecuenta.orden, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CTA-MSA]"))
        {
            return DetalleSeparado("CUENTA: " + clasecuenta.cuenta, "MESA: " + clasecuenta.mesa, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MSA-CTA]"))
        {
            return DetalleSeparado("MESA: " + clasecuenta.mesa, "CUENTA: " + clasecuenta.cuenta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MSA-ORD]"))
        {
            return DetalleSeparado("MESA: " + clasecuenta.mesa, "ORDEN: " + clasecuenta.orden, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORD-MSA]"))
        {
            return DetalleSeparado("ORDEN: " + clasecuenta.orden, "MESA: " + clasecuenta.mesa, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MRO-USU]"))
        {
            return DetalleSeparado("MESERO:", clasecuenta.usuario, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDCTA]"))
        {
            // Each product prints as a left-aligned header line from productosdire, followed by
            // five columns sized by anchoscta: the first left-aligned, the rest right-aligned. The
            // null check covers a Cuenta built without products.
            return (clasecuenta.productosprep == null || clasecuenta.productosdire == null) ? "" :
                    Conceptos(clasecuenta.productosprep, clasecuenta.productosdire, new int[]{clasecuenta.anchoscta[0], clasecuenta.anchoscta[1], clasecuenta.anchoscta[2], clasecuenta.anchoscta[3], clasecuenta.anchoscta[4]}, new int[]{IZQUIERDA, DERECHA, DERECHA, DERECHA, DERECHA}, false, "-", ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDCTA-LINEA]"))
        {
            String caracter = comando.substring(15, comando.length() - 1);

            return (clasecuenta.productosprep == null || clasecuenta.productosdire == null) ? "" :
                    Conceptos(clasecuenta.productosprep, clasecuenta.productosdire, new int[]{clasecuenta.anchoscta[0], clasecuenta.anchoscta[1], clasecuenta.anchoscta[2], clasecuenta.anchoscta[3], clasecuenta.anchoscta[4]}, new int[]{IZQUIERDA, DERECHA, DERECHA, DERECHA, DERECHA}, true, caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[SUBTOTAL]"))
        {
            // The amount strings are printed exactly as passed in, with no numeric formatting.
            return DetalleSeparado("SUBTOTAL CUENTA: ", clasecuenta.subtotal, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PUNTOSCLI]"))
        {
            return DetalleSeparado("PUNTOS APLICADOS: ", clasecuenta.puntos, ancho, mizq, mder);
        }
        else if (comando.startsWith("[DESCEXTRA]"))
        {
            return DetalleSeparado("DESCUENTO EXTRA: ", clasecuenta.descuento, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TOTAL]"))
        {
            return DetalleSeparado("TOTAL A PAGAR: ", clasecuenta.total, ancho, mizq, mder);
        }
        else if (comando.startsWith("[REPARTIDOR]"))
        {
            return DetalleSeparado("REPARTIDOR: ", clasecuenta.repartidor, ancho, mizq, mder);
        }
        else if (comando.startsWith("[DOMENTREGA]"))
        {
            return DetalleSeparado("DOMICILIO: ", clasecuenta.domicilio, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TELENTREGA]"))
        {
            return DetalleSeparado("TELEFONO: ", clasecuenta.telefono, ancho, mizq, mder);
        }
        else if (comando.startsWith("[NOTENTREGA]"))
        {
            return DetalleSeparado("NOTA: ", clasecuenta.nota, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PROPSUGERIDA]")) //[PROPSUGERIDA][10]
        {
            // In "[PROPSUGERIDA][10]" the tag has 14 characters, so the percentage runs from 15 to
            // the next ']'. With total "250", ImporteDePorcentaje gives 0.1000 × 250.00 = 25.00,
            // printed as "(10%) 25.00". A percentage outside 0–100 or not a number prints "---"
            // after the original text. A non-numeric total makes ImporteDePorcentaje return null,
            // so the value reads "(10%) null".
            int indice = comando.indexOf("]", 15);
            String cad = comando.substring(15, indice);
            String prc = cad;

            if (PorcentajeCorrecto(cad))
                cad = ImporteDePorcentaje(cad, clasecuenta.total);
            else
                cad = "---";

            return DetalleSeparado("PROPINA SUGERIDA:", "(" + prc + "%) " + cad, ancho, mizq, mder);
        }
        else if (comando.startsWith("[LINEA]"))
        {
            String caracter = comando.substring(8, comando.length() - 1);

            return Linea(caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ESPACIO]"))
        {
            return Espacios(ancho);
        }
        else if (comando.startsWith("[CAD-VAL]"))
        {
            int indice = comando.indexOf("]", 10);
            String cad = comando.substring(10, indice);
            String val = comando.substring(indice + 2, comando.indexOf("]", indice + 1));

            return DetalleSeparado(cad, val, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CADENA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, 12));
            int indice = comando.indexOf("]", 14);
            String cad = comando.substring(14, indice);

            return CadenaEnPosicion(cad, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TEXTO]"))
        {
            int indice = comando.indexOf("]", 8);
            String cad = comando.substring(8, indice);

            return CadenaEnTexto(cad, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CORTE]"))
        {
            return CorteTicket();
        }

        return lconcepto;
    }

    /**
     * Same scheme applied to a Venta. It adds the sale number, the cashier, the payment fields and
     * the two-way pairings of sale, account, order and table. There are no delivery or tip tags
     * here.
     */
    public String ComandoVenta(String comando, Venta claseventa)
    {
        String lconcepto = "";
        int ancho = claseventa.ancho;
        int mizq = claseventa.mizq;
        int mder = claseventa.mder;

        if (comando.startsWith("[LOGO]"))  //[LOGO][E][2]
        {
            int indice = comando.indexOf("]", 7);
            String cad;

            if (comando.substring(7, indice).equals("E"))
            {
                cad = " ";
            }
            else
            {
                cad = "\t";
            }

            String val = comando.substring(indice + 2, comando.indexOf("]", indice + 1));

            lconcepto = Logo(cad, Integer.parseInt(val));
        }
        else if (comando.startsWith("[RAZONSOCIAL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(14, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseventa.empresa.get(BDNames.EPS_RAZONSOCIAL), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[RAZSOC-GIRO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(14, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.empresa.get(BDNames.EPS_RAZONSOCIAL) + " - " + claseventa.empresa.get(BDNames.EPS_GIRO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[GIRO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseventa.empresa.get(BDNames.EPS_GIRO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[RFC]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(6, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("RFC " + claseventa.empresa.get(BDNames.EPS_RFC), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[DOMICILIO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseventa.empresa.get(BDNames.EPS_DOMICILIO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CODPOSTAL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("C.P. " + claseventa.empresa.get(BDNames.EPS_CP), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TELEFONO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(11, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseventa.empresa.get(BDNames.EPS_TELEFONO), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[EMAIL]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("" + claseventa.empresa.get(BDNames.EPS_EMAIL), justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[VENTA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.venta, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CUENTA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.cuenta, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORDEN]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.orden, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MESA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.mesa, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CLIENTE]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(10, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.cliente, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CAJERO]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.usuario, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[FECHA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(8, comando.length() - 1));

            if (justifiacion != -1)
            {
                String fecha = claseventa.fechahora.substring(0, claseventa.fechahora.indexOf(" "));

                return CadenaEnPosicion(fecha, justifiacion, ancho, mizq, mder);
            }
        }
        else if (comando.startsWith("[HORA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(7, comando.length() - 1));

            if (justifiacion != -1)
            {
                String hora = claseventa.fechahora.substring(claseventa.fechahora.indexOf(" ") + 1);

                return CadenaEnPosicion(hora, justifiacion, ancho, mizq, mder);
            }
        }
        else if (comando.startsWith("[FECHAHORA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(12, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion(claseventa.fechahora, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TKTVTA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, comando.length() - 1));

            if (justifiacion != -1)
                return CadenaEnPosicion("TICKET VENTA " + claseventa.venta, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[VTA-CTA]"))
        {
            return DetalleSeparado("VENTA: " + claseventa.venta, "CUENTA: " + claseventa.cuenta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[VTA-ORD]"))
        {
            return DetalleSeparado("VENTA: " + claseventa.venta, "ORDEN: " + claseventa.orden, ancho, mizq, mder);
        }
        else if (comando.startsWith("[VTA-MSA]"))
        {
            return DetalleSeparado("VENTA: " + claseventa.venta, "MESA: " + claseventa.mesa, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CTA-VTA]"))
        {
            return DetalleSeparado("CUENTA: " + claseventa.cuenta, "VENTA: " + claseventa.venta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CTA-ORD]"))
        {
            return DetalleSeparado("CUENTA: " + claseventa.cuenta, "ORDEN: " + claseventa.orden, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CTA-MSA]"))
        {
            return DetalleSeparado("CUENTA: " + claseventa.cuenta, "MESA: " + claseventa.mesa, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORD-VTA]"))
        {
            return DetalleSeparado("ORDEN: " + claseventa.orden, "VENTA: " + claseventa.venta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORD-CTA]"))
        {
            return DetalleSeparado("ORDEN: " + claseventa.orden, "CUENTA: " + claseventa.cuenta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ORD-MSA]"))
        {
            return DetalleSeparado("ORDEN: " + claseventa.orden, "MESA: " + claseventa.mesa, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MSA-ORD]"))
        {
            return DetalleSeparado("MESA: " + claseventa.mesa, "ORDEN: " + claseventa.orden, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MSA-CTA]"))
        {
            return DetalleSeparado("MESA: " + claseventa.mesa, "CUENTA: " + claseventa.cuenta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[MSA-VTA]"))
        {
            return DetalleSeparado("MESA: " + claseventa.mesa, "VENTA: " + claseventa.venta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CAJ-USU]"))
        {
            return DetalleSeparado("CAJERO:", claseventa.usuario, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDVTA]"))
        {
            return (claseventa.productosprep == null || claseventa.productosdire == null) ? "" :
                    Conceptos(claseventa.productosprep, claseventa.productosdire, new int[]{claseventa.anchosvta[0], claseventa.anchosvta[1], claseventa.anchosvta[2], claseventa.anchosvta[3], claseventa.anchosvta[4]}, new int[]{IZQUIERDA, DERECHA, DERECHA, DERECHA, DERECHA}, false, "-", ancho, mizq, mder);
        }
        else if (comando.startsWith("[PRDVTA-LINEA]"))
        {
            String caracter = comando.substring(15, comando.length() - 1);

            return (claseventa.productosprep == null || claseventa.productosdire == null) ? "" :
                    Conceptos(claseventa.productosprep, claseventa.productosdire, new int[]{claseventa.anchosvta[0], claseventa.anchosvta[1], claseventa.anchosvta[2], claseventa.anchosvta[3], claseventa.anchosvta[4]}, new int[]{IZQUIERDA, DERECHA, DERECHA, DERECHA, DERECHA}, true, caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[SUBTOTAL]"))
        {
            return DetalleSeparado("SUBTOTAL CUENTA: ", claseventa.subtotal, ancho, mizq, mder);
        }
        else if (comando.startsWith("[PUNTOSCLI]"))
        {
            return DetalleSeparado("PUNTOS APLICADOS: ", claseventa.puntos, ancho, mizq, mder);
        }
        else if (comando.startsWith("[DESCEXTRA]"))
        {
            return DetalleSeparado("DESCUENTO EXTRA: ", claseventa.descuento, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TOTAL]"))
        {
            // The label here reads as an amount paid, unlike the account ticket's amount to pay.
            return DetalleSeparado("TOTAL PAGADO: ", claseventa.total, ancho, mizq, mder);
        }
        else if (comando.startsWith("[IMPORTE]"))
        {
            // IMPORTE prints the efectivo field.
            return DetalleSeparado("IMPORTE: ", claseventa.efectivo, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CAMBIO]"))
        {
            return DetalleSeparado("CAMBIO: ", claseventa.cambio, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CONDPAGO]"))
        {
            return DetalleSeparado("COND. PAGO: ", claseventa.condpago, ancho, mizq, mder);
        }
        else if (comando.startsWith("[METPAGO]"))
        {
            return DetalleSeparado("FORMA PAGO: ", claseventa.metodopago, ancho, mizq, mder);
        }
        else if (comando.startsWith("[NUMCTAPAGO]"))
        {
            return DetalleSeparado("NUM. CUENTA: ", claseventa.numcuenta, ancho, mizq, mder);
        }
        else if (comando.startsWith("[LINEA]"))
        {
            String caracter = comando.substring(8, comando.length() - 1);

            return Linea(caracter, ancho, mizq, mder);
        }
        else if (comando.startsWith("[ESPACIO]"))
        {
            return Espacios(ancho);
        }
        else if (comando.startsWith("[CAD-VAL]"))
        {
            int indice = comando.indexOf("]", 10);
            String cad = comando.substring(10, indice);
            String val = comando.substring(indice + 2, comando.indexOf("]", indice + 1));

            return DetalleSeparado(cad, val, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CADENA]"))
        {
            int justifiacion = TipoJustifiacion(comando.substring(9, 12));
            int indice = comando.indexOf("]", 14);
            String cad = comando.substring(14, indice);

            return CadenaEnPosicion(cad, justifiacion, ancho, mizq, mder);
        }
        else if (comando.startsWith("[TEXTO]"))
        {
            int indice = comando.indexOf("]", 8);
            String cad = comando.substring(8, indice);

            return CadenaEnTexto(cad, ancho, mizq, mder);
        }
        else if (comando.startsWith("[CORTE]"))
        {
            return CorteTicket();
        }

        return lconcepto;
    }

    /**
     * Tests IZQ, then CEN, then DER as substrings, so the first match in that order wins wherever
     * it appears; "XCENX" counts as centered. Any other text gives -1, which the Comando methods
     * treat as printing nothing, except in the CADENA branches.
     */
    private int TipoJustifiacion(String comando)
    {
        return comando.contains("IZQ") ? IZQUIERDA : comando.contains("CEN") ? CENTRO : comando.contains("DER") ? DERECHA : -1;
    }

    /**
     * Builds numseparacion copies of the separator, then appends a fixed four-character control
     * sequence. A count of zero or less gives just the sequence.
     */
    public String Logo(String charseparador, int numseparacion)
    {
        String separacion = "";

        for (int i = 0; i < numseparacion; i++)
            separacion += charseparador;

        String logo = new String(new char[]{0x1C, 0x70, 0x01, 0x30});

        return separacion + logo;
    }

    /**
     * Renders item rows as one block. Each conceptos row holds the printable columns followed by a
     * complement and a note; dircpt, when given, holds one header line per row. Returns "" when
     * widths and positions differ in count, when the widths add up to more than the usable width,
     * or when dircpt and conceptos differ in length. Rows are joined by newlines, with none after
     * the last row.
     */
    public String Conceptos(String[][] conceptos, String[] dircpt, int[] anchosConceptos, int[] posicionConceptos, boolean interlineado, String caracterlinea, int ancho, int mizq, int mder)
    {
        if (anchosConceptos.length != posicionConceptos.length)
            return "";

        int anchoaux = 0;

        for (int a : anchosConceptos)
            anchoaux += a;

        // With ancho 48, mizq 2 and mder 2 the usable width is 44. Orden's widths {33, 11} add up
        // to exactly 44, so they pass this check.
        if (anchoaux > (ancho - mizq - mder))
            //LOS ANCHOS SON MAYORES AL ANCHO TOTAL
            return "";

        // dircpt is null for order tickets, and then no header lines are printed. Otherwise there
        // must be one header per row.
        if (dircpt != null && conceptos.length != dircpt.length)
            return "";

        if (interlineado)
        {
            // With interlineado set, a null or empty separator falls back to "-". Without
            // interlineado, caracterlinea is never used.
            if (caracterlinea == null || caracterlinea.isEmpty())
                caracterlinea = "-";
        }

        // The column count comes from the first row only, so every row needs at least as many
        // entries. Copying just the leading columns lets LineaConcepto's length check against
        // anchosConceptos pass: 4 − 2 = 2 columns for orders, 7 − 2 = 5 for accounts and sales.
        String[][] cpt = new String[conceptos.length][conceptos[0].length - 2]; //Se omiten el complemento y la nota de cada concepto

        for (int i = 0; i < cpt.length; i++)
        {
            for (int j = 0; j < cpt[i].length; j++)
                cpt[i][j] = conceptos[i][j];
        }

        String textoconceptos = "";

        for (int i = 0; i < conceptos.length; i++)
        {
            String lc = "";

            // The header is a full-width, left-justified line printed above the row's columns.
            if (dircpt != null)
                lc += CadenaEnPosicion(dircpt[i], IZQUIERDA, ancho, mizq, mder) + "\n";

            // LineaConcepto returns "" when the row and the widths differ in count, so such a row
            // contributes only its header and extras.
            lc += LineaConcepto(cpt[i], anchosConceptos, posicionConceptos, mizq, mder);

            //COMPLEMENTO DEL CONCEPTO >>>
            if (!conceptos[i][cpt[i].length].isEmpty())
            {
                // The complement sits right after the printed columns. Each newline-separated part
                // gets its own ">>> " line, which CadenaEnPosicion cuts to the usable width rather
                // than wrapping.
                if (("" + conceptos[i][cpt[i].length]).contains("\n"))
                {
                    String[] ps = ("" + conceptos[i][cpt[i].length]).split("\n");

                    for (String p : ps)
                        lc += "\n" + CadenaEnPosicion(">>> " + p, IZQUIERDA, ancho, mizq, mder);
                }
                else
                {
                    // A single-line complement is cut to the usable width the same way.
                    lc += "\n" + CadenaEnPosicion(">>> " + conceptos[i][cpt[i].length], IZQUIERDA, ancho, mizq, mder);
                }
            }

            //NOTA DEL CONCEPTO
            if (!conceptos[i][cpt[i].length + 1].isEmpty())
            {
                // The "NOTA: " prefix is added only to the printed text, so the caller's rows can be
                // rendered again unchanged.
                lc += "\n" + CadenaEnTexto("NOTA: " + conceptos[i][cpt[i].length + 1], ancho, mizq, mder);
            }

            //LINEA
            if (interlineado && i < conceptos.length - 1)
            {
                // The separator line is drawn only between rows, never after the last one.
                lc += "\n" + Linea(caracterlinea, ancho, mizq, mder);
            }

            if (i < conceptos.length - 1) //SALTO DE LINEA AL FINAL SI HAY MAS CONCEPTOS
            {
                lc += "\n";
            }

            textoconceptos += lc;
        }

        return textoconceptos;
    }

    //POSICION => 0=IZQ, 1=DER, 2=CEN
    private String LineaConcepto(String[] concepto, int[] anchos, int[] posiciones, int mizq, int mder)
    {
        // Builds one fixed-width line by padding or cutting each value to its column width. Widths
        // {10, 5} with positions {IZQUIERDA, DERECHA} and values "TACO", "2" give "TACO      "
        // followed by "    2". posiciones must have at least as many entries as concepto.
        String lineaconcepto = "";

        if (concepto.length != anchos.length) return lineaconcepto;

        String cadena = "";

        for (int i = 0; i < concepto.length; i++)
        {
            String valor = concepto[i];

            // A value exactly as long as its column falls into the else branch, where substring
            // keeps it whole.
            if (valor.length() < anchos[i])
            {
                switch (posiciones[i])
                {
                    case IZQUIERDA:
                        valor = valor + Espacios(anchos[i] - valor.length());
                        break;
                    case DERECHA:
                        valor = Espacios(anchos[i] - valor.length()) + valor;
                        break;
                    case CENTRO:
                        // Both padding counts use the original length, because valor is reassigned
                        // only after the whole expression is evaluated; the odd check below then
                        // uses the padded length. With width 10 and "ABC", 7 / 2 = 3 spaces go on
                        // each side for 9 characters, and 10 − 9 = 1 is odd, so one more space
                        // goes on the right.
                        valor = Espacios((anchos[i] - valor.length()) / 2) + valor + Espacios((anchos[i] - valor.length()) / 2);

                        if ((anchos[i] - valor.length()) % 2 != 0)
                        {
                            valor += " ";
                        }

                        break;
                }
            }
            else
            {
                // A value too long for its column keeps its first anchos[i] characters whatever
                // its position.
                valor = valor.substring(0, anchos[i]);
            }

            cadena += valor;
        }

        // The margins are added after the columns. Because Conceptos already checked that the
        // widths fit the usable width, the line is at most ancho characters long.
        lineaconcepto = Espacios(mizq) + cadena + Espacios(mder);

        return lineaconcepto;
    }

    /**
     * Pads or cuts the text to exactly the usable width ancho − (mizq + mder) and wraps it in
     * margin spaces, so a known position always yields ancho characters. An unknown position, such
     * as -1, returns the margins around the raw text.
     */
    public String CadenaEnPosicion(String cadena, int posicion, int ancho, int mizq, int mder)
    {
        String linea = "";

        //JUSTIFICADO A LA IZQUIERDA
        if (posicion == IZQUIERDA)
        {
            // For left alignment, text that is too long keeps its beginning.
            if (cadena.length() > ancho - (mizq + mder))
            {
                cadena = cadena.substring(0, ancho - (mizq + mder));
            }

            int relleno = ancho - (mizq + mder) - cadena.length();

            for (int i = 0; i < relleno; i++) cadena = cadena + " ";

            linea = Espacios(mizq) + cadena + Espacios(mder);
        }
        //JUSTIFICADO A LA DERECHA
        else if (posicion == DERECHA)
        {
            // For right alignment, text that is too long keeps its end instead: with usable width
            // 5, "ABCDEFG" becomes "CDEFG".
            if (cadena.length() > ancho - (mizq + mder))
            {
                cadena = cadena.substring(cadena.length() - (ancho - (mizq + mder)));
            }

            int relleno = ancho - (mizq + mder) - cadena.length();

            // With usable width 6, "42" gets four leading spaces.
            for (int i = 0; i < relleno; i++) cadena = " " + cadena;

            linea = Espacios(mizq) + cadena + Espacios(mder);
        }
        //JUSTIFICADO AL CENTRO
        else if (posicion == CENTRO)
        {
            if (cadena.length() > ancho - (mizq + mder))
            {
                cadena = cadena.substring(0, ancho - (mizq + mder));
            }

            // Each pass adds a space on the left, then one on the right if the text is still
            // short, so any odd leftover space goes to the left. With usable width 10, "ABC" ends
            // as four spaces, "ABC", three spaces.
            for (int i = 0; i < ancho - (mizq + mder); i++)
            {
                if (cadena.length() < ancho - (mizq + mder))
                {
                    cadena = " " + cadena;
                    if (cadena.length() < ancho - (mizq + mder)) cadena = cadena + " ";
                    else
                    {
                        linea = Espacios(mizq) + cadena + Espacios(mder);
                        break;
                    }
                }
                else
                {
                    linea = Espacios(mizq) + cadena + Espacios(mder);
                    break;
                }
            }

            // The line is rebuilt after the loop, so it holds the final padded text however the
            // loop ended.
            linea = Espacios(mizq) + cadena + Espacios(mder);
        }
        else
        {
            // Only the margins are added here, with no padding or cutting, so the line can be
            // shorter or longer than ancho.
            linea = Espacios(mizq) + cadena + Espacios(mder);
        }

        return linea;
    }

    /**
     * Puts a label at the left and a value flush right on one line, each limited to half the
     * usable width. With usable width 40, "TOTAL A PAGAR: " (15 characters) and "125.50" (6) are
     * separated by 40 − 15 − 6 = 19 spaces.
     */
    public String DetalleSeparado(String nombre, String valor, int ancho, int mizq, int mder)
    {
        String linea = "";

        // The label is cut to half the usable width so that the gap computed below stays at zero
        // or more. With an odd usable width both halves round down, which leaves at least one
        // space between label and value.
        if (nombre.length() > (ancho - (mizq + mder)) / 2)
        {
            nombre = nombre.substring(0, (ancho - (mizq + mder)) / 2);
        }

        if (valor.length() > (ancho - (mizq + mder)) / 2)
        {
            // A long value puts its first half-width characters on the first line and wraps the
            // rest below. With half width 20 and a 30-character value, the first 20 characters end
            // the first line and the last 10 start a new line at the left margin.
            String textoextra = valor.substring((ancho - (mizq + mder)) / 2);
            String textoinicial = valor.substring(0, (ancho - (mizq + mder)) / 2);

            linea = Espacios(mizq) + nombre + Espacios(ancho - (mizq + mder) - nombre.length() - textoinicial.length()) + textoinicial + Espacios(mder);
            linea += "\n" + CadenaEnTexto(textoextra, ancho, mizq, mder);
        }
        else
        {
            linea = Espacios(mizq) + nombre + Espacios(ancho - (mizq + mder) - nombre.length() - valor.length()) + valor + Espacios(mder);
        }

        return linea;
    }

    /**
     * Wraps text at the usable width with hard cuts, not at word boundaries. Each line gets the
     * margins, but short lines are not padded to full width. With usable width 10, a 25-character
     * text gives lines of 10, 10 and 5 characters.
     */
    public String CadenaEnTexto(String texto, int ancho, int mizq, int mder)
    {
        String linea = "";

        if (texto.length() <= ancho - (mizq + mder))
        {
            linea = Espacios(mizq) + texto + Espacios(mder);

            return linea;
        }

        String formatexto = "";

        while (texto.length() > ancho - (mizq + mder))
        {
            formatexto += Espacios(mizq) + texto.substring(0, ancho - (mizq + mder)) + Espacios(mder) + "\n";
            texto = texto.substring(ancho - (mizq + mder));
        }

        // When the text length is an exact multiple of the usable width nothing is left over, so
        // the trailing newline of the last full chunk is dropped.
        if (!texto.isEmpty()) linea = formatexto + Espacios(mizq) + texto + Espacios(mder);
        else linea = formatexto.substring(0, formatexto.length() - 1);

        return linea;
    }

    /**
     * Repeats caracter once per usable-width position between the margins. An empty caracter gives
     * only margin spaces.
     */
    public String Linea(String caracter, int ancho, int mizq, int mder)
    {
        String linea = "";

        for (int i = 0; i < ancho - (mizq + mder); i++)
        {
            linea += caracter;
        }

        return Espacios(mizq) + linea + Espacios(mder);
    }

    /**
     * A count of zero or less gives "". Many callers pass computed differences, which relies on
     * this.
     */
    public String Espacios(int ancho)
    {
        String linea = "";

        for (int i = 0; i < ancho; i++)
        {
            linea += " ";
        }

        return linea;
    }

    //##########################################  CORTE DE PAPEL  ################################################################

    public String CorteTicket()
    {
        // Returns a fixed four-character control sequence. The three Comando methods return it for
        // "[CORTE]", so it lands between the surrounding ticket lines.
        String corte = new String(new char[]{0x1D, 0x56, 0x42, 0x00});

        return corte;
    }

    //###########################################################################################################################

    public String FormatoDinero(String valor)
    {
        // Rounds to two decimals half-up and returns the decimal text: "12.345" gives "12.35" and
        // "7" gives "7.00". Text that BigDecimal cannot parse, or null, makes it return null
        // instead of throwing.
        String s = null;

        try
        {
            BigDecimal bd = new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP);
            s = bd.toString();
        }
        catch (Exception e)
        {

        }

        return s;
    }

    /**
     * True only for numbers from 0 to 100 inclusive after rounding to two decimals, so "100.004"
     * passes and "-0.01" fails. Unparseable text gives false.
     */
    public boolean PorcentajeCorrecto(String valor)
    {
        boolean correcto = false;

        try
        {
            BigDecimal bd = new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP);

            if (bd.compareTo(new BigDecimal("0").setScale(2, RoundingMode.HALF_UP)) >= 0 && bd.compareTo(new BigDecimal("100").setScale(2, RoundingMode.HALF_UP)) <= 0)
                correcto = true;
        }
        catch (Exception e)
        {

        }

        return correcto;
    }

    /**
     * Rounds both inputs through FormatoDinero, divides the percentage by 100 to four decimals,
     * multiplies, and rounds the product to two decimals half-up. "15" of "99.90" gives 0.1500 ×
     * 99.90 = 14.985, printed as "14.99". Any unparseable input makes FormatoDinero return null
     * and the BigDecimal constructor throw, so the method returns null.
     */
    public String ImporteDePorcentaje(String porcentaje, String importe)
    {
        String s = null;

        try
        {
            BigDecimal pct = new BigDecimal(FormatoDinero(porcentaje)).divide(new BigDecimal("100.00"), 4, RoundingMode.HALF_UP);
            BigDecimal imp = (pct.multiply(new BigDecimal(FormatoDinero(importe))));
            imp = imp.setScale(2, RoundingMode.HALF_UP);
            s = "" + imp;
        }
        catch (Exception e)
        {

        }

        return s;
    }

//################################################################################################################

    public class Orden
    {
        /**
         * Orden holds everything one order ticket needs. ComandoOrden reads its public fields
         * directly rather than through methods.
         */
        public String mesa;
        public String orden;
        public String nombre;
        public String tipo;
        public String datoenvio;
        public String fechahora;
        public String usuario;
        public HashMap<String, Object> empresa;
        public Object[][] prdnue;
        public Object[][] prdedi;
        public Object[][] prdcan;
        public int ancho;
        public int mizq;
        public int mder;
        /**
         * Four-column string rows built by the constructor, holding the two printed columns
         * followed by complement and note in the layout Conceptos expects. They are null when the
         * matching source list is null.
         */
        public String[][] prdnueprep;
        public String[][] prdediprep;
        public String[][] prdcanprep;
        /**
         * The delivery fields stay "" unless datoenvio has a matching line with text after the
         * prefix.
         */
        public String repartidor = "";
        public String domicilio = "";
        public String telefono = "";
        public String nota = "";
        /**
         * Two column widths that always add up to exactly the usable width.
         */
        public int[] anchosord;

        public Orden(String mesa, String orden, String nombre, String tipo, String datoenvio, String fechahora, String usuario, HashMap<String, Object> empresa, Object[][] prdnue, Object[][] prdedi, Object[][] prdcan, int ancho, int mizq, int mder)
        {
            this.mesa = mesa;
            this.orden = orden;
            this.nombre = nombre;
            this.tipo = tipo;
            this.datoenvio = datoenvio;
            this.fechahora = fechahora;
            this.usuario = usuario;
            this.empresa = empresa;
            this.prdnue = prdnue;
            this.prdedi = prdedi;
            this.prdcan = prdcan;
            this.ancho = ancho;
            this.mizq = mizq;
            this.mder = mder;

            // Source columns 2, 4, 5 and 8 become the two printed columns, the complement and the
            // note, so each source row needs at least nine entries. Prefixing "" turns null
            // entries into the text "null".
            if (prdnue != null)
            {
                prdnueprep = new String[prdnue.length][4];

                for (int i = 0; i < prdnue.length; i++)
                {
                    prdnueprep[i][0] = "" + prdnue[i][2];
                    prdnueprep[i][1] = "" + prdnue[i][4];
                    prdnueprep[i][2] = "" + prdnue[i][5];
                    prdnueprep[i][3] = "" + prdnue[i][8];
                }
            }
            else
            {
                prdnueprep = null;
            }

            if (prdedi != null)
            {
                prdediprep = new String[prdedi.length][4];

                for (int i = 0; i < prdedi.length; i++)
                {
                    prdediprep[i][0] = "" + prdedi[i][2];
                    prdediprep[i][1] = "" + prdedi[i][4];
                    prdediprep[i][2] = "" + prdedi[i][5];
                    prdediprep[i][3] = "" + prdedi[i][8];
                }
            }
            else
            {
                prdediprep = null;
            }

            if (prdcan != null)
            {
                prdcanprep = new String[prdcan.length][4];

                for (int i = 0; i < prdcan.length; i++)
                {
                    prdcanprep[i][0] = "" + prdcan[i][2];
                    prdcanprep[i][1] = "" + prdcan[i][4];
                    prdcanprep[i][2] = "" + prdcan[i][5];
                    prdcanprep[i][3] = "" + prdcan[i][8];
                }
            }
            else
            {
                prdcanprep = null;
            }

            // datoenvio is split into lines. A line starting with "REP:", "DOM:", "TEL:" or "NOT:"
            // with text after the prefix fills the matching field, as in "NOT:SIN CEBOLLA" setting
            // nota. A later line with the same prefix overwrites an earlier one, and unknown or
            // bare-prefix lines are ignored.
            if (!datoenvio.isEmpty())
            {
                String[] pde = datoenvio.split("\n");

                for (String p : pde)
                {
                    if (p.startsWith("REP:") && p.length() > 4)
                    {
                        repartidor = p.substring(4);
                    }
                    else if (p.startsWith("DOM:") && p.length() > 4)
                    {
                        domicilio = p.substring(4);
                    }
                    else if (p.startsWith("TEL:") && p.length() > 4)
                    {
                        telefono = p.substring(4);
                    }
                    else if (p.startsWith("NOT:") && p.length() > 4)
                    {
                        nota = p.substring(4);
                    }
                }
            }


            // With usable width 42 the quotient is 10 and the remainder 2, giving widths {30, 12}.
            // The first column gets three quarters and the second one quarter plus the remainder,
            // so the sum always equals the usable width.
            int anchoutil = ancho - mizq - mder;
            anchosord = new int[2];
            int cociente = anchoutil / 4;
            int residuo = anchoutil % 4;

            anchosord[0] = cociente * 3;
            anchosord[1] = cociente + residuo;
        }
    }

    /**
     * Holder for one account ticket, read field by field by ComandoCuenta. Its constructor
     * reshapes each product into a header line plus five printed columns, and it parses datoenvio
     * exactly as Orden does.
     */
    public class Cuenta
    {
        public String orden;
        public String mesa;
        public String cuenta;
        public String tipo;
        public String cliente;
        public String fechahora;
        public String usuario;
        public HashMap<String, Object> empresa;
        public String datoenvio;
        public Object[][] productos;
        public String subtotal;
        public String puntos;
        public String descuento;
        public String total;
        public int ancho;
        public int mizq;
        public int mder;
        /**
         * One header string per product, taken from source column 1; Conceptos prints it above
         * that product's columns.
         */
        public String[] productosdire;
        public String[][] productosprep;
        public String repartidor = "";
        public String domicilio = "";
        public String telefono = "";
        public String nota = "";
        public int[] anchoscta;

        public Cuenta(String orden, String mesa, String cuenta, String tipo, String cliente, String fechahora, String usuario, HashMap<String, Object> empresa, String datoenvio, Object[][] productos, String subtotal, String puntos, String descuento, String total, int ancho, int mizq, int mder)
        {
            this.orden = orden;
            this.mesa = mesa;
            this.cuenta = cuenta;
            this.tipo = tipo;
            this.cliente = cliente;
            this.fechahora = fechahora;
            this.usuario = usuario;
            this.empresa = empresa;
            this.datoenvio = datoenvio;
            this.productos = productos;
            this.subtotal = subtotal;
            this.puntos = puntos;
            this.descuento = descuento;
            this.total = total;
            this.ancho = ancho;
            this.mizq = mizq;
            this.mder = mder;

            if (productos != null)
            {
                productosdire = new String[productos.length];
                // Source columns 0, 2, 3, 4 and 5 become the five printed columns, so each source
                // row needs at least six entries. The complement and note are always "", so
                // Conceptos never prints either for accounts.
                productosprep = new String[productos.length][7]; //Se tienen 7 columnas: cinco datos del producto, complemento y nota

                for (int i = 0; i < productos.length; i++)
                {
                    productosdire[i] = "" + productos[i][1];
                    productosprep[i][0] = "" + productos[i][0];
                    productosprep[i][1] = "" + productos[i][2];
                    productosprep[i][2] = "" + productos[i][3];
                    productosprep[i][3] = "" + productos[i][4];
                    productosprep[i][4] = "" + productos[i][5];
                    productosprep[i][5] = ""; //COMPLEMENTO
                    productosprep[i][6] = ""; //NOTA
                }
            }
            else
            {
                productosdire = null;
                productosprep = null;
            }

            if (!datoenvio.isEmpty())
            {
                String[] pde = datoenvio.split("\n");

                for (String p : pde)
                {
                    if (p.startsWith("REP:") && p.length() > 4)
                    {
                        repartidor = p.substring(4);
                    }
                    else if (p.startsWith("DOM:") && p.length() > 4)
                    {
                        domicilio = p.substring(4);
                    }
                    else if (p.startsWith("TEL:") && p.length() > 4)
                    {
                        telefono = p.substring(4);
                    }
                    else if (p.startsWith("NOT:") && p.length() > 4)
                    {
                        nota = p.substring(4);
                    }
                }
            }

            // Five equal widths, with the remainder spread one each over the last columns. Usable
            // width 42 gives 8 each with remainder 2, so {8, 8, 8, 9, 9}, summing to 42.
            int anchoutil = ancho - mizq - mder;
            anchoscta = new int[5];
            int cociente = anchoutil / 5;
            int residuo = anchoutil % 5;

            for (int i = 0; i < 5; i++)
                anchoscta[i] = cociente;

            for (int i = 0; i < residuo; i++)
                anchoscta[4 - i]++;
        }
    }

    /**
     * Holder for one sale ticket, read by ComandoVenta. Product rows and five-column widths are
     * built exactly as in Cuenta, but there are no delivery fields.
     */
    public class Venta
    {
        public String venta;
        public String cuenta;
        public String orden;
        public String mesa;
        public String cliente;
        public String fechahora;
        public String usuario;
        public HashMap<String, Object> empresa;
        public Object[][] productos;
        public String subtotal;
        public String puntos;
        public String descuento;
        public String total;
        public String efectivo;
        public String cambio;
        public String condpago;
        public String metodopago;
        public String numcuenta;
        public int ancho;
        public int mizq;
        public int mder;
        public String[] productosdire;
        public String[][] productosprep;
        public int[] anchosvta;

        Venta(String venta, String cuenta, String orden, String mesa, String cliente, String fechahora, String usuario, HashMap<String, Object> empresa, Object[][] productos, String subtotal, String puntos, String descuento, String total, String efectivo, String cambio, String condpago, String metodopago, String numcuenta, int ancho, int mizq, int mder)
        {
            this.venta = venta;
            this.cuenta = cuenta;
            this.orden = orden;
            this.mesa = mesa;
            this.cliente = cliente;
            this.fechahora = fechahora;
            this.usuario = usuario;
            this.empresa = empresa;
            this.productos = productos;
            this.subtotal = subtotal;
            this.puntos = puntos;
            this.descuento = descuento;
            this.total = total;
            this.efectivo = efectivo;
            this.cambio = cambio;
            this.condpago = condpago;
            this.metodopago = metodopago;
            this.numcuenta = numcuenta;
            this.ancho = ancho;
            this.mizq = mizq;
            this.mder = mder;

            if (productos != null)
            {
                productosdire = new String[productos.length];
                productosprep = new String[productos.length][7]; //Se tienen 7 columnas: cinco datos del producto, complemento y nota

                for (int i = 0; i < productos.length; i++)
                {
                    productosdire[i] = "" + productos[i][1];
                    productosprep[i][0] = "" + productos[i][0];
                    productosprep[i][1] = "" + productos[i][2];
                    productosprep[i][2] = "" + productos[i][3];
                    productosprep[i][3] = "" + productos[i][4];
                    productosprep[i][4] = "" + productos[i][5];
                    productosprep[i][5] = ""; //COMPLEMENTO
                    productosprep[i][6] = ""; //NOTA
                }
            }
            else
            {
                productosdire = null;
                productosprep = null;
            }

            // Same split as Cuenta: usable width 44 gives 8 each with remainder 4, so {8, 9, 9, 9,
            // 9}.
            int anchoutil = ancho - mizq - mder;
            anchosvta = new int[5];
            int cociente = anchoutil / 5;
            int residuo = anchoutil % 5;

            for (int i = 0; i < 5; i++)
                anchosvta[i] = cociente;

            for (int i = 0; i < residuo; i++)
                anchosvta[4 - i]++;
        }
    }
}
