/*
 * Drives OrdenActivity, the order screen, through the app's own screens against the PC server.
 * Each test logs in, picks a table, adds or edits lines through the quantity and ingredient
 * dialogs, then sends and checks the rows written on the PC with SQL. Helpers read the order table
 * and tap rows by clicking each row's first cell. The last test calls OrdenActivity.Linea and
 * Total directly to pin down rounding and which line states count in the total.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import servidorpc.ServidorPC;

public class OrdenTest extends PruebaApp {

    /**
     * Row 0 comes before the lines, and the last row holds the TOTAL.
     */
    static TableLayout lineas(OrdenActivity orden) {
        return (TableLayout) orden.findViewById(R.id.tablaOrden);
    }

    /**
     * A row is tapped through a click on its first cell.
     */
    static void tocar(TableLayout tabla, int fila) {
        ((TableRow) tabla.getChildAt(fila)).getChildAt(0).performClick();
    }

    /** The table's popup for a table with an open order: its DETALLE, then its first order. */
    OrdenActivity detalle(PrincipalActivity p) {
        // Opens the detail of table (0, 1), waits for its orders list and taps that list's row 1.
        MesasTest.mesa(p, 0, 1).performClick();
        p.bDetalle.performClick();
        anfitrion.esperar(() -> MesasTest.ordenes(p, 2) != null, 10000);
        MesasTest.tocar(MesasTest.ordenes(p, 2), 1);
        OrdenActivity orden = esperar(OrdenActivity.class);
        // Waits for prodCar and for five rows: row 0, three order lines, and the total row at
        // index 4.
        anfitrion.esperar(() -> orden.prodCar && lineas(orden).getChildCount() == 5, 10000);
        return orden;
    }

    /** Accepts the latest dialog, with that quantity typed in. */
    void aceptar(String cantidad) {
        // The dialog's view is either the quantity EditText itself or a layout holding
        // editCantidad, so both dialog shapes are handled.
        AlertDialog ventana = ShadowAlertDialog.getLatestAlertDialog();
        View vista = shadowOf(ventana).getView();
        ((EditText) (vista instanceof EditText ? vista : vista.findViewById(R.id.editCantidad))).setText(cantidad);
        ventana.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the app process the click before the caller checks rows or toasts.
        anfitrion.paso();
    }

    @Test
    public void unaOrdenNuevaConProductosDelCatalogoQuedaEnLaPcYOcupaLaMesa() throws Exception {
        PrincipalActivity p = entrar("ADMIN", "admin123");
        MesasTest.mesa(p, 0, 0).performClick();
        p.bOrden.performClick();
        OrdenActivity orden = esperar(OrdenActivity.class);
        assertTrue(anfitrion.esperar(() -> orden.prodCar, 10000));
        // The catalog synced from the PC: six products in the local PRODUCTO table and three
        // categories in the spinner.
        assertEquals(6, DatabaseUtils.queryNumEntries(orden.bd.getReadableDatabase(), "PRODUCTO"));
        assertEquals(3, orden.spinnerCategorias.getAdapter().getCount());
        assertTrue(orden.spinnerCategorias.getAdapter() instanceof SpinnerAdapter);

        orden.spinnerCategorias.setSelection(1);
        TableLayout productos = (TableLayout) orden.findViewById(R.id.tablaProductos);
        // Selecting category 1 refills tablaProductos. In this data it has four rows, with
        // HAMBURGUESA at row 2.
        assertTrue(anfitrion.esperar(() -> productos.getChildCount() == 4, 5000));
        assertEquals("HAMBURGUESA", ListasTest.celda(productos, 2, 1));
        tocar(productos, 2);
        AlertDialog ventana = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout ingredientes = (LinearLayout) ventana.findViewById(R.id.listaIngredientes);
        assertEquals(3, ingredientes.getChildCount());
        ((CheckBox) ingredientes.getChildAt(0)).setChecked(false);
        aceptar("2");
        // The new line shows state N and amount 2 × 95 = 190.00. The price appears unformatted,
        // unlike the "95.00" of a saved line.
        assertEquals(Arrays.asList("2", "HAMBURGUESA", "95", "N", "190.00"), fila(lineas(orden), 1));
        assertEquals(Arrays.asList("", "", "", "TOTAL: ", "190.00"), fila(lineas(orden), 2));
        // The TOTAL row is not a line, so tapping it only gives "ACCION NO VALIDA".
        tocar(lineas(orden), 2);
        assertEquals("ACCION NO VALIDA", ShadowToast.getTextOfLatestToast());

        orden.bEnviar.performClick();
        // Sending returns to PrincipalActivity. The test waits until it has redrawn its tables.
        assertTrue(anfitrion.esperar(() -> anfitrion.actual() == p && MesasTest.dibujada(p, 3), 10000));
        // The order is stored for table '1' in state PROCESO, and its line of quantity 2 carries
        // the note.
        assertEquals("PROCESO", pc.valor("SELECT ESTADO FROM ORDEN WHERE MESA = '1' AND ESTADO = 'PROCESO'"));
        assertEquals("SIN CEBOLLA", pc.valor("SELECT D.NOTA FROM ORDENDETALLE D JOIN ORDEN O ON O.CODIGO = D.ORDEN"
                + " WHERE O.MESA = '1' AND O.ESTADO = 'PROCESO' AND D.CANTIDAD = 2"));
        assertEquals(R.mipmap.mesaocupada, MesasTest.origen(MesasTest.mesa(p, 0, 0)));
    }

    /**
     * Collects a row's cell texts in column order: quantity, product, price, state, amount.
     */
    static ArrayList<String> fila(TableLayout tabla, int fila) {
        ArrayList<String> celdas = new ArrayList<String>();
        for (int i = 0; i < ((TableRow) tabla.getChildAt(fila)).getChildCount(); i++) {
            celdas.add(ListasTest.celda(tabla, fila, i));
        }
        return celdas;
    }

    @Test
    public void unaLineaActivaSeEditaConSusIngredientes() throws Exception {
        OrdenActivity orden = detalle(entrar("JUAN", "juan123"));
        // Order 2's first line already carries "SIN CEBOLLA", so the dialog opens with the first
        // ingredient unchecked and the second checked.
        assertEquals("SIN CEBOLLA", orden.LINEAS.get(0).nota);
        tocar(lineas(orden), 1);
        LinearLayout ingredientes = (LinearLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listaIngredientes);
        assertFalse(((CheckBox) ingredientes.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) ingredientes.getChildAt(1)).isChecked());
        aceptar("3");
        // 3 × 95.00 = 285.00. The total 335.00 means the other active line adds 50.00.
        assertEquals(Arrays.asList("3", "HAMBURGUESA", "95.00", "A", "285.00"), fila(lineas(orden), 1));
        assertEquals("335.00", ListasTest.celda(lineas(orden), 4, 4));

        orden.bEnviar.performClick();
        // This send closes the order screen, and the test then reads the saved quantity and total
        // on the PC.
        assertTrue(anfitrion.esperar(() -> orden.isFinishing(), 10000));
        assertEquals("3", pc.valor("SELECT CANTIDAD FROM ORDENDETALLE WHERE ORDEN = 2 AND PRODUCTO = 'C01'"));
        assertEquals("335.00", pc.valor("SELECT TOTAL FROM ORDEN WHERE CODIGO = 2"));
    }

    @Test
    public void conPermisoDeCancelarCambiaCantidadesYCancelarTodoLiberaLaMesa() throws Exception {
        PrincipalActivity p = entrar("ADMIN", "admin123");
        OrdenActivity orden = detalle(p);
        // Row 2 holds 2 units. With this user, 5 is refused with a toast naming the range 0 to 2,
        // and then 1 is accepted, giving 1 × 25.00.
        tocar(lineas(orden), 2);
        aceptar("5");
        assertEquals("LA CANTIDAD DEBE ESTAR ENTRE 0 Y 2", ShadowToast.getTextOfLatestToast());
        aceptar("1");
        assertEquals(Arrays.asList("1", "REFRESCO", "25.00", "A", "25.00"), fila(lineas(orden), 2));
        tocar(lineas(orden), 1);
        // Quantity 0 turns the line's state to C and drops it from the total, which leaves only
        // the 25.00 line.
        aceptar("0");
        assertEquals("C", ListasTest.celda(lineas(orden), 1, 3));
        assertEquals("25.00", ListasTest.celda(lineas(orden), 4, 4));
        tocar(lineas(orden), 2);
        // Zeroing the last active line brings the total to 0.00. Sending then stores order 2 as
        // CANCELADO, and table (0, 1) shows as available.
        aceptar("0");
        assertEquals("0.00", ListasTest.celda(lineas(orden), 4, 4));

        orden.bEnviar.performClick();
        assertTrue(anfitrion.esperar(() -> anfitrion.actual() == p && MesasTest.dibujada(p, 3), 10000));
        assertEquals("CANCELADO", pc.valor("SELECT ESTADO FROM ORDEN WHERE CODIGO = 2"));
        assertEquals(R.mipmap.mesadisponible, MesasTest.origen(MesasTest.mesa(p, 0, 1)));
    }

    @Test
    public void lasAccionesNoValidasDanSuMensaje() throws Exception {
        pc.ejecutar("UPDATE ORDENDETALLE SET ESTADO = 'P' WHERE ORDEN = 2 AND LINEA = 2");
        OrdenActivity orden = detalle(entrar("JUAN", "juan123"));
        tocar(lineas(orden), 2);
        assertEquals("ESTE PRODCTO YA SE ENCUENTRA PAGADO, NO SE PUEDE MODIFICAR", ShadowToast.getTextOfLatestToast());
        tocar(lineas(orden), 3);
        assertEquals("ESTE PRODCTO YA SE ENCUENTRA CANCELADO EN LA VENTA, NO SE PUEDE MODIFICAR", ShadowToast.getTextOfLatestToast());

        // opened from the orders list, the order is only shown
        OrdenActivity vista = abrir(OrdenActivity.class, "mesa", "2", "codOrden", "2", "tipoBoton", "2", "cliente", "ANA LOPEZ",
                "perm", "na", "ordDia", "NA");
        assertTrue(anfitrion.esperar(() -> vista.prodCar && lineas(vista).getChildCount() == 5, 10000));
        tocar(lineas(vista), 1);
        assertEquals("ACCION NO VALIDA", ShadowToast.getTextOfLatestToast());
        assertFalse(vista.bEnviar.isEnabled());

        // products still loading: the PC does not answer
        pc.detener();
        // With the PC stopped, loading the catalog fails with a toast, and any tap on the lines
        // table reports that products are still loading.
        OrdenActivity sinCatalogo = abrir(OrdenActivity.class, "mesa", "1", "codOrden", "na", "tipoBoton", "0", "cliente", "na",
                "perm", "na", "ordDia", "NA");
        assertTrue(anfitrion.esperar(() -> "No fue posible cargar los productos".equals(ShadowToast.getTextOfLatestToast()), 10000));
        tocar(lineas(sinCatalogo), 1);
        assertEquals("Se estan cargando los productos vuelve a intentarlo", ShadowToast.getTextOfLatestToast());
        // Starts a new server so pc refers to a running one again for the teardown.
        pc = ServidorPC.iniciar(PUERTO);
    }

    @Test
    public void elTotalSumaLosImportesRedondeadosSinLasLineasCanceladas() {
        ArrayList<OrdenActivity.Linea> lineas = new ArrayList<OrdenActivity.Linea>();
        // Importe is quantity × price rounded to two decimals, so 3 × 33.335 = 100.005 becomes
        // 100.01.
        lineas.add(new OrdenActivity.Linea("A", "A", "3", "33.335", "A", ""));
        lineas.add(new OrdenActivity.Linea("B", "B", "2", "10", "C", ""));
        lineas.add(new OrdenActivity.Linea("C", "C", "1", "0.5", "P", ""));
        assertEquals("100.01", "" + lineas.get(0).Importe());
        // Total skips the C line (2 × 10) and keeps the paid P line: 100.01 + 0.50 = 100.51.
        assertEquals("100.51", "" + OrdenActivity.Total(lineas));
    }
}
