package melvavex.ras.iandc.byronet.com.zona3si;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anfitrion.Anfitrion;
import servidorpc.ServidorPC;

/**
 * The app run as a user runs it: the PC's stand-in on PUERTO and Robolectric's host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    static final int PUERTO = 83;
    /**
     * Key for writing the pairing files and for decrypting them in the tests; it has to match the
     * app's.
     */
    static final String CLAVE = "PBE_PASSWORD_PLACEHOLDER";
    ServidorPC pc;
    Anfitrion anfitrion;

    @Before
    public void iniciarPc() throws Exception {
        // Each test gets a fresh PC and host; a test that stops the PC must start it again for
        // detenerPc.
        pc = ServidorPC.iniciar(PUERTO);
        anfitrion = new Anfitrion();
    }

    @After
    public void detenerPc() throws Exception {
        // A code set by one test must not be read by the next test's scanner.
        System.clearProperty("camara.codigo");
        pc.detener();
    }

    /** Stores the PC's address and port encrypted, as a pairing does. */
    static void vincular() throws IOException {
        vincular(PUERTO);
    }

    static void vincular(int puerto) throws IOException {
        Encriptar encriptar = new Encriptar();
        File datos = RuntimeEnvironment.getApplication().getFilesDir();
        // File names and key must be the ones the app reads, or the app counts as not paired.
        Files.write(new File(datos, "zmxncbfons.bnt").toPath(), encriptar.EncriptarPBE(CLAVE, ServidorPC.HOSTS).getBytes());
        Files.write(new File(datos, "qpwoeifons.bnt").toPath(), encriptar.EncriptarPBE(CLAVE, "" + puerto).getBytes());
    }

    /** A PC that takes connections on that port and never answers, until it is closed. */
    static ServerSocket mudo(int puerto) throws IOException {
        // Backlog 50, bound to HOSTS: connections are accepted but nothing is ever read or
        // written, so only the app's own timeouts end an attempt.
        return new ServerSocket(puerto, 50, InetAddress.getByName(ServidorPC.HOSTS));
    }

    /** The next activity the app asked for from any thread, waiting up to 15 s for it. */
    static Intent siguiente() throws InterruptedException {
        long fin = System.currentTimeMillis() + 15000;
        Intent intent;
        // Polled because the app may start activities from background threads; gives null once 15
        // s pass.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
        }
        return intent;
    }

    static boolean existen(String... ficheros) {
        for (String fichero : ficheros) {
            if (!new File(RuntimeEnvironment.getApplication().getFilesDir(), fichero).exists()) {
                return false;
            }
        }
        return true;
    }

    /** What the app stored in one of its files. */
    static String guardado(String fichero) throws IOException {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), fichero).toPath()));
    }

    /** Asks Android for the activity, with the PC's address, as the app's screens do, and runs the app until it shows. */
    <T extends Activity> T abrir(Class<T> clase, String... extras) {
        pedir(clase, extras);
        return esperar(clase);
    }

    void pedir(Class<? extends Activity> clase, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase);
        // Needed because the intent is started from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ip", ServidorPC.HOSTS);
        intent.putExtra("puerto", "" + PUERTO);
        // Extras come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().startActivity(intent);
    }

    /** Logs in through LoginActivity and waits for the tables to be drawn. */
    PrincipalActivity entrar(String usuario, String contrasena) {
        return entrar(abrir(LoginActivity.class), usuario, contrasena);
    }

    PrincipalActivity entrar(LoginActivity login, String usuario, String contrasena) {
        login.eUsuario.setText(usuario);
        login.ePass.setText(contrasena);
        login.bLogin.performClick();
        PrincipalActivity principal = esperar(PrincipalActivity.class);
        // The tables drawn and the business name loaded are taken as the end of the login.
        anfitrion.esperar(() -> principal.contenedor.getChildCount() > 0 && !principal.razonSocial.isEmpty(), 15000);
        return principal;
    }

    /** Opens the drawer and taps the item with that title. */
    static void opcion(PrincipalActivity principal, String titulo) {
        principal.drawerLayout.openDrawer(GravityCompat.START);
        // Every row with that title is clicked, not only the first.
        for (int i = 0; i < principal.navView.getChildCount(); i++) {
            View fila = principal.navView.getChildAt(i);
            if (fila instanceof TextView && ((TextView) fila).getText().toString().equals(titulo)) {
                fila.performClick();
            }
        }
    }

    /** Runs the app until an activity of that class is on top; null after 15 s. */
    <T extends Activity> T esperar(Class<T> clase) {
        return anfitrion.esperar(() -> clase.isInstance(anfitrion.actual()), 15000) ? clase.cast(anfitrion.actual()) : null;
    }
}
