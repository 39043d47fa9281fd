package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import servidorpc.ServidorPC;

public class VinculacionTest extends PruebaApp {

    @Test
    public void primerInicioVinculaPorQrProbandoLosPuertosYGuardaCifrado() throws Exception {
        System.setProperty("camara.codigo", ServidorPC.codigoVinculacion());
        anfitrion.lanzar();
        assertNotNull(esperar(IniciarQrActivity.class));
        LoginActivity login = esperar(LoginActivity.class);
        // the QR screen under the login reads no more: the same login stays on top
        assertFalse(anfitrion.esperar(() -> anfitrion.actual() != login, 6000));
        assertEquals(ServidorPC.HOSTS, login.IP);
        assertEquals("" + PUERTO, login.PUERTO);

        String puertoGuardado = guardado("qpwoeifons.bnt");
        assertNotEquals("" + PUERTO, puertoGuardado);
        assertEquals("" + PUERTO, new Encriptar().DesencriptarPBE(puertoGuardado, CLAVE));
        // the next start and the notification service read the same pairing
        Intent siguiente = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());
        ServiceController<NotificacionService> servicio = Robolectric.buildService(NotificacionService.class).create();
        assertEquals(ServidorPC.HOSTS, servicio.get().IP);
        assertEquals("" + PUERTO, servicio.get().PUERTO);
        servicio.destroy();
    }

    @Test
    public void sinCodigoEnDiezTicksElEscanerVinculaIgual() {
        anfitrion.lanzar();
        assertNotNull(esperar(SimpleScannerActivity.class));
        System.setProperty("camara.codigo", ServidorPC.codigoVinculacion());
        assertEquals("" + PUERTO, esperar(LoginActivity.class).PUERTO);
    }

    @Test
    public void unCodigoQueNoSeDescifraNoVincula() {
        System.setProperty("camara.codigo", "CODIGO-DE-OTRO-PROGRAMA");
        anfitrion.lanzar();
        assertFalse(anfitrion.esperar(() -> !(anfitrion.actual() instanceof IniciarQrActivity), 2000));
        assertFalse(existen("zmxncbfons.bnt"));
    }

    @Test
    public void conVinculacionGuardadaVaAlLoginYSinPcVuelveAlQr() throws Exception {
        vincular();
        Intent login = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ServidorPC.HOSTS, login.getStringExtra("ip"));
        assertEquals("" + PUERTO, login.getStringExtra("puerto"));

        pc.detener();
        Intent qr = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(IniciarQrActivity.class.getName(), qr.getComponent().getClassName());
        pc = ServidorPC.iniciar(PUERTO);
    }
}
