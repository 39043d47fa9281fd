/*
 * Tests the bill screen for the order at table 2: its items and total, scanning a customer card
 * and charging it. Charging completes the order, records the sale and frees the table on the main
 * screen. It also checks that a user without the charge permission gets a disabled charge button.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;

import org.junit.Test;

public class CuentaTest extends PruebaApp {

    /** The table's popup for table 2: its CUENTA, then its order. */
    CuentaActivity cuenta(PrincipalActivity p) {
        // Table 2 is row 0, column 1 of the grid. The orders popup must show 2 rows (header plus
        // one order) before row 1 is tapped.
        MesasTest.mesa(p, 0, 1).performClick();
        p.bCuenta.performClick();
        anfitrion.esperar(() -> MesasTest.ordenes(p, 2) != null, 10000);
        MesasTest.tocar(MesasTest.ordenes(p, 2), 1);
        CuentaActivity cuenta = esperar(CuentaActivity.class);
        TableLayout tabla = (TableLayout) cuenta.findViewById(R.id.tablaCuenta);
        // The bill is ready once its table has 3 rows, the header plus the two item rows checked
        // below.
        anfitrion.esperar(() -> tabla.getChildCount() == 3, 10000);
        return cuenta;
    }

    @Test
    public void laCuentaConSuClienteSeCobraYLiberaLaMesa() throws Exception {
        PrincipalActivity p = entrar("ADMIN", "admin123");
        CuentaActivity cuenta = cuenta(p);
        TableLayout tabla = (TableLayout) cuenta.findViewById(R.id.tablaCuenta);
        // Row 1 holds the item name in column 1, and row 2 holds an amount in column 3 with two
        // decimals.
        assertEquals("HAMBURGUESA", ListasTest.celda(tabla, 1, 1));
        assertEquals("50.00", ListasTest.celda(tabla, 2, 3));
        assertEquals("TOTAL: $145.00", cuenta.textTotal.getText().toString());

        // The code the scanner returns comes from this system property. An unknown code must keep
        // the scanner in front for the whole 1.5 s wait, so esperar returns false.
        System.setProperty("camara.codigo", "TARJETA-DESCONOCIDA");
        cuenta.bCliente.performClick();
        SimpleScannerActivity2 escaner = esperar(SimpleScannerActivity2.class);
        assertFalse(anfitrion.esperar(() -> anfitrion.actual() != escaner, 1500));
        escaner.finish();
        System.setProperty("camara.codigo", "CLI-0001");
        cuenta.bCliente.performClick();
        // A known card writes the customer's name and points into textCliente and leaves the bill
        // screen in front.
        assertTrue(anfitrion.esperar(() -> cuenta.textCliente.getText().toString().equals("CLIENTE: MARTA SANCHEZ  PUNTOS: 120"), 10000));
        assertSame(cuenta, anfitrion.actual());

        cuenta.bCobrar.performClick();
        // After charging, the app goes back to the main screen and redraws 3 table rows. The
        // database then holds the sale with its customer and total, the order is COMPLETO, and
        // table 2 shows the free image.
        assertTrue(anfitrion.esperar(() -> anfitrion.actual() == p && MesasTest.dibujada(p, 3), 10000));
        assertEquals("ACTIVO", pc.valor("SELECT ESTADO FROM VENTA WHERE ORDEN = 2 AND CLIENTE = 'CLI-0001' AND TOTAL = 145"));
        assertEquals("COMPLETO", pc.valor("SELECT ESTADO FROM ORDEN WHERE CODIGO = 2"));
        assertEquals(R.mipmap.mesadisponible, MesasTest.origen(MesasTest.mesa(p, 0, 1)));
    }

    @Test
    public void sinPermisoDeCobroElBotonEstaApagado() {
        // JUAN has no charge permission, so bCobrar is disabled on the same bill.
        assertFalse(cuenta(entrar("JUAN", "juan123")).bCobrar.isEnabled());
    }
}
