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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class SimpleScannerActivity extends Activity implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;
    int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    Encriptar encriptar;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
        encriptar=new Encriptar();
    }

    @Override
    public void onResume() {
        super.onResume();


        // The camera starts only once permission is granted. Below Android M the permission is
        // granted at install, so the request is made only on M and above.
        if (ActivityCompat.checkSelfPermission(SimpleScannerActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                }

                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }

        } else {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();          // Start camera on resume
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in front.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(final Result rawResult) {
        // Descifra el contenido del codigo leido y busca la conexion con sus hosts fuera del hilo
        // principal; la camara vuelve a leer cuando termina la busqueda
        new Thread() {
            @Override
            public void run() {
                // The decryption runs once as a check and again for the value. An empty result
                // stores nothing and starts no search. This runs off the main thread because the
                // host search makes network calls and can take a long time.
                if(!encriptar.DesencriptarPBE(rawResult.getContents().toString(),"PBE_PASSWORD_PLACEHOLDER").isEmpty())
                    EstablecerConexion(encriptar.DesencriptarPBE(rawResult.getContents().toString(),"PBE_PASSWORD_PLACEHOLDER"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ZBar delivers no further result until the preview is resumed, so the
                        // next code is read only after this search ends.
                        mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                    }
                });
            }
        }.start();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (MY_PERMISSIONS_REQUEST_CAMERA == requestCode) {
            // After a grant the app restarts from MainActivity. A denial closes the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent inten=new Intent(getApplicationContext(),MainActivity.class);
                startActivity(inten);
                finish();
            }
            else {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**Funciones para escribir y leer ficheros en la memoria interna**/
    /**
     * Función que recibe como parametro la ip para escribirla en un fichero de memeoria interna
     * @param dato
     */
    public void EscribirIp(String dato) {
        try {
            OutputStreamWriter fout = new OutputStreamWriter(openFileOutput("zmxncbfons.bnt", Context.MODE_PRIVATE));
            fout.write(dato + "");
            fout.close();
        }
        catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir la IP fichero a memoria interna");
        }
    }

    /**
     * Función que recibe como parametro el puerto para escribirla en un fichero de memeoria interna
     * @param dato
     */

    public void EscribirPuerto(String dato) {
        try {
            OutputStreamWriter fout = new OutputStreamWriter(openFileOutput("qpwoeifons.bnt", Context.MODE_PRIVATE));
            fout.write(dato + "");
            fout.close();
        }
        catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir el PUERTO fichero a memoria interna");
        }
    }

    /**
     * Función que guarda la ip y el puerto en un documento de la memoria interna
     * @param ip
     * @param puerto
     * @return retorna un booleano que indica si se pudo guardar el puerto y la ip o no
     */
    public Boolean GuardarDatos(String ip,String puerto){
        Boolean devuelve=false;
        // True means both values were non-empty and a write was attempted. Write errors are only
        // logged.
        if(!puerto.isEmpty() && !ip.isEmpty()){
            EscribirIp(ip);
            EscribirPuerto(puerto);
            devuelve=true;
        }
        return devuelve;
    }

    /**
     * Funcion que se usa para recaudar el puerto desde un documento de la memoria interna
     * @return
     */

    public String RecuperarPuerto() {
        String puerto="";
        try {
            BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput("qpwoeifons.bnt")));
            // readLine returns null for an empty file, and any read error returns "".
            puerto = fin.readLine();
            fin.close();
        }
        catch (Exception ex) {
            puerto="";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");

        }
        return puerto;

    }

    /**
     * Funcion que se usa para recaudar la ip desde un documento de la memoria interna
     * @return
     */
    public String RecuperarIp() {
        String ip="";
        try {
            BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput("zmxncbfons.bnt")));
            ip = fin.readLine();
            fin.close();
        }
        catch (Exception ex) {
            ip="";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");

        }
        return ip;

    }
    /**
     * Comprueba si hay conexion entre el servidor y la aplicacion
     * @param url
     * @throws IOException
     */
    public void comprobarConexion(URL url)throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        // Waits up to 3.5 s to connect and up to 10 s for data.
        conn.setConnectTimeout(3500);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
// Starts the query
        conn.connect();
        Log.d("Respuesta conexion",conn.getInputStream().toString());
        conn.getInputStream().close();
        conn.disconnect();
    }

    /**Verifica la conexion
     * Funcion que recibe el ip y el puerto y verifica si hay conexion o no
     * Retorna un boolean si hay conexion verdadero si no hay conexion retorna falso
     * **/
    public Boolean EstadoConexion(String ip, String puerto){
        // Any failure counts as no connection. This includes a timeout and an HTTP error reply,
        // which makes getInputStream throw.
        Boolean r=false;
        try {
            URL url=new URL("http://" + ip + ":" + puerto + "/ServiciosWeb/obtener_usuarios.php");
            // Comprobar si podemos establecer la conexion
            comprobarConexion(url);
            r=true;
        }
        catch (Exception ex){

        }
        return r;
    }

    /**
     * Función para buscar la ip por medio del puerto por si la anterior cambia de numero
     * Recibe como parametro las ips leidas del codigo escaneado y comprueba si tienen conexion de
     * servidor o servicios web
     */
    public void EstablecerConexion(String ip){
        //booleano para conexion
        Boolean R=false;
        int puerto=81;
        //variable de control
        boolean ban=true;
        //Incio de la busqueda
        ArrayList<String> hosts = new ArrayList<>();
        // StringTokenizer splits on whitespace, so one code can list several hosts separated by
        // spaces or line breaks.
        StringTokenizer st = new StringTokenizer(ip);
        while (st.hasMoreTokens())
            hosts.add(st.nextToken());
        //bucle while
        int conteo=0;

        // Each pass tries one port against every host. Ports go from 81 to 85, then wrap to 81 and
        // count one round. After two rounds the search stops. With 2 hosts that is up to 20
        // attempts, each allowed 3.5 s to connect.
        while(ban){
            //bandera que indica si se pudo conectar o no
            Boolean bandera=hosts.isEmpty();
            //guardar puerto e ip en un fichero
            if(GuardarDatos(encriptar.EncriptarPBE("PBE_PASSWORD_PLACEHOLDER",ip),encriptar.EncriptarPBE("PBE_PASSWORD_PLACEHOLDER",puerto+""))) {
                // GuardarDatos has just stored the whole decrypted host string and the current
                // port, both encrypted.
                for (int i = 0; i < hosts.size(); i++) {
                    // The port is read back from the file and decrypted, so the check and
                    // LoginActivity use the value just stored.
                    if (EstadoConexion(hosts.get(i), encriptar.DesencriptarPBE(RecuperarPuerto(), "PBE_PASSWORD_PLACEHOLDER"))) {
                        //inicio el activity de login y paso el puerto como parametro
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // Only the host that answered is passed on, while the file keeps the full
                        // list.
                        intent.putExtra("ip",hosts.get(i));
                        intent.putExtra("puerto",encriptar.DesencriptarPBE(RecuperarPuerto(), "PBE_PASSWORD_PLACEHOLDER"));
                        startActivity(intent);
                        //se sale del for
                        ban=false;

                        finish();
                        // Leaves the for loop. Setting ban to false also ends the while loop.
                        break;

                    }
                    else{
                        bandera=true;

                    }


                }
                if(bandera){
                    // bandera is also true when hosts is empty, so the port still advances and the
                    // loop still ends after two rounds.
                    puerto++;
                    if(puerto==86){
                        puerto=81;
                        conteo++;
                    }
                }
            }

            if(conteo==2){
                ban=false;
                conteo=0;
            }
        }
    }


}
