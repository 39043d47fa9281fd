package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Revisa cada INTERVALO_ACTUALIZACION los cambios de estado de las mesas: en cada tick llama a
 * PrincipalActivity.ObtenerCambios en el hilo principal, que detiene este servicio, redibuja las
 * mesas si alguna cambio y lo vuelve a iniciar.
 */
public class Servicio extends Service {

    /**
     * Must be set before the service starts, because every tick calls it.
     */
    public static PrincipalActivity UPDATE_LISTENER;
    private Timer temporizador = new Timer();
    private Handler handler;
    long INTERVALO_ACTUALIZACION = 2000;// 2 segundos

    public static void setUpdateListener(PrincipalActivity listener) {
        UPDATE_LISTENER = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler built without a Looper binds to the creating thread. onCreate runs on the main
        // thread, so ObtenerCambios runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                UPDATE_LISTENER.ObtenerCambios();
            }
        };
        iniciarCronometro();
    }

    @Override
    public void onDestroy() {
        // A cancelled Timer cannot be rescheduled. A restart creates a new Servicio with its own
        // Timer.
        temporizador.cancel();
        super.onDestroy();
    }

    private void iniciarCronometro() {
        // First tick after 2 seconds, then every 2 seconds. The Timer thread only posts the
        // message.
        temporizador.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, INTERVALO_ACTUALIZACION, INTERVALO_ACTUALIZACION);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
