/*
 * Starts the app in Robolectric (the host; run it as the README says, it is not a test): the PC
 * program's stand-in starts in the same run, unless -Dpc.iniciar=false, and its pairing code is
 * shown to the camera stand-in; then the app runs from its launcher activity and each screen it
 * reaches is printed, up to the first one that waits for the user (the login), or to the screen
 * it stays on.
 */
package anfitrion;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvavex.ras.iandc.byronet.com.zona3si.LoginActivity;
import servidorpc.ServidorPC;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void app() throws Exception {
        int puerto = Integer.parseInt(System.getProperty("pc.puerto", "81"));
        ServidorPC pc = null;
        if (Boolean.parseBoolean(System.getProperty("pc.iniciar", "true"))) {
            pc = ServidorPC.iniciar(puerto);
            System.out.println("PC en http://" + ServidorPC.HOSTS + ":" + puerto + "/ServiciosWeb/");
        }
        System.setProperty("camara.codigo", ServidorPC.codigoVinculacion());
        final Anfitrion anfitrion = new Anfitrion();
        anfitrion.registro = System.out;
        anfitrion.lanzar();
        if (anfitrion.esperar(() -> anfitrion.actual() instanceof LoginActivity, 30000)) {
            anfitrion.esperar(() -> false, 2000);
        }
        Activity ultima = anfitrion.actual();
        anfitrion.describir(ultima);
        if (pc != null) {
            pc.detener();
        }
    }
}
