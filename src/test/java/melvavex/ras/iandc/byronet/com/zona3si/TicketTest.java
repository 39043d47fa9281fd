/*
 * Checks the ticket text builders with no Android screen or PC. Ticket and Ticket2 lay out a
 * fixed-width title, column headers with a dashed rule, rows and comments. FuncionesTicket builds
 * a cancelled-order ticket. TicketPersonalizado fills a list of bracketed commands such as
 * [MSA-ORD] or [TOTAL] with order or bill data. The expected strings pin exact widths, margins and
 * alignment.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;

public class TicketTest {

    /**
     * The characters the cancelled-order ticket must end with.
     */
    static final String CORTE = new String(new char[]{0x1D, 0x56, 0x42, 0});
    static final HashMap<String, Object> EMPRESA = new HashMap<String, Object>();
    static {
        EMPRESA.put("RAZONSOCIAL", "LA COCINA");
    }
    /**
     * Delivery data as tagged lines. [REPARTIDOR] prints the REP value and [DOMENTREGA] the DOM
     * value.
     */
    static final String ENVIO = "REP:PEDRO\nDOM:Calle 1\nTEL:555\nNOT:timbre";
    TicketPersonalizado personalizado = new TicketPersonalizado();

    static Object[][] productos() {
        // Index 2 is the name, 4 the quantity, 5 the text printed after ">>>", and 8 the text
        // printed after "NOTA:".
        return new Object[][]{{"C01", "", "TACOS", "", "2", "SIN CEBOLLA", "", "", "BIEN DORADOS"}};
    }

    /**
     * Order tickets here are 30 wide with margins 1 and 1. [PRDNUE] prints the new products and
     * [PRDEDI] the edited ones.
     */
    String orden(String[] comandos, String tipo, Object[][] nuevos, Object[][] editados) {
        return personalizado.TicketOrden(comandos, "4", "12", "ANA", tipo, ENVIO, "2026-12-12 10:00", "JUAN", EMPRESA,
                nuevos, editados, null, 30, 1, 1);
    }

    /**
     * A bill 30 wide with no margins. Its single product row is printed by [PRDCTA].
     */
    String cuenta(String... comandos) {
        return personalizado.TicketCuenta(comandos, "12", "4", "1", "RESTAURANT", "ANA", "2026-12-12 10:00", "JUAN", EMPRESA, "",
                new Object[][]{{"2", "TACOS", "80.00", "0.00", "0.00", "160.00"}}, "160.00", "0", "0", "160.00", 30, 0, 0);
    }

    @Test
    public void ticketConTituloColumnasYComentario() {
        // Width 12 with margins 1 and 1 leaves 10 usable columns. Header widths 6 + 4 fill them,
        // with PROD on the left and CNT on the right, and the dashed rule spans all 10.
        Ticket ticket = new Ticket(12, 1, 1);
        assertTrue(ticket.AgregarEnTitulo("ORDEN 7"));
        assertTrue(ticket.ConfigurarConceptos(new String[]{"PROD", "CNT"}, new int[]{6, 4}, new int[]{Ticket.IZQUIERDA, Ticket.DERECHA}));
        ticket.AgregarEnConceptos(new String[]{"TACOS", "2"}, "0");
        assertTrue(ticket.AgregarEnComentarios("GRACIAS"));
        assertEquals("\n ORDEN 7 \n PROD   CNT \n ---------- \n TACOS    2 \n GRACIAS \n", ticket.Contenido());
    }

    @Test
    public void ticket2CortaElTituloQueNoCabe() {
        // Ticket2 cuts an over-long title to its 6 usable columns (8 − 2 margins) instead of
        // refusing it.
        Ticket2 ticket = new Ticket2(8, 1, 1);
        assertTrue(ticket.AgregarEnTitulo("MESA NUMERO 4"));
        assertEquals("\n MESA N \n", ticket.Contenido());
    }

    @Test
    public void ticketDeOrdenCancelada() {
        // The title is centred, and each field pair is pushed to both ends inside two-space
        // margins.
        String[] lineas = new FuncionesTicket().TicketOrdenCancelada("4", "12", "ANA", "2026-12-12 10:00", "CANCELADA").split("\n");
        assertEquals("                  CANCELADA                 ", lineas[2]);
        assertEquals("  MESA: 4                        ORDEN: 12  ", lineas[4]);
        assertEquals("  NOMBRE: ANA             2026-12-12 10:00  ", lineas[5]);
        assertEquals(CORTE, lineas[lineas.length - 1]);
    }

    @Test
    public void ticketPersonalizadoDeOrdenParaLlevarYDeCuenta() {
        // [MSA-ORD] spreads table and order over the 28 usable columns. The ">>>" line is padded
        // to full width but the note line is not. The delivery line prints because the type is
        // PARALLEVAR.
        assertEquals(" MESA: 4            ORDEN: 12 \n"
                + " TACOS                      2 \n"
                + " >>> SIN CEBOLLA              \n"
                + " NOTA: BIEN DORADOS \n"
                + " REPARTIDOR:            PEDRO ",
                orden(new String[]{"[MSA-ORD]", "[PRDNUE]", "[REPARTIDOR]"}, "PARALLEVAR", productos(), null));
        // [CEN] centres the company name. With no margins the bill row spans all 30 columns, and
        // its last two values touch.
        assertEquals("           LA COCINA          \n"
                + "TACOS                         \n"
                + "2      80.00  0.00  0.00160.00\n"
                + "TOTAL A PAGAR:          160.00",
                cuenta("[RAZONSOCIAL][CEN]", "[PRDCTA]", "[TOTAL]"));
    }

    @Test
    public void unaLineaDemasiadoAnchaSeRechaza() {
        Ticket ticket = new Ticket(12, 1, 1);
        // Anything wider than the 10 usable columns is refused with false and leaves the ticket
        // unchanged. Rejected here: an 11-character title or comment, widths summing to 11,
        // "PRODUCTO" in a 6-column header, and fewer alignments than columns.
        assertFalse(ticket.AgregarEnTitulo("12345678901"));
        assertFalse(ticket.AgregarEnComentarios("12345678901"));
        assertFalse(ticket.ConfigurarConceptos(new String[]{"A", "B"}, new int[]{6, 5}, new int[]{0, 0}));
        assertFalse(ticket.ConfigurarConceptos(new String[]{"PRODUCTO", "B"}, new int[]{6, 4}, new int[]{0, 0}));
        assertFalse(ticket.ConfigurarConceptos(new String[]{"A", "B"}, new int[]{6, 4}, new int[]{0}));
        assertEquals("\n", ticket.Contenido());
        // Column widths 20 + 11 exceed the 30 columns, and Conceptos answers with an empty string.
        assertEquals("", personalizado.Conceptos(new String[][]{{"A", "B", "", ""}}, null, new int[]{20, 11}, new int[]{0, 1},
                false, "-", 30, 0, 0));
    }

    @Test
    public void anchosYPosicionesDeLasColumnas() {
        // Zero margins make all 12 columns usable. "ab" centred in 7 gives "  ab   ", and "LARGO"
        // right-aligned in 3 is cut to "LAR".
        Ticket ticket = new Ticket(12, 0, 0);
        ticket.ConfigurarConceptos(new String[]{"A", "B"}, new int[]{7, 3}, new int[]{Ticket.CENTRO, Ticket.DERECHA});
        ticket.AgregarEnConceptos(new String[]{"ab", "LARGO"}, "0");
        assertTrue(ticket.Contenido().endsWith("  ab   LAR\n"));
        // For orders at width 41 with margins 1 and 1, the 39 usable columns split 27 + 12. For
        // bills at width 43 with no margins, the split is 8 + 8 + 9 + 9 + 9.
        assertArrayEquals(new int[]{27, 12}, personalizado.new Orden("4", "1", "A", "RESTAURANT", "", "", "", EMPRESA, null, null, null,
                41, 1, 1).anchosord);
        assertArrayEquals(new int[]{8, 8, 9, 9, 9}, personalizado.new Cuenta("1", "4", "1", "RESTAURANT", "A", "", "", EMPRESA, "",
                null, "", "", "", "", 43, 0, 0).anchoscta);
        // Centring "abc" in 10 puts 4 spaces left and 3 right. Over-long text keeps its last 5
        // characters when right-aligned and its first 5 when left-aligned.
        assertEquals("    abc   ", personalizado.CadenaEnPosicion("abc", TicketPersonalizado.CENTRO, 10, 0, 0));
        assertEquals(" 67890 ", personalizado.CadenaEnPosicion("1234567890", TicketPersonalizado.DERECHA, 7, 1, 1));
        assertEquals(" 12345 ", personalizado.CadenaEnPosicion("1234567890", TicketPersonalizado.IZQUIERDA, 7, 1, 1));
    }

    @Test
    public void formatoDeDineroYPorcentajes() {
        // Rounds to two decimals (12.345 → 12.35) and returns null for text that is not a number.
        assertEquals("12.35", personalizado.FormatoDinero("12.345"));
        assertNull(personalizado.FormatoDinero("doce"));
        // 100 passes, while anything above 100 or below 0 fails.
        assertTrue(personalizado.PorcentajeCorrecto("100"));
        assertFalse(personalizado.PorcentajeCorrecto("100.01"));
        assertFalse(personalizado.PorcentajeCorrecto("-1"));
        assertEquals("37.50", personalizado.ImporteDePorcentaje("15", "250"));
        // [PROPSUGERIDA][n] prints n% of the 160.00 total, so 10% gives 16.00, and an invalid
        // percentage prints "---".
        assertTrue(cuenta("[PROPSUGERIDA][10]").endsWith("(10%) 16.00"));
        assertTrue(cuenta("[PROPSUGERIDA][150]").endsWith("(150%) ---"));
    }

    @Test
    public void lasLineasDeEntregaQuedanEnBlancoParaRestaurante() {
        // For RESTAURANT the delivery commands print nothing, and the [REPARTIDOR] entry of the
        // passed array is itself blanked.
        String[] comandos = {"[MSA-ORD]", "[PRDNUE]", "[REPARTIDOR]", "[DOMENTREGA]"};
        String ticket = orden(comandos, "RESTAURANT", productos(), null);
        assertFalse(ticket.contains("REPARTIDOR"));
        assertFalse(ticket.contains("DOMICILIO"));
        assertEquals("", comandos[2]);
        assertTrue(orden(new String[]{"[DOMENTREGA]", "[PRDNUE]"}, "PARALLEVAR", productos(), null)
                .startsWith(" DOMICILIO: " + " ".repeat(10) + "Calle 1 \n"));
    }

    @Test
    public void sinNadaQueImprimirElTicketEsVacio() {
        // Nothing printable gives "". Cases here: no new products, [PRDEDI] with no edited ones,
        // no commands at all, or a bill with no commands.
        assertEquals("", orden(new String[]{"[MSA-ORD]", "[PRDNUE]"}, "RESTAURANT", null, null));
        assertEquals("", orden(new String[]{"[MSA-ORD]", "[PRDEDI]"}, "RESTAURANT", productos(), null));
        assertEquals("", orden(new String[0], "RESTAURANT", productos(), null));
        assertEquals("", cuenta());
    }
}
