/*
 * Covers pairing with the PC. The scanned code is supplied through the "camara.codigo" system
 * property, and IniciarQrActivity or SimpleScannerActivity find the PC's port and store address
 * and port encrypted. MainActivity then chooses between LoginActivity and the QR screen from what
 * is stored. Several tests stop the PC or hold a silent socket on port 81 to check that searching
 * ends and does not block the screen.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import servidorpc.ServidorPC;

public class VinculacionTest extends PruebaApp {

    @Test
    public void primerInicioVinculaPorQrProbandoLosPuertosYGuardaCifrado() throws Exception {
        // The code is set before launch, so the first QR screen finds it at once.
        System.setProperty("camara.codigo", ServidorPC.codigoVinculacion());
        anfitrion.lanzar();
        assertNotNull(esperar(IniciarQrActivity.class));
        LoginActivity login = esperar(LoginActivity.class);
        // the QR screen under the login reads no more: the same login stays on top
        assertFalse(anfitrion.esperar(() -> anfitrion.actual() != login, 6000));
        assertEquals(ServidorPC.HOSTS, login.IP);
        assertEquals("" + PUERTO, login.PUERTO);

        // The stored port is not plain text, yet it decrypts with CLAVE back to PUERTO.
        String puertoGuardado = guardado("qpwoeifons.bnt");
        assertNotEquals("" + PUERTO, puertoGuardado);
        assertEquals("" + PUERTO, new Encriptar().DesencriptarPBE(puertoGuardado, CLAVE));
        // the next start and the notification service read the same pairing
        Robolectric.buildActivity(MainActivity.class).setup();
        // siguiente picks up the login start even when it comes from another thread.
        assertEquals(LoginActivity.class.getName(), siguiente().getComponent().getClassName());
        ServiceController<NotificacionService> servicio = Robolectric.buildService(NotificacionService.class).create();
        assertEquals(ServidorPC.HOSTS, servicio.get().IP);
        assertEquals("" + PUERTO, servicio.get().PUERTO);
        servicio.destroy();
    }

    @Test
    public void sinCodigoEnDiezTicksElEscanerVinculaIgual() {
        anfitrion.lanzar();
        // The scanner opens with no code, and it still pairs once the code is set afterwards.
        assertNotNull(esperar(SimpleScannerActivity.class));
        System.setProperty("camara.codigo", ServidorPC.codigoVinculacion());
        assertEquals("" + PUERTO, esperar(LoginActivity.class).PUERTO);
    }

    @Test
    public void elEscanerBuscaLaPcSinDetenerLaPantalla() throws Exception {
        SimpleScannerActivity escaner = abrir(SimpleScannerActivity.class);
        // Port 81 accepts connections but never answers. While it is held, one paso must return
        // within 5 s.
        try (ServerSocket mudo = mudo(81)) {
            System.setProperty("camara.codigo", ServidorPC.codigoVinculacion());
            Thread.sleep(500);
            long inicio = System.currentTimeMillis();
            anfitrion.paso();
            assertTrue(System.currentTimeMillis() - inicio < 5000);
        }
        // After the socket closes, pairing settles on PUERTO and the scanner finishes.
        assertEquals("" + PUERTO, esperar(LoginActivity.class).PUERTO);
        assertTrue(escaner.isFinishing());
    }

    @Test
    public void sinPcEnNingunPuertoLaBusquedaTermina() throws Exception {
        IniciarQrActivity qr = Robolectric.buildActivity(IniciarQrActivity.class).create().get();
        pc.detener();
        // EstablecerConexion runs on a daemon thread so it cannot keep the JVM alive. With the PC
        // stopped it must end within 10 s, and the QR screen stays open.
        Thread busqueda = new Thread(() -> qr.EstablecerConexion(ServidorPC.HOSTS));
        busqueda.setDaemon(true);
        busqueda.start();
        busqueda.join(10000);
        assertFalse(busqueda.isAlive());
        assertFalse(qr.isFinishing());
        pc = ServidorPC.iniciar(PUERTO);
    }

    @Test
    public void unCodigoQueNoSeDescifraNoVincula() {
        System.setProperty("camara.codigo", "CODIGO-DE-OTRO-PROGRAMA");
        anfitrion.lanzar();
        // A code that does not decrypt keeps IniciarQrActivity on top and writes no address file.
        assertFalse(anfitrion.esperar(() -> !(anfitrion.actual() instanceof IniciarQrActivity), 2000));
        assertFalse(existen("zmxncbfons.bnt"));
    }

    @Test
    public void conVinculacionGuardadaVaAlLoginYSinPcVuelveAlQr() throws Exception {
        vincular();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = siguiente();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With a stored pairing, MainActivity goes straight to login and passes the ip and puerto
        // extras.
        assertEquals(ServidorPC.HOSTS, login.getStringExtra("ip"));
        assertEquals("" + PUERTO, login.getStringExtra("puerto"));

        pc.detener();
        // With the PC stopped, the same start falls back to the QR screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(IniciarQrActivity.class.getName(), siguiente().getComponent().getClassName());
        pc = ServidorPC.iniciar(PUERTO);

        // a PC that does not answer is looked for without stopping the screen
        try (ServerSocket mudo = mudo(81)) {
            // The stored pairing points at the silent port 81. MainActivity's setup must still
            // return within 5 s and then send the app to the QR screen.
            vincular(81);
            long inicio = System.currentTimeMillis();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(System.currentTimeMillis() - inicio < 5000);
        }
        assertEquals(IniciarQrActivity.class.getName(), siguiente().getComponent().getClassName());
    }
}
