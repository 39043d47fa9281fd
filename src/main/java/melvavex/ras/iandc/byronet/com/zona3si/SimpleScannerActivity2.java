/*
 * Scans a barcode with the camera, looks the scanned text up on a web service at the IP and port
 * passed in the launching intent, and returns the client's name, code and points to the caller
 * through setResult. onResume starts the camera only once camera permission is held. handleResult
 * moves the lookups onto a worker thread and then posts the outcome back to the UI thread. Helpers
 * also save and read an IP and a port in private internal files, probe a server over HTTP, and
 * cycle ports 81 to 85 across a list of hosts until one answers, then open LoginActivity.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleScannerActivity2 extends Activity implements ZBarScannerView.ResultHandler {
    /**
     * Created in onCreate and shared by the lifecycle methods: started in onResume, stopped in
     * onPause, and resumed after each lookup in handleResult.
     */
    private ZBarScannerView mScannerView;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    Bundle bundle;
    Encriptar encriptar;
    /**
     * Copied from the intent extras "ip", "puerto", "usuario" and "orden" in onCreate; IP and
     * PUERTO form the base URL of every lookup in ObtenerClienteCodigo.
     */
    String IP,PUERTO,USUARIO,CODORDEN;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        setContentView(mScannerView);
        encriptar = new Encriptar();
        bundle = getIntent().getExtras();
        IP = bundle.getString("ip");
        PUERTO = bundle.getString("puerto");
        USUARIO = bundle.getString("usuario");
        CODORDEN = bundle.getString("orden");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                }
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            // The handler is registered before startCamera so that every decoded code reaches
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();          // Start camera on resume
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera here keeps it from being held in the background; onResume starts it
        // again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(final Result rawResult) {
        // ObtenerClienteCodigo does blocking HTTP, which Android rejects on the main thread, so
        // the lookups run here.
        Thread thre = new Thread() {
            @Override
            public void run() {
                // Three separate requests to the same URL, each keeping one field: "0" name, "1"
                // code, "2" points.
                final String nombre = ObtenerClienteCodigo(rawResult.getContents().toString(), "0");
                final String codigo = ObtenerClienteCodigo(rawResult.getContents().toString(), "1");
                final String puntos = ObtenerClienteCodigo(rawResult.getContents().toString(), "2");
                // setResult, finish and the scanner view must be used from the UI thread.
                SimpleScannerActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a lookup that returns all three fields non-empty ends the activity
                        // with RESULT_OK. An unknown code or any failure yields "", and the
                        // scanner simply keeps reading.
                        if (!nombre.isEmpty() && !codigo.isEmpty() && !puntos.isEmpty()) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("nombre", nombre);
                            resultIntent.putExtra("codigo", codigo);
                            resultIntent.putExtra("puntos", puntos);
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                        // la camara vuelve a leer cuando termina la busqueda del cliente
                        mScannerView.resumeCameraPreview(SimpleScannerActivity2.this);
                    }
                });
            }
        };
        thre.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (MY_PERMISSIONS_REQUEST_CAMERA == requestCode) {
            // Una solicitud interrumpida llega sin resultados y se trata como denegada
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The activity cannot scan without the camera, so a denial closes it.
                finish();
            }
            // A grant starts nothing here; the camera is started only from onResume.
            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //GUARDA LA IP
    public void EscribirIp(String ip) {
        try {
            // MODE_PRIVATE overwrites the file on each call, so it holds only the latest value.
            // Failures are logged and not rethrown.
            OutputStreamWriter fout =
                    new OutputStreamWriter(
                            openFileOutput("zmxncbfons.bnt",
                                    Context.MODE_PRIVATE));
            fout.write("" + ip);
            fout.close();
        } catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir la IP fichero a memoria interna");
        }
    }

    //GUARDA EL PUERTO
    public void EscribirPuerto(String puerto) {
        try {
            // Same scheme as EscribirIp, in the separate file that RecuperarPuerto reads.
            OutputStreamWriter fout =
                    new OutputStreamWriter(
                            openFileOutput("qpwoeifons.bnt",
                                    Context.MODE_PRIVATE));
            fout.write("" + puerto);
            fout.close();
        } catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir el PUERTO fichero a memoria interna");
        }
    }

    /**
     * Writes both values only when both are non-empty and returns whether it did. With either
     * value empty, nothing is written and false is returned. EstablecerConexion probes hosts only
     * after this returns true.
     */
    public Boolean GuardarDatos(String ip, String puerto) {
        Boolean b = false;
        if (!puerto.isEmpty() && !ip.isEmpty()) {
            EscribirIp(ip);
            EscribirPuerto(puerto);
            b = true;
        }
        return b;
    }


    //OBTIENE EL PUERTO DEL FICHERO
    public String RecuperarPuerto() {
        String puerto = "";
        try {
            BufferedReader fin =
                    new BufferedReader(
                            new InputStreamReader(
                                    openFileInput("qpwoeifons.bnt")));
            // Only the first line is returned, and readLine gives null for an empty file. A
            // missing file or a read error gives "".
            puerto = fin.readLine();
            fin.close();
        } catch (Exception ex) {
            puerto = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return puerto;
    }

    //OBTIENE LA IP DEL FICHERO
    public String RecuperarIp() {
        String ip = "";
        try {
            BufferedReader fin =
                    new BufferedReader(
                            new InputStreamReader(
                                    openFileInput("zmxncbfons.bnt")));
            // As in RecuperarPuerto: first line only, null for an empty file, "" when the file is
            // missing or unreadable.
            ip = fin.readLine();
            fin.close();
        } catch (Exception ex) {
            ip = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return ip;

    }

    /**
     * Returns normally only if the server accepts the connection within 3.5 s and getInputStream
     * succeeds. HttpURLConnection throws IOException there for error statuses, so a reachable
     * server that answers with an error still counts as a failure.
     */
    public void comprobarConexion(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /*milliseconds*/);
        conn.setConnectTimeout(3500 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        // This logs the stream object itself, not the response body; the body is never read before
        // closing.
        Log.d("Respuesta conexion", conn.getInputStream().toString());
        conn.getInputStream().close();
        conn.disconnect();
    }

    /**
     * Turns any exception from URL building or from comprobarConexion into false. True means the
     * obtener_usuarios.php endpoint at ip:puerto answered.
     */
    public Boolean EstadoConexion(String ip, String puerto) {
        Boolean r = false;
        try {
            URL url = new URL("http://" + ip + ":" + puerto + "/ServiciosWeb/obtener_usuarios.php");
            comprobarConexion(url);
            r = true;
        } catch (Exception e) {

        }
        return r;
    }

    /**
     * Loops with no attempt limit, doing blocking network I/O on the caller's thread, until some
     * host answers. Each pass saves the address text and the current port, then probes each host
     * at that port. On the first success it opens LoginActivity and finishes.
     */
    public void EstablecerConexion(String ip) {
        Boolean bandera = false;
        ArrayList<String> hosts = new ArrayList<String>();
        // The default StringTokenizer delimiters are whitespace, so the text "A B" yields the two
        // hosts A and B.
        StringTokenizer st = new StringTokenizer(ip);
        int puerto = 81;
        boolean ban = true;
        while (st.hasMoreTokens()) {
            hosts.add(st.nextToken());
        }
        while (ban) {
            {
                bandera = false;
                // Each pass stores the whole ip text and the current port, both passed through
                // EncriptarPBE. If GuardarDatos returns false, no host is probed and the port does
                // not change.
                if (GuardarDatos(encriptar.EncriptarPBE("PBE_PASSWORD_PLACEHOLDER", ip), encriptar.EncriptarPBE("PBE_PASSWORD_PLACEHOLDER", "" + puerto))) {
                    for (int i = 0; i < hosts.size(); i++) {
                        // The port under test is read back from its file and passed through
                        // DesencriptarPBE, so the probe uses what was just stored.
                        if (EstadoConexion(hosts.get(i), encriptar.DesencriptarPBE(RecuperarPuerto(), "PBE_PASSWORD_PLACEHOLDER"))) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

                            // LoginActivity gets only the host that answered, not the whole list.
                            intent.putExtra("ip", hosts.get(i));
                            intent.putExtra("puerto", encriptar.DesencriptarPBE(RecuperarPuerto(), "PBE_PASSWORD_PLACEHOLDER"));
                            startActivity(intent);
                            ban = false;
                            this.finish();
                            // Clearing ban ends the outer loop, and break skips the remaining
                            // hosts.
                            break;
                        } else {
                            // Marks a failure in this pass. After a success the loop ends anyway,
                            // so the port change below only matters when every host failed.
                            bandera = true;
                        }
                    }

                    // Prueba los puertos del 81 al 85 de forma cíclica
                    if (bandera) {
                        // Trace: after port 85 fails everywhere it becomes 86 and resets to 81,
                        // giving 81, 82, 83, 84, 85, 81, and so on.
                        puerto++;
                        if (puerto == 86) {
                            puerto = 81;
                        }
                    }
                }
            }
        }
    }
    /**
     * Fetches the clients matching a scanned code and returns one field of the match, chosen by
     * valor: "0" nombre, "1" codigo, "2" puntos. Any other valor, a non-200 reply, estado "2" or
     * an error gives "".
     */
    public String ObtenerClienteCodigo(String codigo,String valor) {
        String devuelve = "";
        try {
            // URL encoding keeps scanned text with spaces or symbols as one query value; for
            // example "A B&C" becomes "A+B%26C".
            String dWser = "http://" + IP + ":" + PUERTO + "/ServiciosWeb/obtener_cliente_codigo.php?codigo=" + URLEncoder.encode(codigo, "UTF-8");
            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the default GET and blocks until the status arrives; only HTTP
            // 200 is parsed.
            int respuesta = connection.getResponseCode();
            StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                // readLine strips line breaks, which the JSON parser does not need.
                while ((line = reader.readLine()) != null) {
                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();
                //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                String resultJSON = respuestaJSON.getString("estado"); // estado es el nombre del campo en el JSON
                if (resultJSON.equals("1")) {      // Hay uno o más clientes
                    JSONArray clienteJSON = respuestaJSON.getJSONArray("cliente");
                    // With several matching clients each pass overwrites devuelve, so the last one
                    // wins. For example, valor "1" with codigos "7" then "9" returns "9".
                    for (int i = 0; i < clienteJSON.length(); i++) {
                        String nombre = clienteJSON.getJSONObject(i).getString("nombre");
                        String cod = clienteJSON.getJSONObject(i).getString("codigo");
                        String puntos = clienteJSON.getJSONObject(i).getString("puntos");
                        if(valor.equals("0")){
                            devuelve = nombre;
                        }else if(valor.equals("1")){
                            devuelve = cod;
                        }else if(valor.equals("2")){
                            devuelve = puntos;
                        }
                    }
                }
                if (resultJSON.equals("2")) {
                    System.err.println("No hay productos");
                    devuelve = "";
                }
            }
        } catch (MalformedURLException e) {
            // Network, parsing and missing-field errors are only printed; the method returns
            // whatever devuelve held, normally "".
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devuelve;
    }
    public void EjecutarObtenerClientecod(final String codigo, final int index, final String cuenta) {
        Thread thre = new Thread() {
            @Override
            public void run() {
                SimpleScannerActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        };
        thre.start();
    }
}
