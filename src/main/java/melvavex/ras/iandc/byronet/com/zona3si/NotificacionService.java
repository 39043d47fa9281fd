/*
 * Runs as a started Android service that polls one or more web servers for the day's orders and
 * sales and raises a system notification when a tracked order or sale is reported cancelled. At
 * creation it reads the host list and port from two private files and decrypts them. It then
 * starts a Timer whose ticks go through a main-thread Handler, and each tick starts one worker
 * thread per host. Each worker calls ObtenerObdernes and then ObtenerVentas. Those two methods
 * keep the shared CODIGO/ESTADO and CODIGO2/ESTADO2 lists, and Conectar can narrow IP to a single
 * reachable host and restart the timer.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificacionService extends Service {

    /**
     * Static, so it is shared by every instance of the service; setUpdateListener stores only the
     * listener.
     */
    public static LoginActivity UPDATE_LISTENER;
    private double cronometro = 0;
    /**
     * The Timer's single background thread fires the ticks. A cancelled Timer cannot be scheduled
     * again, which is why reiniciarCronometro builds a new one.
     */
    private Timer temporizador = new Timer();
    private Handler handler;
    /**
     * This is the fixed-rate period in milliseconds. A single poll may wait up to 3.5 s to connect
     * and 10 s per read, so polls from earlier ticks can still be running when the next tick
     * starts.
     */
    long INTERVALO_ACTUALIZACION = 2000;// 2 segundos
    /**
     * IP holds the decrypted host list, separated by whitespace. Conectar may replace it with just
     * one host; PUERTO is one port shared by all hosts.
     */
    String IP,PUERTO;
    String codigo="",estado="";
    public static Encriptar encriptar;
    /**
     * CODIGO and ESTADO are parallel lists that must stay index-aligned: entry x in both describes
     * the same order, and every add or remove touches both. They track orders last seen in PROCESO
     * and are changed only inside synchronized (this).
     */
    ArrayList<String> ESTADO = new ArrayList<String>();
    ArrayList<String> CODIGO = new ArrayList<String>();
    /**
     * CODIGO2 and ESTADO2 are the sales counterpart of CODIGO and ESTADO. They track sales seen as
     * ACTIVO.
     */
    ArrayList<String> ESTADO2 = new ArrayList<String>();
    ArrayList<String> CODIGO2 = new ArrayList<String>();


    Boolean notificacion=false;
    int contador=0;
    String codigoTem="",estadoTem="";

    public static void setUpdateListener(LoginActivity listener, String ip, String puerto) {
        UPDATE_LISTENER = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If reading or decrypting fails, DesencriptarPBE returns an empty string. The tokenizer
        // then finds no hosts, and every tick does nothing.
        IP=DesencriptarPBE(RecuperarIp(),"PBE_PASSWORD_PLACEHOLDER");
        PUERTO=DesencriptarPBE(RecuperarPuerto(),"PBE_PASSWORD_PLACEHOLDER");

        // The Handler is created with no Looper argument, so it binds to the thread running
        // onCreate, which is the main thread. Timer ticks therefore reach handleMessage on that
        // thread, and it hands the network work to new threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                ArrayList<String> hosts = new ArrayList<String>();
                // IP is tokenized again on every tick, so a change Conectar makes to IP takes
                // effect at the next tick. Splitting is on whitespace: "hostA hostB" gives two
                // hosts, each polled on the same PUERTO.
                StringTokenizer st = new StringTokenizer(IP);
                while (st.hasMoreTokens()) {
                    hosts.add(st.nextToken());
                }
                System.err.println("IP AL COMENZR"+IP);
                for (int i = 0; i < hosts.size(); i++) {
                    String ip = hosts.get(i);
                    String puerto = PUERTO;
                    EjecutarObtenerOrden(ObtenerFecha(),ip,puerto);
                    System.err.println("Ejecuntando servicio notificacion");
                }

            }
        };//fin del handlers
        // The timer starts only after handler is assigned, because the first tick fires with no
        // delay and immediately calls handler.sendEmptyMessage.
        iniciarCronometro();
    }

    @Override
    public void onDestroy() {
        // Al destruir el servicio, paramos el cronómetro
        pararCronometro();
        super.onDestroy();
    }

    private void iniciarCronometro() {
        // run executes on the Timer thread and only posts an empty message, so all scheduling of
        // work happens in handleMessage on the main thread.
        temporizador.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                cronometro += 0.01;
                handler.sendEmptyMessage(0);
            }
        }, 0, INTERVALO_ACTUALIZACION);
    }

    private void reiniciarCronometro() {
        // The Timer is replaced because a cancelled Timer throws IllegalStateException if
        // scheduled again.
        temporizador = new Timer();
        // Iniciamos de nuevo el cronometro
        iniciarCronometro();
    }

    private void pararCronometro() {
        if (temporizador != null) {
            temporizador.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Formats the current date as year-month-day in the device's default time zone. There is no
     * time part, so the space-to-%20 replacement in the pollers has nothing to replace.
     */
    public String ObtenerFecha() {
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);

    }

    /**
     * A new thread is started for every host on every tick. Threads from earlier ticks may still
     * be running; ObtenerObdernes and ObtenerVentas let one of them at a time touch the
     * CODIGO/ESTADO lists. The fecha argument is not used, because ObtenerFecha is called again
     * inside run.
     */
    public void EjecutarObtenerOrden(final String fecha, final String IP, final String PUERTO) {
        // Network calls are made off the main thread because Android throws
        // NetworkOnMainThreadException for them there.
        Thread thre = new Thread() {
            @Override
            public void run() {
                System.err.println("entre aqui servicio soy ip:"+IP+"soy puerto:"+PUERTO);
                ObtenerObdernes(ObtenerFecha(),IP,PUERTO);
                ObtenerVentas(ObtenerFecha(),IP,PUERTO);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {                    }
                });
            }

            private void runOnUiThread(Runnable runnable) {}
        };
        thre.start();
    }


    /**
     * Sends a GET to obtener_ordenes.php with the date and reads the body only on HTTP 200; any
     * other status is ignored. A body with estado "1" must carry an "orden" array of objects with
     * CODIGO and ESTADO, and estado "2" means there are no orders.
     */
    public void ObtenerObdernes(String fecha,String IP,String PUERTO) {
        System.err.println("ENTRE A OBTENER ORDEN");
        String dWser = "http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_ordenes.php?fechahora=" + fecha.replaceAll(" ", "%20");
        try {
            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3500);
            connection.setReadTimeout(10000);
            int respuesta = connection.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                connection.disconnect();
                JSONObject respuestaJSON = new JSONObject(result.toString());
                String resultJSON = respuestaJSON.getString("estado");
                if (resultJSON.equals("1")) {
                    System.err.println("BUSCAR ORDEN");
                    JSONArray clienteJSON = respuestaJSON.getJSONArray("orden");
                    // An earlier poll may still be running, so one poll at a time reads and changes the lists.
                    synchronized (this) {
                        for (int i = 0; i < clienteJSON.length(); i++) {

                            // A notification is raised only for codes already being tracked. An
                            // order first seen as CANCELADO, never having been seen in PROCESO,
                            // produces no notification.
                            for (int x = 0; x < CODIGO.size(); x++) {
                                if (CODIGO.get(x).equals(clienteJSON.getJSONObject(i).getString("CODIGO")) && clienteJSON.getJSONObject(i).getString("ESTADO").equals("CANCELADO")) {
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext())
                                            .setSmallIcon(R.mipmap.ic_laucher2)
                                            .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_laucher2)).getBitmap())
                                            .setContentTitle("ORDEN CANCELADA")
                                            .setContentText("Se cancelo la orden: " + CODIGO.get(x))
                                            .setVibrate(new long[]{100, 250, 100, 500})
                                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                            .setLights(Color.RED, 300, 100)
                                            .setContentInfo("Restobar")
                                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                            .setTicker("Alerta Restobar Restaurant");
                                    Intent noInten = new Intent(getBaseContext(), MainActivity.class);
                                    PendingIntent contInten = PendingIntent.getActivity(getBaseContext(), 0, noInten, 0);
                                    mBuilder.setContentIntent(contInten);
                                    NotificationManager nNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    // The order code is parsed and used as the notification id, so
                                    // the same code replaces its earlier notification, and an
                                    // order and a sale with equal codes share an id. A non-numeric
                                    // code throws NumberFormatException, which none of the catch
                                    // clauses handle, so that worker thread ends.
                                    nNotificationManager.notify(Integer.parseInt(CODIGO.get(x)), mBuilder.build());
                                    // Removing the code stops tracking it, so a later CANCELADO
                                    // report for the same code does not notify again. Both lists
                                    // lose index x together to stay aligned.
                                    CODIGO.remove(x);
                                    ESTADO.remove(x);

                                }
                            }
                            // A completed order leaves the lists silently, with no notification.
                            for (int x = 0; x < CODIGO.size(); x++) {
                                if (CODIGO.get(x).equals(clienteJSON.getJSONObject(i).getString("CODIGO")) && clienteJSON.getJSONObject(i).getString("ESTADO").equals("COMPLETO")) {
                                    CODIGO.remove(x);
                                    ESTADO.remove(x);
                                }
                            }
                            // ban ends true when the code is absent from CODIGO, which is also the
                            // case when CODIGO is empty. Example: a poll returns {CODIGO "12",
                            // ESTADO "PROCESO"}, so "12" is added. A later poll returns {"12",
                            // "CANCELADO"}, which raises notification 12 and removes "12".
                            Boolean ban = true;
                            for (int x = 0; x < CODIGO.size(); x++) {
                                if (CODIGO.get(x).equals(clienteJSON.getJSONObject(i).getString("CODIGO"))) {
                                    ban = false;
                                    break;
                                } else {
                                    ban = true;
                                }
                            }
                            if (ban && clienteJSON.getJSONObject(i).getString("ESTADO").equals("PROCESO")) {
                                CODIGO.add(clienteJSON.getJSONObject(i).getString("CODIGO"));
                                ESTADO.add(clienteJSON.getJSONObject(i).getString("ESTADO"));
                            }
                        }
                    }
                }
                if (resultJSON.equals("2")) {
                    System.err.println("No hay productos");
                }
            }
        }  catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of the app-private file, still encrypted. Any failure, including a
     * missing file, gives an empty string and a log entry.
     */
    public String RecuperarPuerto() {
        String puerto;
        try {
            BufferedReader fin = new BufferedReader(
                    new InputStreamReader(openFileInput("qpwoeifons.bnt")));
            puerto = fin.readLine();
            fin.close();
        } catch (Exception ex) {
            puerto = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return puerto;
    }

    /**
     * Reads the encrypted host list the same way as RecuperarPuerto, from a different private
     * file.
     */
    public String RecuperarIp() {
        String ip;
        try {
            BufferedReader fin = new BufferedReader(
                    new InputStreamReader(openFileInput("zmxncbfons.bnt")));
            ip = fin.readLine();
            fin.close();
        } catch (Exception ex) {
            ip = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return ip;
    }

    /**
     * Returns true only if comprobarConexion finishes without throwing; any exception, including a
     * bad URL, counts as unreachable.
     */
    public Boolean EstadoConexion(String ip, String puerto) {
        boolean r = false;
        try {
            URL url = new URL("http://" + ip + ":" + puerto + "/ServiciosWeb/obtener_usuarios.php");
            comprobarConexion(url);
            r = true;
        } catch (Exception e) {

        }
        return r;
    }

    /**
     * HttpURLConnection.getInputStream throws IOException for error statuses of 400 and above, so
     * such replies also make EstadoConexion return false. The log line records the stream object,
     * not the body.
     */
    public void comprobarConexion(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(3500);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        Log.d("Respuesta conexion", conn.getInputStream().toString());
        conn.getInputStream().close();
        conn.disconnect();
    }
    /**
     * Tries each host in listed order and keeps the first reachable one in IP and PUERTO. For
     * example, with "hostA hostB" and hostA down, IP becomes "hostB" and later ticks poll only
     * hostB. If no host answers, IP is left unchanged. The timer is restarted in both cases.
     */
    public void Conectar() {
        // ban starts false, so an empty host list prints nothing. It is true at the end only when
        // the last host tried failed, which happens when every host fails.
        Boolean ban=false;
        ArrayList<String> hosts = new ArrayList<String>();
        String host=DesencriptarPBE(RecuperarIp(),"PBE_PASSWORD_PLACEHOLDER");
        System.err.println("soy host: "+host+" soy host encri: "+RecuperarIp());
        StringTokenizer st = new StringTokenizer(host);
        String puerto =DesencriptarPBE(RecuperarPuerto(),"PBE_PASSWORD_PLACEHOLDER");
        while (st.hasMoreTokens()) {
            hosts.add(st.nextToken());
        }

        for (int i = 0; i < hosts.size(); i++) {
            String ip = hosts.get(i);
            if (EstadoConexion(ip, puerto)) {
                ban=false;
                IP=ip;
                PUERTO=puerto;
                break;
            }else{
                ban=true;
            }
        }
        if(ban){
            System.err.println("NO ES POSIBLE VOLVERSE A CONECTAR");
        }
        reiniciarCronometro();
    }

    /**
     * Follows the same request and parsing path as ObtenerObdernes, but against obtener_ventas.php
     * and its "venta" array. Codes are tracked from ACTIVO, and a notification is raised on
     * CANCELADO.
     */
    public void ObtenerVentas(String fecha,String IP,String PUERTO) {

        String dWser = "http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_ventas.php?fechahora=" + fecha.replaceAll(" ", "%20");

        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3500);
            connection.setReadTimeout(10000);
            int respuesta = connection.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                connection.disconnect();
                JSONObject respuestaJSON = new JSONObject(result.toString());
                String resultJSON = respuestaJSON.getString("estado");
                if (resultJSON.equals("1")) {
                    JSONArray clienteJSON = respuestaJSON.getJSONArray("venta");
                    // An earlier poll may still be running, so one poll at a time reads and changes the lists.
                    synchronized (this) {
                        for (int i = 0; i < clienteJSON.length(); i++) {
                            // A tracked sale that turns CANCELADO gets a notification whose id is
                            // its parsed code, and is then dropped from both lists. No other state
                            // removes a sale here, so it stays tracked until reported cancelled.
                            for (int x = 0; x < CODIGO2.size(); x++) {
                                if (CODIGO2.get(x).equals(clienteJSON.getJSONObject(i).getString("CODIGO")) && clienteJSON.getJSONObject(i).getString("ESTADO").equals("CANCELADO")) {
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext())
                                            .setSmallIcon(R.mipmap.ic_laucher2)
                                            .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_laucher2)).getBitmap())
                                            .setContentTitle("VENTA CANCELADA")
                                            .setContentText("Se cancelo la venta: " + CODIGO2.get(x))
                                            .setVibrate(new long[]{100, 250, 100, 500})
                                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                            .setLights(Color.RED, 300, 100)
                                            .setContentInfo("Restobar")
                                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                            .setTicker("Alerta Restobar Restaurant");
                                    Intent noInten = new Intent(getBaseContext(), MainActivity.class);
                                    PendingIntent contInten = PendingIntent.getActivity(getBaseContext(), 0, noInten, 0);
                                    mBuilder.setContentIntent(contInten);
                                    NotificationManager nNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    nNotificationManager.notify(Integer.parseInt(CODIGO2.get(x)), mBuilder.build());
                                    CODIGO2.remove(x);
                                    ESTADO2.remove(x);
                                }
                            }

                            // A sale code is added only when it is not already in CODIGO2 and its
                            // state is ACTIVO. This keeps each code in the list at most once.
                            Boolean ban = true;
                            for (int x = 0; x < CODIGO2.size(); x++) {
                                if (CODIGO2.get(x).equals(clienteJSON.getJSONObject(i).getString("CODIGO"))) {
                                    ban = false;
                                    break;
                                } else {
                                    ban = true;
                                }
                            }
                            if (ban && clienteJSON.getJSONObject(i).getString("ESTADO").equals("ACTIVO")) {
                                CODIGO2.add(clienteJSON.getJSONObject(i).getString("CODIGO"));
                                ESTADO2.add(clienteJSON.getJSONObject(i).getString("ESTADO"));
                            }
                        }
                    }


                }
                if (resultJSON.equals("2")) {
                    System.err.println("No hay productos");
                }
            }
        }  catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new encryptor is built with the given password on every call. Any decryption failure, such
     * as a wrong password or malformed input, is swallowed and returns an empty string, so callers
     * never see an exception.
     */
    public String DesencriptarPBE(String cadena,String clave){
        StandardPBEStringEncryptor s= new StandardPBEStringEncryptor();
        s.setPassword(clave);
        String devuelve="";
        try{
            devuelve = s.decrypt(cadena);
        }catch (Exception e){}
        return devuelve;
    }

    /**
     * startService on a service that is already running delivers another start command to the
     * existing instance rather than creating a second one.
     */
    private void iniciarSer() {
        Intent service = new Intent(getBaseContext(), NotificacionService.class);
        startService(service);
    }

    /**
     * stopService leads to onDestroy, which cancels the timer.
     */
    private void pararSer() {
        Intent service = new Intent(getBaseContext(), NotificacionService.class);
        stopService(service);
    }

}
