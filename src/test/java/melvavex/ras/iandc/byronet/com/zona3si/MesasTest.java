/*
 * Tests the main screen's grid of tables. In p.contenedor, even children are rows of table images
 * and odd children are rows of their names. Within an image row, a table sits at every other
 * child, so column c is child 2c, while name cells are contiguous. The tests cover what each user
 * sees, redraws by Servicio, a slow, stalled or stopped PC, the orders and bill popups, and how
 * permission strings are read. Helpers here are also used by CuentaTest.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import servidorpc.ServidorPC;

public class MesasTest extends PruebaApp {

    /**
     * Row 1, column 2 is contenedor child 2, and within it child 4.
     */
    static ImageView mesa(PrincipalActivity p, int fila, int columna) {
        return (ImageView) ((LinearLayout) p.contenedor.getChildAt(fila * 2)).getChildAt(columna * 2);
    }

    /**
     * Names sit one row after their images and without gaps: row 1, column 1 is contenedor child
     * 3, child 1.
     */
    static String nombre(PrincipalActivity p, int fila, int columna) {
        return ((TextView) ((LinearLayout) p.contenedor.getChildAt(fila * 2 + 1)).getChildAt(columna)).getText().toString();
    }

    /** The drawable a table's image was scaled from; none (-1) when it came from the PC. */
    static int origen(ImageView mesa) {
        // Follows the chain of bitmaps created from other bitmaps back to the first one and
        // returns its resource id.
        ShadowBitmap imagen = shadowOf(((BitmapDrawable) mesa.getDrawable()).getBitmap());
        while (imagen.getCreatedFromBitmap() != null) {
            imagen = shadowOf(imagen.getCreatedFromBitmap());
        }
        return imagen.getCreatedFromResId();
    }

    static boolean dibujada(PrincipalActivity p, int filas) {
        // Drawn means two contenedor children per table row, and a first image row holding 6
        // children, enough for three tables at positions 0, 2 and 4.
        return p.contenedor.getChildCount() == filas * 2 && ((LinearLayout) p.contenedor.getChildAt(0)).getChildCount() == 6;
    }

    static TableLayout ordenes(PrincipalActivity p, int filas) {
        TableLayout tabla = (TableLayout) p.popupView3.findViewById(R.id.tablaOrdenes);
        // Null until the orders popup is showing with the expected row count, so it can be used
        // directly as an esperar condition.
        return p.popupWindow3.isShowing() && tabla.getChildCount() == filas ? tabla : null;
    }

    /**
     * Taps the first cell of the given row, which is where the tests open an order from.
     */
    static void tocar(TableLayout tabla, int fila) {
        ((TableRow) tabla.getChildAt(fila)).getChildAt(0).performClick();
    }

    @Test
    public void elMeseroVeSusMesasEnFilasDeTresConSuEstado() {
        PrincipalActivity p = entrar("JUAN", "juan123");
        // JUAN sees 4 children, which is 2 table rows: 3 names in the first and 2 in the second.
        // Table 1 uses the free image and table 2 the occupied one.
        assertEquals("LA COCINA DE DON PEPE", p.getActionBar().getTitle().toString());
        assertEquals(120, p.imagenLogo.getDrawable().getIntrinsicWidth());
        assertEquals(4, p.contenedor.getChildCount());
        assertEquals("3", nombre(p, 0, 2));
        assertEquals("5", nombre(p, 1, 1));
        assertEquals(2, ((LinearLayout) p.contenedor.getChildAt(3)).getChildCount());
        assertEquals(R.mipmap.mesadisponible, origen(mesa(p, 0, 0)));
        assertEquals(R.mipmap.mesaocupada, origen(mesa(p, 0, 1)));
    }

    @Test
    public void elMeseroVeSusMesasAunqueSuPermisoLlegueDespues() throws Exception {
        // the PC answers nothing until it is let go
        CountDownLatch detenida = new CountDownLatch(1), soltar = new CountDownLatch(1);
        // This thread holds the pc monitor until soltar is released.
        new Thread(() -> {
            synchronized (pc) {
                detenida.countDown();
                try {
                    soltar.await();
                } catch (InterruptedException e) {
                }
            }
        }).start();
        // Waiting on detenida makes sure the PC is stalled before the activity sends anything.
        detenida.await();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrincipalActivity.class);
        intent.putExtra("ip", ServidorPC.HOSTS);
        intent.putExtra("puerto", "" + PUERTO);
        intent.putExtra("usuario", "JUAN");
        // Only create runs, not resume, so the table request comes from the explicit CrearBotones
        // call below.
        PrincipalActivity p = Robolectric.buildActivity(PrincipalActivity.class, intent).create().get();
        // the tables are asked for, as onResume does once the PC answers, before the permission comes
        p.CrearBotones();
        // The 500 ms give the table request time to start while the PC is still stalled.
        Thread.sleep(500);
        soltar.countDown();
        // Once the PC is released, the grid must appear with the 4 children JUAN normally gets.
        assertTrue(anfitrion.esperar(() -> p.contenedor.getChildCount() > 0, 10000));
        assertEquals(4, p.contenedor.getChildCount());
    }

    @Test
    public void losDemasVenTodasLasMesasConLasImagenesDeLaPc() throws Exception {
        // With the occupied-table image set to the logo, occupied tables show a PC image (origen
        // −1), while free tables still come from the mipmap.
        pc.ejecutar("UPDATE EMPRESA SET LOGOMESAOCU = LOGO");
        PrincipalActivity p = entrar("ADMIN", "admin123");
        // ADMIN sees 3 table rows, and the third one starts with PARA LLEVAR.
        assertEquals(6, p.contenedor.getChildCount());
        assertEquals("PARA LLEVAR", nombre(p, 2, 0));
        assertEquals(-1, origen(mesa(p, 0, 1)));
        assertEquals(R.mipmap.mesadisponible, origen(mesa(p, 0, 0)));
    }

    @Test
    public void elServicioRedibujaLasMesasYSinPcOfreceReintentar() throws Exception {
        PrincipalActivity p = entrar("JUAN", "juan123");
        // The service alone must notice that order 2 is completed and redraw table 2 as free.
        ServiceController<Servicio> servicio = Robolectric.buildService(Servicio.class).create();
        pc.ejecutar("UPDATE ORDEN SET ESTADO = 'COMPLETO' WHERE CODIGO = 2");
        assertTrue(anfitrion.esperar(() -> dibujada(p, 2) && origen(mesa(p, 0, 1)) == R.mipmap.mesadisponible, 10000));

        // a PC that answers slowly does not stop the screen while the service checks it
        Thread lenta = new Thread(() -> {
            // Holds the pc monitor for 5 s, standing in for a slow PC while the service polls.
            synchronized (pc) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }
        });
        lenta.start();
        // maximo records the longest single step of the main loop while the PC is stalled; it must
        // stay below 2.5 s.
        long maximo = 0;
        while (lenta.isAlive()) {
            long inicio = System.currentTimeMillis();
            anfitrion.paso();
            maximo = Math.max(maximo, System.currentTimeMillis() - inicio);
            Thread.sleep(20);
        }
        assertTrue(maximo < 2500);

        // With the PC stopped, the retry alert must appear with its no-connection title.
        pc.detener();
        assertTrue(anfitrion.esperar(() -> "NO HAY CONEXION, VUELVE A INTENTARLO".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        servicio.destroy();
        // The service is destroyed and the PC restarted on the same port before retry is pressed.
        pc = ServidorPC.iniciar(PUERTO);
        // retrying draws the tables anew, each once
        View anterior = p.contenedor.getChildAt(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for a new first child shows the grid was rebuilt. The next check, exactly 2
        // table rows, shows it was not drawn twice.
        assertTrue(anfitrion.esperar(() -> p.contenedor.getChildCount() > 0 && p.contenedor.getChildAt(0) != anterior, 10000));
        assertTrue(dibujada(p, 2));
    }

    @Test
    public void lasMesasSeBuscanSinDetenerLaPantalla() throws Exception {
        // With mudo holding port 81, setup of a main screen that points at that port must return
        // in under 5 s.
        try (ServerSocket mudo = mudo(81)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrincipalActivity.class);
            intent.putExtra("ip", ServidorPC.HOSTS);
            intent.putExtra("puerto", "81");
            intent.putExtra("usuario", "JUAN");
            long inicio = System.currentTimeMillis();
            Robolectric.buildActivity(PrincipalActivity.class, intent).setup();
            assertTrue(System.currentTimeMillis() - inicio < 5000);
        }
    }

    @Test
    public void unaMesaLibreTomaOrdenYUnaOcupadaMuestraSusOrdenesYSuCuenta() {
        PrincipalActivity p = entrar("ADMIN", "admin123");
        // Free table 1 shows its name and disables the detail button. A new order carries MESA
        // "1", CODORDEN "na" and TIPOB "0".
        mesa(p, 0, 0).performClick();
        assertEquals("Mesa: 1", p.tNombreMe.getText().toString());
        assertFalse(p.bDetalle.isEnabled());
        p.bOrden.performClick();
        OrdenActivity nueva = esperar(OrdenActivity.class);
        assertEquals("1", nueva.MESA);
        assertEquals("na", nueva.CODORDEN);
        assertEquals("0", nueva.TIPOB);

        nueva.finish();
        // After an order screen closes, the main screen redraws its 3 rows before the next tap.
        assertTrue(anfitrion.esperar(() -> anfitrion.actual() == p && dibujada(p, 3), 10000));
        mesa(p, 0, 1).performClick();
        // Occupied table 2 disables new orders. Its details list one order, which opens with
        // CODORDEN "2", TIPOB "1" and daily number "2".
        assertFalse(p.bOrden.isEnabled());
        p.bDetalle.performClick();
        assertTrue(anfitrion.esperar(() -> ordenes(p, 2) != null, 10000));
        tocar(ordenes(p, 2), 1);
        OrdenActivity detalle = esperar(OrdenActivity.class);
        assertEquals("2", detalle.CODORDEN);
        assertEquals("1", detalle.TIPOB);
        assertEquals("2", detalle.ORDDIA);

        detalle.finish();
        assertTrue(anfitrion.esperar(() -> anfitrion.actual() == p && dibujada(p, 3), 10000));
        mesa(p, 0, 1).performClick();
        // The bill button leads through the same orders popup to the bill of order 2.
        p.bCuenta.performClick();
        assertTrue(anfitrion.esperar(() -> ordenes(p, 2) != null, 10000));
        tocar(ordenes(p, 2), 1);
        assertEquals("2", esperar(CuentaActivity.class).CODORDEN);
    }

    @Test
    public void elRepartidorSoloVeOrdenesParaLlevarYNoTomaLasDeOtro() {
        // PEDRO gets only the header for dine-in table 2. The take-away table at row 2, column 0
        // lists two orders.
        PrincipalActivity p = entrar("PEDRO", "pedro123");
        mesa(p, 0, 1).performClick();
        assertTrue(anfitrion.esperar(() -> ordenes(p, 1) != null, 10000));
        p.popupWindow3.dismiss();

        mesa(p, 2, 0).performClick();
        assertTrue(anfitrion.esperar(() -> ordenes(p, 3) != null, 10000));
        // Row 2 belongs to another rider and only shows a toast; row 1 opens order 3 with TIPOB
        // "R".
        tocar(ordenes(p, 3), 2);
        assertEquals("ESTA ORDEN YA FUE TOMADA POR OTRO REPARTIDOR", ShadowToast.getTextOfLatestToast());
        tocar(ordenes(p, 3), 1);
        OrdenActivity orden = esperar(OrdenActivity.class);
        assertNotNull(orden);
        assertEquals("3", orden.CODORDEN);
        assertEquals("R", orden.TIPOB);
    }

    @Test
    public void losPermisosSonCodigosDeTresLetras() {
        // A built but not created activity is enough to call the two permission helpers.
        PrincipalActivity p = Robolectric.buildActivity(PrincipalActivity.class).get();
        // "CAN" is found in "ORDEDICAN" but "DED" is not, and the two-letter "ED" and an empty
        // string both fail.
        assertTrue(p.Permiso("ORDEDICAN", "CAN"));
        assertFalse(p.Permiso("ORDEDICAN", "DED"));
        assertFalse(p.Permiso("ORDED", "ED"));
        assertFalse(p.Permiso("", "ORD"));
        // With "SSO" a MESERO stays MESERO, "TLO" gives ADMINISTRADOR, a REPARTIDOR with "SSO"
        // also gives ADMINISTRADOR, and an empty string gives "".
        assertEquals("MESERO", p.PermisoMesero("SSO", "MESERO"));
        assertEquals("ADMINISTRADOR", p.PermisoMesero("TLO", "MESERO"));
        assertEquals("ADMINISTRADOR", p.PermisoMesero("SSO", "REPARTIDOR"));
        assertEquals("", p.PermisoMesero("", "MESERO"));
    }
}
