/*
 * Android's part when the app runs in Robolectric, which stands in for Android here (the host, not
 * a test): it grants the camera, starts each activity the app asks for and closes each one the app
 * finishes, with their lifecycle, results and camera surfaces, and runs the app's main looper
 * while the app's own threads work.
 */
package anfitrion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Anfitrion {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> pila = new ArrayList<>();
    private final List<Boolean> paraResultado = new ArrayList<>();
    /** Where each screen is described as it is left; null describes none. */
    public PrintStream registro;

    public Anfitrion() {
        // The camera is granted without asking, unlike Android, which asks the user at run time
        // before granting it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the app from its launcher activity, as the home screen does. */
    public Activity lanzar() {
        iniciar(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
        return actual();
    }

    /** The activity on top, the one the user sees. */
    public Activity actual() {
        return pila.isEmpty() ? null : pila.get(pila.size() - 1).get();
    }

    /** Runs the app until condicion holds or ms pass; true if it held. */
    public boolean esperar(BooleanSupplier condicion, long ms) {
        long fin = System.currentTimeMillis() + ms;
        while (true) {
            paso();
            if (condicion.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > fin) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** One turn: the main looper's due work, then the activities the app started and finished. */
    public void paso() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult pedido = shadowOf(app).getNextStartedActivityForResult();
            iniciar(intent, pedido.requestCode >= 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = pila.size() - 1; i >= 0; i--) {
            if (pila.get(i).get().isFinishing()) {
                cerrar(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void iniciar(Intent intent, boolean resultado) {
        ActivityController<? extends Activity> debajo = pila.isEmpty() ? null : pila.get(pila.size() - 1);
        if (debajo != null) {
            describir(debajo.get());
            debajo.pause();
        }
        ActivityController<? extends Activity> nueva;
        try {
            nueva = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (debajo != null) {
            debajo.stop();
            superficies(debajo.get().getWindow().getDecorView(), false);
        }
        pila.add(nueva);
        paraResultado.add(resultado);
        superficies(nueva.get().getWindow().getDecorView(), true);
    }

    private void cerrar(int i) {
        ActivityController<? extends Activity> cerrada = pila.remove(i);
        boolean resultado = paraResultado.remove(i);
        if (i == pila.size()) {
            describir(cerrada.get());
            superficies(cerrada.get().getWindow().getDecorView(), false);
            cerrada.pause();
            if (i > 0) {
                Activity llamo = pila.get(i - 1).get();
                if (resultado) {
                    ShadowActivity sombra = shadowOf(cerrada.get());
                    shadowOf(llamo).receiveResult(cerrada.get().getIntent(), sombra.getResultCode(), sombra.getResultIntent());
                }
                if (!llamo.isFinishing()) {
                    pila.get(i - 1).restart().resume();
                    superficies(llamo.getWindow().getDecorView(), true);
                }
            }
            cerrada.stop();
        }
        cerrada.destroy();
    }

    // Robolectric never makes a SurfaceView's surface: the host tells its callbacks as Android would
    private void superficies(View vista, boolean creada) {
        if (vista instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) vista).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (creada) {
                    callback.surfaceCreated(holder);
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                superficies(((ViewGroup) vista).getChildAt(i), creada);
            }
        }
    }

    /** Writes the screen to registro: the activity, its title and what it shows. */
    public void describir(Activity actividad) {
        if (registro != null) {
            registro.println("== " + actividad.getClass().getSimpleName() + ": " + actividad.getTitle());
            contenido(actividad.findViewById(android.R.id.content), "   ");
        }
    }

    private void contenido(View vista, String sangria) {
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            registro.println(sangria + ((TextView) vista).getText());
        } else if (vista instanceof ImageView && ((ImageView) vista).getDrawable() != null) {
            registro.println(sangria + "[imagen " + ((ImageView) vista).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) vista).getDrawable().getIntrinsicHeight() + "]");
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                contenido(((ViewGroup) vista).getChildAt(i), sangria);
            }
        }
    }
}
