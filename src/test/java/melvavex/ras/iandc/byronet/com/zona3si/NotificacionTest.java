/*
 * Checks NotificacionService against the PC server that PruebaApp starts. After pairing, the
 * service tracks open orders and sales; the test changes their states on the PC with SQL and reads
 * the posted notifications through Robolectric's shadow NotificationManager. A second test checks
 * that the service is started both after logging in and on a boot-completed broadcast. Every wait
 * goes through anfitrion.esperar, which runs the app until a condition holds or the timeout
 * passes, because the service reacts asynchronously.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificacionTest extends PruebaApp {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null while no notification has that id, so the wait conditions can test for its
     * arrival. In this data the ids are the codes of the cancelled order (2) and sale (1).
     */
    static String titulo(ShadowNotificationManager avisos, int id) {
        Notification aviso = avisos.getNotification(id);
        return aviso == null ? null : aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void avisaLasOrdenesYVentasCanceladasPeroNoLasYaCompletadas() throws Exception {
        vincular();
        ServiceController<NotificacionService> servicio = Robolectric.buildService(NotificacionService.class).create();
        NotificacionService s = servicio.get();
        // Waits until the service has picked up the three tracked orders and sale "1", so the
        // updates below happen after its first read.
        assertTrue(anfitrion.esperar(() -> s.CODIGO.size() == 3 && s.CODIGO2.contains("1"), 10000));
        pc.ejecutar("UPDATE ORDEN SET ESTADO = 'CANCELADO' WHERE CODIGO = 2");
        pc.ejecutar("UPDATE VENTA SET ESTADO = 'CANCELADO' WHERE CODIGO = 1");
        // Order 3 is completed, not cancelled, so it must not raise a notification.
        pc.ejecutar("UPDATE ORDEN SET ESTADO = 'COMPLETO' WHERE CODIGO = 3");

        ShadowNotificationManager avisos = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(anfitrion.esperar(() -> titulo(avisos, 2) != null && titulo(avisos, 1) != null, 10000));
        assertEquals("ORDEN CANCELADA", titulo(avisos, 2));
        assertEquals("VENTA CANCELADA", titulo(avisos, 1));
        // Once completed, order 3 leaves CODIGO. Only then is it cancelled, to show that an order
        // no longer tracked gives no notification.
        assertTrue(anfitrion.esperar(() -> !s.CODIGO.contains("3"), 10000));

        pc.ejecutar("UPDATE ORDEN SET ESTADO = 'CANCELADO' WHERE CODIGO = 3");
        // assertFalse over a 5 s wait means no notification with id 3 appears, and the count stays
        // at the two cancellations.
        assertFalse(anfitrion.esperar(() -> titulo(avisos, 3) != null, 5000));
        assertEquals(2, avisos.size());
        servicio.destroy();
    }

    @Test
    public void empiezaTrasElLoginYAlEncenderElTelefono() {
        abrir(LoginActivity.class);
        // getNextStartedService consumes the recorded start, so the check after the broadcast sees
        // only the start caused by boot.
        assertEquals(NotificacionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the app handle the broadcast before the started service is read.
        anfitrion.paso();
        assertEquals(NotificacionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
