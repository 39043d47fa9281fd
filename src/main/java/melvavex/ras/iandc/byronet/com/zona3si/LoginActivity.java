/*
 * Runs the login screen for a server whose ip and port arrive as Intent extras. At creation it
 * starts NotificacionService and a thread that checks the server's version endpoint, probes
 * reachability and fetches a Base64 logo, then updates the UI through runOnUiThread. Login goes
 * through a GET to a PHP service, started from the button, the Enter key, or automatically when
 * both credential files hold text. Worker threads pass outcomes to the UI thread through the
 * shared flags ban and noConexion. On success the credentials are saved after passing through
 * encriptar, PrincipalActivity opens with the user name, ip and port, and this activity finishes.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so bLogin's clicks arrive in onClick; the Enter-key listener and
 * the automatic login repeat the same login steps inline.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    // clave con la que se cifran las credenciales guardadas
    static final String Contra = "PBE_PASSWORD_PLACEHOLDER";

    Button bLogin;
    EditText eUsuario, ePass;
    ObtenerWebService2 hiloconexion;
    /**
     * Set by a worker thread when Login returns false, then read and reset on the UI thread so the
     * error toast shows once per failed attempt.
     */
    Boolean ban = false;
    /**
     * Set inside Login when the server answers with a code other than HTTP 200; the typed-login
     * runnables reset it and open PrincipalActivity without extras.
     */
    Boolean noConexion = false;
    /**
     * Holds the NOMBRE of the last element in the login response's usuario array, and is passed to
     * PrincipalActivity as the usuario extra.
     */
    String USUARIO = "";
    Bundle bundle;
    String IP;
    String PUERTO;
    String logo = "";
    /**
     * Filled by Version from the server response; left empty when no version was read, which
     * EjecutarObtenerLogo replaces with a fallback.
     */
    String VERSION = "";
    /**
     * Result of EsWebS2 at startup; the incompatibility dialog is shown only when this is true.
     */
    boolean existeVerWeb = false;
    boolean vs = false;
    /**
     * Shown in the incompatibility dialog; Version overwrites it only for server versions "3" and
     * "2".
     */
    String VERSIONNAME = "desconosido";

    Encriptar encriptar;
    ImageView imagenLogo;
    /**
     * One shared dialog for the typed and automatic login paths; worker threads dismiss it after
     * Login returns.
     */
    private ProgressDialog mProgress;
    /**
     * Shows the progress dialog, then runs Login off the UI thread because it blocks on network
     * I/O.
     */
    @Override
    public void onClick(View v) {
        mProgress.setMessage("Iniciando Sesion, porvafor espera");
        mProgress.show();
        Thread tr = new Thread() {
            @Override
            public void run() {

               // Login both returns the result and, as side effects, fills USUARIO or sets
               // noConexion, which the code below reads.
               if(Login(eUsuario.getText().toString(), ePass.getText().toString(),IP,PUERTO)){
                   // Stores the user and password only after a successful login, so the next
                   // onCreate can log in automatically.
                   EscribirUsuario(encriptar.EncriptarPBE(Contra,eUsuario.getText().toString()));
                   EscribirPass(encriptar.EncriptarPBE(Contra,ePass.getText().toString()));
                   Intent intent = new Intent(getApplicationContext(), PrincipalActivity.class);
                   intent.putExtra("usuario", USUARIO);
                   intent.putExtra("ip", IP);
                   intent.putExtra("puerto", PUERTO);
                   mProgress.dismiss();
                   startActivity(intent);
                   finish();
               }else {
                   mProgress.dismiss();
                   ban = true;
               }


                // Toasts must be shown from the UI thread. After a successful login neither flag
                // is set, so this runnable does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ban){
                            ban = false;
                            Toast.makeText(LoginActivity.this, "Usuario o Contraseña Incorrectos",Toast.LENGTH_LONG).show();
                        }else if(noConexion){
                            noConexion = false;
                            Intent intent = new Intent(getApplicationContext(), PrincipalActivity.class);
                            startActivity(intent);
                            finish();
                        }


                    }
                });
            }
        };
        tr.start();
    }

    /**
     * Sets up the views and reads the ip and port, then starts three independent jobs: the version
     * and logo check, the notification service, and, when saved credentials exist, an automatic
     * login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Locks the screen to portrait before super.onCreate, so the activity is not recreated
        // during a network call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(Html.fromHtml("<center>INICIAR SESION</center>"));
        bLogin = (Button)findViewById(R.id.bLogin);
        eUsuario = (EditText)findViewById(R.id.editUsuario);
        ePass = (EditText)findViewById(R.id.editContraseña);
        imagenLogo = (ImageView)findViewById(R.id.imageLogo);
        // getExtras returns null when the Intent has no extras, so this screen must be opened with
        // ip and puerto set.
        bundle = this.getIntent().getExtras();
        IP = bundle.getString("ip");
        PUERTO = bundle.getString("puerto");


        bLogin.setOnClickListener(this);

        mProgress = new ProgressDialog(this);
        encriptar =new Encriptar();




        // Starts before the listeners do anything, so the version dialog may appear while a login
        // is already running.
        EjecutarObtenerLogo();
        // Listens on the password field so Enter starts the same login as the button, without a
        // second tap.
        ePass.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN){

                        switch (keyCode)
                        {
                            // Only ACTION_DOWN is handled, so one Enter press starts one login
                            // thread rather than one per down and up event.
                            case KeyEvent.KEYCODE_ENTER:

                                mProgress.setMessage("Iniciando Sesion, porvafor espera");
                                mProgress.show();
                                Thread tr = new Thread() {
                                    @Override
                                    public void run() {

                                        if(Login(eUsuario.getText().toString(), ePass.getText().toString(),IP,PUERTO)){
                                            EscribirUsuario(encriptar.EncriptarPBE(Contra,eUsuario.getText().toString()));
                                            EscribirPass(encriptar.EncriptarPBE(Contra,ePass.getText().toString()));
                                            Intent intent = new Intent(getApplicationContext(), PrincipalActivity.class);
                                            intent.putExtra("usuario", USUARIO);
                                            intent.putExtra("ip", IP);
                                            intent.putExtra("puerto", PUERTO);
                                            mProgress.dismiss();
                                            startActivity(intent);
                                            finish();
                                        }else {
                                            mProgress.dismiss();
                                            ban = true;
                                        }


                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(ban){
                                                    ban = false;
                                                    Toast.makeText(LoginActivity.this, "Usuario o Contraseña Incorrectos",Toast.LENGTH_LONG).show();
                                                }else if(noConexion){
                                                    noConexion = false;
                                                    Intent intent = new Intent(getApplicationContext(), PrincipalActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }


                                            }
                                        });
                                    }
                                };
                                tr.start();
                        }

                    }
                    // Returning false lets the EditText still process the key, including Enter,
                    // after the login has started.
                    return false;
            }
        });

        // Starts NotificacionService on every creation of this screen, whether or not a login
        // succeeds.
        iniciarSer();

        // Automatic login runs only when both stored files hold text, for example after a previous
        // successful login.
        if(ExistenDatos()) {
            Thread tr = new Thread() {
                @Override
                public void run() {
                    // no se intenta el inicio automatico si la version del servidor no es compatible
                    if (!Version(BDNames.VERSIONCODE)&&EsWebS2(IP,PUERTO)) {


                    }else {
                        // Decrypts both stored values with the same key Contra used when writing
                        // them; a wrong key or corrupt file fails here and shows the re-entry
                        // toast.
                        if (Login(encriptar.DesencriptarPBE(RecuperarUser(), Contra), encriptar.DesencriptarPBE(RecuperarPass(), Contra), IP, PUERTO)) {
                            Intent intent = new Intent(getApplicationContext(), PrincipalActivity.class);
                            intent.putExtra("usuario", USUARIO);
                            intent.putExtra("ip", IP);
                            intent.putExtra("puerto", PUERTO);
                            mProgress.dismiss();
                            startActivity(intent);
                            finish();
                        } else {
                            mProgress.dismiss();
                            ban = true;
                        }
                    }


                    // This runnable checks only ban, so an automatic login that hits a non-200
                    // reply opens nothing and shows no toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ban) {
                                ban = false;
                                Toast.makeText(LoginActivity.this, "Ingrese nuevamente su USUARIO Y CONTRASEÑA", Toast.LENGTH_LONG).show();
                            }


                        }
                    });
                }
            };
            tr.start();
        }
    }

    /**
     * True only when both stored values are non-empty; a missing file reads as "" and gives false.
     */
    public Boolean ExistenDatos(){
        Boolean b=false;
        if(!RecuperarUser().isEmpty()&&!RecuperarPass().isEmpty()){
            b=true;
        }

        return b;
    }

    /**
     * Expects the server's logo as a Base64 string. BitmapFactory returns null when the bytes are
     * not a known image format.
     */
    Bitmap decodeBitmap(String input) {
        byte[] byteArr = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
    }

    /**
     * Runs the version check, the reachability probe and the logo download in that order on one
     * worker thread, then applies all three results on the UI thread.
     */
    public void EjecutarObtenerLogo(){
        // A one-element array serves as a mutable holder, because the anonymous runnables can only
        // capture final locals.
        final boolean[] v = {false};
        Thread thre = new Thread(){
            @Override
            public void run() {

                v[0]= Version(BDNames.VERSIONCODE);
                existeVerWeb = EsWebS2(IP,PUERTO);
                logo = obtenerLogo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vs=v[0];
                        // An empty VERSION means Version never read a value, so fixed fallback
                        // values are used for the dialog text.
                        if(VERSION.isEmpty()){
                            VERSION = "1.2";
                            VERSIONNAME = BDNames.VERSIONNAME1;
                        }
                        // The dialog appears only when the server is reachable and its version
                        // does not equal BDNames.VERSIONCODE. Example: reachable, server "2" and
                        // local "3" gives the dialog; unreachable gives no dialog.
                        if(v[0]||!existeVerWeb){

                        }else {
                            android.support.v7.app.AlertDialog.Builder dialogo1 = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
                            dialogo1.setTitle("VERSION DE APLICION ANDROID NO COMPATIBLE \nCON EL PROGRAMA PARA COMPUTADORA");
                            dialogo1.setMessage("App Android compatible con Versiones 1.0\nVersion App PC: "+VERSIONNAME+"\nBDCODE: "+VERSION+"\nDESCARGA LA APP COMANDERA PLUS "+VERSIONNAME+" \nO COMUNICATE A \nsoporte@comandera.example");
                            // The dialog cannot be dismissed by back or an outside tap, so
                            // ACEPTAR, which closes this activity, is the only way out.
                            dialogo1.setCancelable(false);

                            dialogo1.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo1, int id) {
                                finish();
                            }
                        });

                            dialogo1.show();
                        }

                        // An empty string means no logo was received, and the layout's default
                        // image stays in place.
                        if(!logo.isEmpty()){
                            imagenLogo.setImageBitmap(decodeBitmap(logo));
                        }

                    }
                });
            }
        };
        thre.start();
    }


    /**
     * Returns the last logo string in the response's imagen array when estado is "1", the text
     * "COMPLETO" when estado is "2", and "" otherwise, including on any network or JSON error.
     */
    public  String obtenerLogo (){
        String devuelve="";

        String dWser="http://"+this.IP+":"+PUERTO+"/ServiciosWeb/obtener_logo_empresa2.php";
        URL url = null;
        try {
            url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
            int respuesta = connection.getResponseCode();
            StringBuilder result = new StringBuilder();
            // Any status other than 200 skips parsing and leaves the result empty.
            if (respuesta == HttpURLConnection.HTTP_OK){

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
                if (resultJSON.equals("1")){

                    JSONArray mesasJSON = respuestaJSON.getJSONArray("imagen");

                    // Each pass overwrites devuelve, so only the last array element's logo is
                    // kept.
                    for (int i=0; i < mesasJSON.length(); i++){
                        devuelve = mesasJSON.getJSONObject(i).getString("logo");



                    }

                }
                else if(resultJSON.equals("2")){
                    devuelve= "COMPLETO";
                }


            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return devuelve;
    }

    /**
     * Fetches the server's version list and compares it with the given code. Because vers is
     * reassigned on each element, the result reflects only the last element; an empty array,
     * estado "2" or any error gives false.
     */
    public  Boolean Version(String version){
        Boolean vers = false;

        String dWser="http://"+this.IP+":"+PUERTO+"/ServiciosWeb/obtener_version.php";
        URL url = null;
        try {
            url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int respuesta = connection.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK){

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
                if (resultJSON.equals("1")){

                    JSONArray usuarioJSON = respuestaJSON.getJSONArray("version");

                    for (int i=0; i < usuarioJSON.length(); i++){
                        // VERSION is written as a side effect and read later by
                        // EjecutarObtenerLogo on the UI thread.
                        VERSION = usuarioJSON.getJSONObject(i).getString("version");

                        if(VERSION.equals(version)){
                            vers = true;

                        }else {
                            vers = false;
                        }


                        // Only "3" and "2" have names; for any other version VERSIONNAME keeps its
                        // previous value.
                        if(VERSION.equals("3")){
                            VERSIONNAME = BDNames.VERSIONNAME1;

                        }

                        if(VERSION.equals("2")){
                            VERSIONNAME = BDNames.VERSIONNAME2;

                        }

                    }

                }
                else if(resultJSON.equals("2")){
                    vers= false;
                }


            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vers;
    }
    /**
     * Sends the credentials as query parameters of a GET. Returns true only when the reply is HTTP
     * 200 and estado is "1". A non-200 reply sets noConexion; estado "2", any other estado, and
     * exceptions all give false.
     */
    public  Boolean Login(String nomb,String pass,String ip,String puerto){
        Boolean logear = false;
        URL url = null;
        try {
            // usuario y clave codificados para que caracteres como & o # no alteren la consulta
            String dWser="http://"+ip+":"+puerto+"/ServiciosWeb/logearUsuario.php?nombre="+URLEncoder.encode(nomb, "UTF-8")+"&password="+URLEncoder.encode(pass, "UTF-8");
            url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // getResponseCode makes the actual request; a connection failure throws IOException,
            // which is caught below and gives false without setting noConexion.
            int respuesta = connection.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK){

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
                if (resultJSON.equals("1")){

                    JSONArray usuarioJSON = respuestaJSON.getJSONArray("usuario");

                    // Keeps the last NOMBRE; success does not depend on the array being non-empty,
                    // so an empty array still returns true with USUARIO unchanged.
                    for (int i=0; i < usuarioJSON.length(); i++){
                        USUARIO = usuarioJSON.getJSONObject(i).getString("NOMBRE");


                    }

                    logear= true;
                }
                else if(resultJSON.equals("2")){
                    logear= false;
                }

            }else {
                noConexion = true;
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return logear;
    }


    /**
     * startService on an already running service only delivers another start command, so calling
     * this on each creation is allowed.
     */
    private void iniciarSer(){
        Intent service = new Intent(this, NotificacionService.class);
        startService(service);
    }

    private void pararSer(){
        Intent service = new Intent(this, NotificacionService.class);
        stopService(service);
    }

    /**
     * Replaces the whole user file with the given text. MODE_PRIVATE restricts the file to this
     * app, and any error is only logged, which leaves the previous contents in place.
     */
    public void EscribirUsuario(String usuario){
        try
        {
            OutputStreamWriter fout=
                    new OutputStreamWriter(
                            openFileOutput("tlpfjfons.bnt", Context.MODE_PRIVATE));

            fout.write(usuario+"");
            fout.close();
        }
        catch (Exception ex)
        {
            Log.e("Ficheros", "Error al escribir la IP fichero a memoria interna");
        }
    }

    /**
     * Same as EscribirUsuario but for the password file, which RecuperarPass reads back.
     */
    public void EscribirPass(String pass){
        try
        {
            OutputStreamWriter fout=
                    new OutputStreamWriter(
                            openFileOutput("whdjdmnfons.bnt", Context.MODE_PRIVATE));

            fout.write(pass+"");
            fout.close();
        }
        catch (Exception ex)
        {
            Log.e("Ficheros", "Error al escribir el PUERTO fichero a memoria interna");
        }
    }

    /**
     * Writes both values only when neither is empty and reports whether it wrote them; it stores
     * the values as given, without encriptar.
     */
    public Boolean GuardarDatos(String usuario, String pass){
        Boolean b =false;

        if(!usuario.isEmpty()&&!pass.isEmpty()){
            EscribirUsuario(usuario);
            EscribirPass(pass);
            b=true;
        }
        return b;
    }

    /**
     * Returns the first line of the user file, or "" when the file is missing or cannot be read;
     * RecuperarPass does the same for the password file.
     */
    public String RecuperarUser(){
        String puerto="";
        try
        {
            BufferedReader fin =
                    new BufferedReader(
                            new InputStreamReader(
                                    openFileInput("tlpfjfons.bnt")));

            puerto = fin.readLine();
            fin.close();
        }
        catch (Exception ex)
        {
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
            puerto = "";
        }
        return puerto;
    }

    public String RecuperarPass(){
        String ip="";
        try
        {
            BufferedReader fin =
                    new BufferedReader(
                            new InputStreamReader(
                                    openFileInput("whdjdmnfons.bnt")));

            ip = fin.readLine();
            fin.close();
        }
        catch (Exception ex)
        {
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
            ip="";
        }
        return ip;
    }

    // indica si el servicio web responde en la ip y puerto dados
    public Boolean EsWebS2(String ip, String puerto){
        boolean r = false;
        try {
            URL url = new URL("http://"+ip+":"+puerto+"/ServiciosWeb/obtener_version.php");
            comprobarConexion(url);
            // Reached only when comprobarConexion did not throw, so any exception, including a
            // timeout or an HTTP error status, gives false.
            r = true;
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Opens a GET with a 3.5-second connect timeout and a 10-second read timeout. getInputStream
     * throws IOException on HTTP error codes of 400 and above, which makes EsWebS2 report the
     * server as unavailable.
     */
    public void comprobarConexion(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(3500);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        Log.d("Respuesta conexion", conn.getInputStream().toString());
        // Closing the stream before disconnect releases the connection; the response body is never
        // read.
        conn.getInputStream().close();
        conn.disconnect();
    }

    public class ObtenerWebService2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String s = params[0];
            if (params[1].equals("1")) {
            }
            return null;
        }

        @Override
        protected void onCancelled(String s) {
        }

        @Override
        protected void onPostExecute(String s) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
