/*
 * Scans a QR code with the camera, decrypts its text into a whitespace-separated list of server
 * addresses, and probes each address over HTTP on ports 81 to 85 until one answers, then opens
 * LoginActivity with the working address and port. A Timer posts a tick each second to a Handler
 * on the main thread, and after ten ticks with no non-empty QR read the activity finishes and
 * onDestroy opens SimpleScannerActivity instead. The detector callback, the timer and short-lived
 * reset threads share token, tokenanterior and banqr, which are volatile so each thread sees the
 * others' writes. The encrypted address list and port are saved to private files, and the port is
 * read back from its file before each probe.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class IniciarQrActivity extends AppCompatActivity {
    CameraSource cameraSource;
    SurfaceView cameraView;
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private ProgressDialog mProgress;
    /**
     * Latest decoded QR text, written on the detector thread.
     */
    volatile String token = "";
    /**
     * Last token that was processed; while it equals the new token the read is ignored, and a
     * helper thread clears it five seconds later.
     */
    volatile String tokenanterior = "";
    /**
     * Stays true until a non-empty QR text is read; the timer handler only times out while it is
     * true.
     */
    volatile boolean banqr = true;
    Encriptar encriptar;

    //DECLARACIONES PARA EL TIEMPO
    private static final long INTERVALO_ACTUALIZACION = 1000;
    /**
     * Runs its tasks on its own background thread; it is cancelled in onDestroy.
     */
    private Timer temporizador = new Timer();
    private double cronometro = 0.0;
    private Handler handler;
    /**
     * Counts handler ticks; reaching 10 while banqr is still true triggers the timeout.
     */
    int c = 0;
    /**
     * Set only by the timeout path, so onDestroy can tell a timeout from a normal finish.
     */
    boolean destruir = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iniciar_qr);
        //MANTIENE LA PANTALLA ENCENDIDA
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle("Escanea el código QR");
        mProgress = new ProgressDialog(getApplicationContext());

        cameraView = (SurfaceView) findViewById(R.id.camera_view2);
        encriptar = new Encriptar();
        // Created in onCreate, so handleMessage runs on the main thread even though the messages
        // come from the timer thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                c++;
                //Si no se ha leido ningun QR tras 10 ticks se cierra la actividad
                if (banqr && c == 10) {
                    destruir = true;
                    finish();
                }
            }
        };
        iniciarCronometro();
        //EMPIEZA CAPTURA QR
        initQR();
    }

    /**
     * If granted, starts MainActivity and finishes this one; if denied, just finishes. Other
     * request codes go to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        if(MY_PERMISSIONS_REQUEST_CAMERA==requestCode){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent inten = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(inten);
                finish();
            } else {
                finish();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //----------------------------------------------------->
    //Escribe la IP en un fichero en la memoria interna
    //----------------------------------------------------->
    public void EscribirIp(String ip) {
        try {
            //Abrimos el fichero 'zmxncbfons.bnt' en modo escritura
            OutputStreamWriter fout =new OutputStreamWriter(this.openFileOutput("zmxncbfons.bnt", Context.MODE_PRIVATE));
            //Escribimos la IP en el fichero
            fout.write(ip + "");
            fout.close();
        }
        catch (Exception ex) {Log.e("Ficheros", "Error al escribir la IP fichero a memoria interna");}
    }
    //----------------------------------------------------->
    //Escribe el puerto en un fichero en la memoria interna
    //----------------------------------------------------->
    public void EscribirPuerto(String puerto) {
        try {
            //Abrimos el fichero 'qpwoeifons.bnt' en modo escritura
            OutputStreamWriter fout =new OutputStreamWriter(this.openFileOutput("qpwoeifons.bnt", Context.MODE_PRIVATE));
            //Escribimos el puerto en el fichero
            fout.write(puerto + "");
            fout.close();
        }
        catch (Exception ex) {Log.e("Ficheros", "Error al escribir el PUERTO fichero a memoria interna");}
    }
    //------------------------------------------------------------------------------------------------------------------>
    //Valida si los datos de direccion IP y puerto del servidor fueron obligatorios para guardarlos en memoria del celular
    //------------------------------------------------------------------------------------------------------------------>
    public Boolean GuardarDatos(String ip, String puerto){
        Boolean bandera = false;
        if(!puerto.isEmpty() && !ip.isEmpty()){
            EscribirIp(ip);
            EscribirPuerto(puerto);
            bandera = true;
        }else {bandera = false;}
        return bandera;
    }
    //-----------------------------------------------------
    //Recuperar el puerto de un fichero en memoria interna
    //-----------------------------------------------------
    public String RecuperarPuerto() {
        String puerto = "";
        try {
            //Abrimos el fichero 'qpwoeifons.bnt' en modo lectura
            BufferedReader fin =new BufferedReader(new InputStreamReader(this.openFileInput("qpwoeifons.bnt")));
            //Leemos el puerto
            puerto = fin.readLine();
            fin.close();
        }
        catch (Exception ex) {
            puerto = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return puerto;
    }
    //-----------------------------------------------------
    //Recuperar la IP de un fichero en memoria interna
    //-----------------------------------------------------
    public String RecuperarIp() {
        String ip = "";
        try {
            //Abrimos el fichero 'zmxncbfons.bnt' en modo lectura
            BufferedReader fin =new BufferedReader(new InputStreamReader(this.openFileInput("zmxncbfons.bnt")));
            //Leemos la IP
            ip = fin.readLine();
            fin.close();
        }
        catch (Exception ex) {
            ip = "";
            Log.e("Ficheros", "Error al leer fichero desde memoria interna");
        }
        return ip;
    }
    //---> METODO PARA INICIAR CAPTURA DE LECTURA QR
    public void initQR() {
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        cameraSource = new CameraSource.Builder(this,barcodeDetector).setRequestedPreviewSize(1600, 1024).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if(ActivityCompat.checkSelfPermission(IniciarQrActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {

                        }
                        IniciarQrActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                }
                else{
                    try {
                        cameraSource.start(cameraView.getHolder());
                    } catch (IOException e) {
                        Log.e("CAMERA SOURCE", e.getMessage());
                    }

                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview with the surface; the camera source itself is released in
                // onDestroy.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                if (barcodes.size() > 0) {
                    // Only the first detected barcode is used when several are in view.
                    token = barcodes.valueAt(0).displayValue.toString();


                    // Any non-empty read cancels the timeout, even if it later fails to decrypt.
                    if(!token.isEmpty()){
                        banqr = false;
                    }
                    //Si el token es diferente al token anterior se ejecutara el método
                    if(!token.equals(tokenanterior)) {
                        tokenanterior = token;
                        Log.i("token", token);
                        System.err.println("CODIGO TOKEN: "+ token);

                        //En este momento se realizara la desencriptación de la ip del servidor
                        if (!encriptar.DesencriptarPBE(token, "PBE_PASSWORD_PLACEHOLDER").isEmpty()) {

                            //aqui se validara ip toda la logica para realizar petición
                            EstablecerConexion(encriptar.DesencriptarPBE(token, "PBE_PASSWORD_PLACEHOLDER"));
                        }
                        //---> ACA SE GENERA UNA FUNCION PARA LIMPIAR EL TOKEN ANTERIOR PARA PODER LEER EL MISMO CODIGO
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (this) {
                                        wait(5000);
                                        tokenanterior="";
                                    }
                                }
                                catch (InterruptedException ex) {
                                    Log.e("Error","Waiting didnt work!!");
                                    ex.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }
        });

    }
    //--> REALIZA UNA PETICION GET PARA COMPROBAR QUE EL SERVIDOR RESPONDE
    public void comprobarConexion(URL url) throws IOException {
        HttpURLConnection urlConn;
        urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setReadTimeout(10000); //milliseconds
        urlConn.setConnectTimeout(3500); //milliseconds
        urlConn.setRequestMethod("GET");
        urlConn.setDoInput(true);

        urlConn.connect();

        InputStream in = urlConn.getInputStream();

        Log.d("Respuesta conexion", in.toString());
        in.close();
        urlConn.disconnect();
    }

    public Boolean EstadoConexion(String ip, String puerto){
        Boolean respuesta = false;
        try{
            URL url = new URL("http://"+ip+":"+puerto+"/ServiciosWeb/obtener_usuarios.php");

            comprobarConexion(url);

            respuesta = true;
        }catch (Exception ex){
            respuesta = false;
        }
        return respuesta;
    }
    public void EstablecerConexion(String contenido){
        Boolean conectado = false;

        ArrayList<String> ips = new ArrayList<String>();
        int puerto=81;
        StringTokenizer st = new StringTokenizer(contenido);
        boolean bandera = true;

        while(st.hasMoreTokens()){
            ips.add(st.nextToken());
        }

        //Prueba cada IP con los puertos 81 a 85 hasta que alguna responda o se acaben los puertos
        while(bandera){
            Boolean ban = ips.isEmpty();
            // Each round saves the encrypted full address list and the current port, then reads
            // the port back from its file for the probes.
            if(GuardarDatos(encriptar.EncriptarPBE("PBE_PASSWORD_PLACEHOLDER",contenido),encriptar.EncriptarPBE("PBE_PASSWORD_PLACEHOLDER",puerto+""))){


                // Tries the addresses in list order; the first one that answers is passed to
                // LoginActivity, together with the port, and ends both loops.
                for(int i=0; i<ips.size();i++){
                    if(EstadoConexion(ips.get(i),encriptar.DesencriptarPBE(RecuperarPuerto(),"PBE_PASSWORD_PLACEHOLDER"))){

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra("ip", ips.get(i));
                        intent.putExtra("puerto", encriptar.DesencriptarPBE(RecuperarPuerto(),"PBE_PASSWORD_PLACEHOLDER"));

                        startActivity(intent);
                        bandera = false;
                        finish();
                        break;
                    }else{
                        ban = true;
                    }
                }
                // ban is true when the list is empty or any probe failed. For example, if every
                // address fails at 81 to 85, puerto reaches 86 and the loop stops after five
                // rounds.
                if (ban){
                    puerto++;
                    if(puerto == 86){

                        bandera = false;
                    }
                }
            }
        }
    }

    //Este método se encarga de establecer un detector de tiempo/
    private void iniciarCronometro() {
        // Fires at once and then every 1000 ms on the timer thread; it only adds 0.01 to
        // cronometro and forwards a tick to the handler.
        temporizador.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //Inicia el cronómetro
                cronometro += 0.01;
                handler.sendEmptyMessage(0);
            }
            //Establece un temporizador para que se actualice cada 1000 milisegundos
        }, 0, INTERVALO_ACTUALIZACION);
    }
    @Override
    protected void onDestroy() {
        // Only a timeout opens SimpleScannerActivity; login and permission exits skip it.
        if (destruir){
            Intent intent = new Intent(this, SimpleScannerActivity.class);
            startActivity(intent);
        }
        // Cancelling stops further ticks, so the handler cannot call finish again after
        // destruction.
        temporizador.cancel();
        cameraSource.release();
        super.onDestroy();
    }
}
