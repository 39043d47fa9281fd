package melvavex.ras.iandc.byronet.com.zona3si;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/* Clase principal, en esta seleccinas la IP y el puerto, tambien puedes averiguar si ya has
establecido una conexion  mediante EstadoConexion(String ip, String puerto)
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    //Declaracion de componentes
    EditText IP,PUERTO;
    Button bIniciar;
    Boolean dt=false;
    int MY_PERMISSIONS_REQUEST_CAMERA=1;
    Encriptar encriptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate so the first layout is already built in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /** Permite operaciones de red en el hilo principal */
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // onClick calls Conectar on the UI thread, and Conectar makes HTTP requests. Without this
        // policy those requests would throw NetworkOnMainThreadException.
        StrictMode.setThreadPolicy(policy);
        //Enlazacion de componentes
        bIniciar=(Button)findViewById(R.id.boton1);
        IP=(EditText)findViewById(R.id.editIp);
        PUERTO=(EditText)findViewById(R.id.editPuerto);
        bIniciar.setOnClickListener(this);
        //ocultacion de componentes que no se usaran
        bIniciar.setVisibility(Button.INVISIBLE);IP.setVisibility(EditText.INVISIBLE);PUERTO.setVisibility(EditText.INVISIBLE);
        //Instanciamos para la encriptacion y desencriptacion
        encriptar=new Encriptar();
        //comprobacion de datos IP y PUERTO, en un hilo aparte para no detener la pantalla
        if(ExistenDatos()){
            // Conectar always ends by starting another activity and finishing this one, so this
            // hidden screen only appears while the check runs.
            new Thread() {
                @Override
                public void run() {
                    Conectar();
                }
            }.start();
        }else{
            // Inicio el activity secundario
            Intent intent = new Intent(getApplicationContext(), IniciarQrActivity.class);
            startActivity(intent);
            // This screen is finished so Back does not return to it.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==(findViewById(R.id.boton1)).getId()){
           // Comprobar conexion con los datos introducidos por el usuario
            if(GuardarDatos()){
                Conectar();
            }
        }
    }

    /**
     * Tries each stored host in order. The first one that answers opens LoginActivity with that
     * host and the port. If every host fails, the QR screen opens. If the host string has no
     * tokens, neither activity is started.
     */
    public void Conectar(){
        Boolean ban=false;
        //Arreglo en donde se guararán las direcciones IP
        ArrayList<String> hosts= new ArrayList<>();
        //Desencriptamos la ip
        String host =encriptar.DesencriptarPBE(RecuperarIp(),"PBE_PASSWORD_PLACEHOLDER");
        StringTokenizer st = new StringTokenizer(host);
        String puerto=encriptar.DesencriptarPBE(RecuperarPuerto(),"PBE_PASSWORD_PLACEHOLDER");
        //Guardamos las direcciones IP en el arreglo.
        while (st.hasMoreTokens()) {
            hosts.add(st.nextToken());
        }
        // Se intenta conectar con cada IP que tenemos guardada
        for(int i=0;i<hosts.size();i++){
            String ip=hosts.get(i);
            // Only reachability is checked here. The "estado" field of the reply is not read.
            if(!EstadoConexion(ip,puerto)){
                ban=true;
            }else {
                // Resetting the flag skips the QR fallback after the loop.
                ban=false;
                // Inicio el activity secundario
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                //enviamos algunos datos como son la ip y el puerto
                intent.putExtra("ip", ip);
                intent.putExtra("puerto", puerto);
                startActivity(intent);
                finish();
                break;
            }
        }
        if(ban){
            Intent intent = new Intent(getApplicationContext(), IniciarQrActivity.class);
            startActivity(intent);
            finish();
        }
    }
//retorna si las variables IP y PUERTO tienen datos
    public Boolean ExistenDatos(){
        // A missing file reads back as an empty string, so a first run goes straight to the QR
        // screen.
        if(RecuperarIp().isEmpty()||RecuperarPuerto().isEmpty()){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Returns true only for HTTP 200 with a JSON "estado" equal to "1". Any other status, an
     * unparsable body or an I/O error gives false.
     */
    public Boolean ComprobarConexion(String ip,String puerto){
        Boolean co=false;
        String dWser = "http://"+ip+":"+puerto+"/ServiciosWeb/obtener_usuarios.php";
        // A non-numeric port throws NumberFormatException here, before any request. The catch
        // blocks below do not handle it.
        Integer.parseInt(puerto);
        try {
            URL url = new URL(dWser);
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            int respuesta = conexion.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(
                        conexion.getInputStream());  // preparo la cadena de entrada
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));  // la introduzco en un BufferedReader
                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                conexion.disconnect();

                // Creo un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                String resultJSON = respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                if (resultJSON.equals("1")) {
                    co=true;
                }else if(resultJSON.equals("2")){
                    co=false;
                }
            } else {
                co=false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException ew) {
            ew.printStackTrace();
        } catch (JSONException eq) {
            eq.printStackTrace();

        }
        return co;
    }
    //Metodos para escribir la IP y el PUERTO
    public void EscribirIp(String ip){
        try {
            // MODE_PRIVATE truncates the file, so each save replaces the previous value.
            OutputStreamWriter fout= new OutputStreamWriter(openFileOutput("zmxncbfons.bnt", Context.MODE_PRIVATE));
            fout.write(""+ip);
            fout.close();
        } catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir la IP fichero a memoria interna");
        }
    }
    public void EscribirPuerto(String puerto){
        try {
            OutputStreamWriter fout= new OutputStreamWriter(openFileOutput("qpwoeifons.bnt", Context.MODE_PRIVATE));
            fout.write(""+puerto);
            fout.close();
        } catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir el PUERTO fichero a memoria interna");
        }
    }
    //Guarda la IP y el PUERTO
    public Boolean GuardarDatos(){
        String ip=IP.getText().toString();
        String puerto=PUERTO.getText().toString();
        boolean b = false;
        if(ip.isEmpty()){
            Mensaje("Favor de agregar una IP");
        }else if(puerto.isEmpty()){
            Mensaje("Favor de agregar un PUERTO");
        }else if (!puerto.isEmpty()&&!ip.isEmpty()){
            // Both values are written before Conectar runs because Conectar reads them back from
            // these files, not from the fields.
            EscribirIp(ip);EscribirPuerto(puerto);
            b=true;
        }
        return b;
    }
    //Obtenemos el Puerto de la memoria interna
    public String RecuperarPuerto(){
        String puerto;
        try {
            BufferedReader fin =new BufferedReader(new InputStreamReader(openFileInput("qpwoeifons.bnt")));
            // Only the first line is read, so anything after a line break is ignored.
            puerto=fin.readLine();
            fin.close();
        } catch (Exception ex) {
            puerto = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return puerto;
    }
    //Obtenemos la IP de la memoria interna
    public String RecuperarIp(){
        String ip;
        try {
            BufferedReader fin =new BufferedReader(new InputStreamReader(openFileInput("zmxncbfons.bnt")));
            ip=fin.readLine();
            fin.close();
        } catch (Exception ex) {
            ip = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return ip;
    }
   //metodo mensaje para simplificar el uso de Toast
    public void Mensaje(String mensaje){
        Toast toast = Toast.makeText(this,""+mensaje, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Waits up to 3.5 s to connect and 10 s for data. getInputStream throws for a 4xx or 5xx
     * status, so error responses also count as a failed connection.
     */
    public void comprobarConexion(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(3500);
        conn.setRequestMethod("GET");
        // Indica si queremos enviar datos al servidor o no
        conn.setDoInput(true);
        // Empezamos la query
        conn.connect();
        // The stream object itself is logged, not the response body.
        Log.d("Respuesta conexion",conn.getInputStream().toString());
        conn.getInputStream().close();
        conn.disconnect();
    }

    /**
     * Establece el estado de la conexion
     * @param ip dirección ip
     * @param puerto el puerto de conexion
     * @return true si se logro establecer conexion o false en caso contrario
     * */
    public Boolean EstadoConexion(String ip,String puerto){
        // Any exception, including a malformed URL built from the ip or port, is reported as no
        // connection.
        boolean r=false;
        try {
            URL url = new URL("http://"+ip+":"+puerto+"/ServiciosWeb/obtener_usuarios.php");
            comprobarConexion(url);
            r=true;
        } catch (Exception e) {
            r=false;
        }
        return r;
    }
}
