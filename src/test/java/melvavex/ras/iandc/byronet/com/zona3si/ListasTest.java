/*
 * Tests the list screens opened from the main menu as ADMIN: orders, sales, purchases, money in
 * and out, and the cash state. Each test waits for a row count on the screen's TableLayout, header
 * included, because the lists load on background threads. It then reads cell text with celda. Date
 * changes go through the arrow buttons or through elegirFecha, which drives the picker. The last
 * test calls the screens' helper methods directly on activities that were built but not created.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ListasTest extends PruebaApp {

    /**
     * Today's date in the same format the screens write into their date field, computed once when
     * the class loads.
     */
    static final String HOY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Row 0 is the header, so data rows start at 1; every cell is read as a TextView inside a
     * TableRow.
     */
    static String celda(TableLayout tabla, int fila, int columna) {
        return ((TextView) ((TableRow) tabla.getChildAt(fila)).getChildAt(columna)).getText().toString();
    }

    /** Picks the date in the date picker that the activity shows. */
    void elegirFecha(Activity actividad, Calendar fecha) {
        // One step lets the app show the picker fragment before it is looked up by the
        // "datePicker" tag used by showDatePickerDialog.
        anfitrion.paso();
        DatePickerDialog calendario = (DatePickerDialog) ((DialogFragment) actividad.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Calendar months are zero-based and DatePickerDialog takes them the same way, so the
        // month passes straight through.
        calendario.updateDate(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button fires the activity's onDateSet listener with the chosen
        // date.
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the app until the table has that many rows, its header included. */
    boolean filas(TableLayout tabla, int filas) {
        // True as soon as the count matches; false if 10 s pass without it.
        return anfitrion.esperar(() -> tabla.getChildCount() == filas, 10000);
    }

    @Test
    public void lasOrdenesDelDiaConSuNumeroPorDiaYPorFecha() {
        opcion(entrar("ADMIN", "admin123"), "ORDENES");
        OrdenesActivity ordenes = esperar(OrdenesActivity.class);
        TableLayout tabla = (TableLayout) ordenes.findViewById(R.id.tablaOrdenes);
        // Today has 4 orders plus the header. Row 4 shows that day's order number "4", its type
        // and its state.
        assertTrue(filas(tabla, 5));
        assertEquals("4", celda(tabla, 4, 0));
        assertEquals("PARA LLEVAR", celda(tabla, 4, 1));
        assertEquals("PROCESO", celda(tabla, 4, 6));

        // Yesterday has one order, whose daily number is 1 and whose column 1 reads "4". One day
        // forward gives today again, and one more gives an empty tomorrow with only the header.
        ordenes.bretroceder.performClick();
        assertTrue(filas(tabla, 2));
        assertEquals("1", celda(tabla, 1, 0));
        assertEquals("4", celda(tabla, 1, 1));
        ordenes.badelantar.performClick();
        assertTrue(filas(tabla, 5));
        ordenes.badelantar.performClick();
        assertTrue(filas(tabla, 1));

        ordenes.bcalendario.performClick();
        // Picking today in the calendar reloads today's 4 orders and rewrites the date field.
        elegirFecha(ordenes, Calendar.getInstance());
        assertTrue(filas(tabla, 5));
        assertEquals(HOY, ordenes.editFecha.getText().toString());

        ((TableRow) tabla.getChildAt(2)).getChildAt(0).performClick();
        // Tapping row 2 opens the order with code 2, which is passed on with TIPOB "2".
        OrdenActivity orden = esperar(OrdenActivity.class);
        assertEquals("2", orden.CODORDEN);
        assertEquals("2", orden.TIPOB);
    }

    @Test
    public void lasVentasDelDia() {
        opcion(entrar("ADMIN", "admin123"), "VENTAS");
        Ventasctivity ventas = esperar(Ventasctivity.class);
        TableLayout tabla = (TableLayout) ventas.findViewById(R.id.tablaVentas);
        // Today's single sale shows its total with two decimals and its state in the last column.
        assertTrue(filas(tabla, 2));
        assertEquals("185.00", celda(tabla, 1, 4));
        assertEquals("ACTIVO", celda(tabla, 1, 5));
        ventas.bretroceder.performClick();
        // Yesterday also has one row, so the wait checks the order number "5" too. Otherwise the
        // old table could pass before the reload finishes.
        assertTrue(anfitrion.esperar(() -> tabla.getChildCount() == 2 && celda(tabla, 1, 1).equals("5"), 10000));
    }

    @Test
    public void lasComprasDelDiaConSuDetalle() {
        opcion(entrar("ADMIN", "admin123"), "COMPRAS");
        ComprasActivity compras = esperar(ComprasActivity.class);
        TableLayout tabla = (TableLayout) compras.findViewById(R.id.tablaCompras);
        // Two purchases plus the header. The second row's column 3 holds four spaces instead of a
        // description.
        assertTrue(filas(tabla, 3));
        assertEquals("Tortillas Verduras", celda(tabla, 1, 3));
        assertEquals("450.50", celda(tabla, 1, 4));
        assertEquals("REFRESCOS DEL VALLE", celda(tabla, 2, 1));
        assertEquals("    ", celda(tabla, 2, 3));
    }

    @Test
    public void lasEntradasYSalidasDeDinero() {
        PrincipalActivity p = entrar("ADMIN", "admin123");
        opcion(p, "ENTRADAS DE DINERO");
        MovimientosActivity entradas = esperar(MovimientosActivity.class);
        // Both money options open MovimientosActivity; the title shows which kind it was opened
        // for.
        assertEquals("Entradas de dinero", entradas.getTitle().toString());
        TableLayout tabla = (TableLayout) entradas.findViewById(R.id.tablaMovimientos);
        assertTrue(filas(tabla, 2));
        assertEquals("Fondo de caja", celda(tabla, 1, 2));
        assertEquals("500.00", celda(tabla, 1, 4));

        entradas.finish();
        // The next option is chosen only after the main screen is back in front.
        anfitrion.esperar(() -> anfitrion.actual() == p, 5000);
        opcion(p, "SALIDAS DE DINERO");
        MovimientosActivity salidas = esperar(MovimientosActivity.class);
        TableLayout tablaSalidas = (TableLayout) salidas.findViewById(R.id.tablaMovimientos);
        assertTrue(filas(tablaSalidas, 2));
        assertEquals("Pago de gas", celda(tablaSalidas, 1, 2));
        assertEquals("350.25", celda(tablaSalidas, 1, 4));
    }

    @Test
    public void elEstadoDeCajaSumaCadaTipoEntreDosFechas() throws Exception {
        // a type the cash state lists but does not add up
        pc.ejecutar("INSERT INTO MOVIMIENTO (TIPO, FECHAHORA, CONCEPTO, USUARIO, IMPORTE, ESTADO)"
                + " VALUES ('PROPINA', DATEADD('MINUTE', 900, CURRENT_DATE), 'Propinas', 'ADMIN', 99, 'ACTIVO')");
        // The PROPINA row, inserted 900 minutes after midnight (15:00 today), must be listed as
        // row 6 but must not change any total.
        opcion(entrar("ADMIN", "admin123"), "ESTADO DE CAJA");
        CajaActivity caja = esperar(CajaActivity.class);
        TableLayout tabla = (TableLayout) caja.findViewById(R.id.tablaCaja);
        assertTrue(filas(tabla, 7));
        assertEquals("[ADMIN] Fondo de caja", celda(tabla, 1, 2));
        assertEquals("PROPINA", celda(tabla, 6, 0));
        assertEquals("$500.00", caja.editIngreso.getText().toString());
        assertEquals("$350.25", caja.editEgreso.getText().toString());
        assertEquals("$185.00", caja.editVenta.getText().toString());
        assertEquals("$750.50", caja.editCompra.getText().toString());
        // The total is ingreso minus egreso plus venta minus compra: 500.00 − 350.25 + 185.00 −
        // 750.50 = −415.75.
        assertEquals("$-415.75", caja.editTotal.getText().toString());

        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        caja.bcalendario1.performClick();
        elegirFecha(caja, ayer);
        // Yesterday has 10 rows, and its amounts show a thousands separator: "$1,000.00".
        assertTrue(filas(tabla, 10));
        assertEquals("$1,000.00", caja.editIngreso.getText().toString());
        assertEquals("$245.00", caja.editVenta.getText().toString());

        // an amount that is not a number, the day's last row: the rows before it are still shown
        for (String importe : new String[]{"MOVIMIENTO ALTER COLUMN IMPORTE", "VENTA ALTER COLUMN TOTAL", "COMPRA ALTER COLUMN TOTAL"}) {
            // The amount columns become text so that a value which is not a number can be stored.
            pc.ejecutar("ALTER TABLE " + importe + " VARCHAR(20)");
        }
        // 1430 minutes after midnight is 23:50, which makes this the last row of today.
        pc.ejecutar("INSERT INTO MOVIMIENTO (TIPO, FECHAHORA, CONCEPTO, USUARIO, IMPORTE, ESTADO)"
                + " VALUES ('INGRESO', DATEADD('MINUTE', 1430, CURRENT_DATE), 'Sin importe', 'ADMIN', 'N/A', 'ACTIVO')");
        caja.bcalendario1.performClick();
        elegirFecha(caja, Calendar.getInstance());
        // The count stays at 7 and ingreso stays at $500.00: the 'N/A' row adds no row and no
        // amount.
        assertTrue(filas(tabla, 7));
        assertEquals("$500.00", caja.editIngreso.getText().toString());
    }

    @Test
    public void reglasDeLasListas() {
        // get() without create() gives an instance whose onCreate never ran, enough to call its
        // pure helpers.
        CajaActivity caja = Robolectric.buildActivity(CajaActivity.class).get();
        assertEquals("12.35", caja.LimitarDecimales("12.345"));
        assertEquals("7.00", caja.LimitarDecimales("7"));
        // Acortar keeps at most the given number of characters: 12 become 10, and 3 stay 3.
        assertEquals("ABCDEFGHIJ", caja.Acortar("ABCDEFGHIJKL", 10));
        assertEquals("ABC", caja.Acortar("ABC", 10));

        OrdenesActivity ordenes = Robolectric.buildActivity(OrdenesActivity.class).get();
        ordenes.IP = ordenes.PUERTO = "";
        // fech is set by hand because onCreate did not run.
        ordenes.fech = Calendar.getInstance();
        ordenes.fech.set(2024, Calendar.MARCH, 1);
        // Stepping back from 1 March 2024 lands on the leap day, and stepping forward from 31
        // December 2026 rolls into 2027.
        assertEquals("2024-02-29", ordenes.RestarFecha());
        ordenes.fech.set(2026, Calendar.DECEMBER, 31);
        assertEquals("2027-01-01", ordenes.SumarFecha());
    }
}
