/*
 * Shows in a table the movements of one day, fetched as JSON over HTTP from the host and port
 * passed in the intent. The calendar field fech holds the day on display, and the back and forward
 * buttons and the date picker each move it before asking for a new load. EjecutarObtenerOrden runs
 * ObtenerVentas on a worker thread, which fills local lists and then swaps them into the five
 * fields under the activity lock. It then hands control to TablaVentas on the UI thread, which
 * rebuilds the table from those same fields.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Muestra en una tabla los movimientos de la fecha seleccionada*/
public class MovimientosActivity extends AppCompatActivity implements View.OnClickListener{
    Button bretroceder,badelantar,bcalendario;
    EditText editFecha;
    Bundle bundle;
    String IP,PUERTO,USUARIO2,TITULO,LINK;
    Calendar fech;
    int tamañoPant;
    /**
     * Only used in onCreate to build the first text of editFecha; Calendar.MONTH is zero-based,
     * which is why mes is shifted by one there.
     */
    int año=0,dia=0,mes=0;
    String fechaCom="";

    /**
     * Parallel lists: index x in each of the five describes the same movement, and they are
     * replaced as a set by ObtenerVentas.
     */
    ArrayList<String> CODIGO=new ArrayList<String>();
    ArrayList<String> FECHAHORA=new ArrayList<String>();
    ArrayList<String>MOTIVO=new ArrayList<String>();
    ArrayList<String> USUARIO=new ArrayList<String>();
    ArrayList<String> IMPORTE=new ArrayList<String>();
    public void onClick(View v) {
        // The back and forward buttons set editFecha from the string returned after the load has
        // already been started.
        if(v.getId()==R.id.bFechaMovimientos){
            showDatePickerDialog();
        }else if(v.getId()==R.id.bretrocederMovimientos){
            editFecha.setText(RestarFecha());
        }else if(v.getId()==R.id.bAvanzarMovimientos){
            editFecha.setText(SumarFecha());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Boton
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.volver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels is handed to TablaMovimientos when the table is built.
        tamañoPant=dm.widthPixels;
        /* obtenemos bundle*/
        bundle=this.getIntent().getExtras();
        // Server address, port, title and the path appended to the base URL all come from the
        // launching activity's extras.
        IP = bundle.getString("ip");
        PUERTO=bundle.getString("puerto");
        USUARIO2=bundle.getString("usuario");
        TITULO=bundle.getString("titulo");
        LINK=bundle.getString("link");
        setTitle(TITULO);
        //se obtiene  la fecha actual.
        fech=Calendar.getInstance();
        año=fech.get(Calendar.YEAR);mes=fech.get(Calendar.MONTH);dia=fech.get(Calendar.DAY_OF_MONTH);
        // For example, month index 2 and day 5 produce the suffix "-03-05".
        fechaCom=""+año+"-"+twoDigits(mes+1)+"-"+twoDigits(dia);
        /** Enlazar componentes a la clase principal */
        bcalendario=(Button)findViewById(R.id.bFechaMovimientos);
        bretroceder=(Button)findViewById(R.id.bretrocederMovimientos);
        badelantar=(Button)findViewById(R.id.bAvanzarMovimientos);
        //asignacion / inicializacion de listener
        badelantar.setOnClickListener(this);bretroceder.setOnClickListener(this);bcalendario.setOnClickListener(this);
        editFecha=(EditText)findViewById(R.id.editFechaMovimientos);
        editFecha.setText(fechaCom);
        //se cargan los movimientos de la fecha actual
        EjecutarObtenerOrden(ObtenerFecha());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                b=true;
                break;
            default:
                b=super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }
    /** Avanza un dia, carga sus movimientos y devuelve la nueva fecha */
    public String SumarFecha(){
        // Calendar.add carries over month and year, so one day after the last day of December
        // becomes January 1 of the next year.
        fech.add(Calendar.DATE, 1);
        Date c=fech.getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        // The same formatted string is used for the request and for the text shown, so both always
        // agree.
        EjecutarObtenerOrden(dateformat.format(c));
        return dateformat.format(c);
    }
    public String RestarFecha(){
        fech.add(Calendar.DATE, -1);
        Date c=fech.getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        EjecutarObtenerOrden(dateformat.format(c));
        return dateformat.format(c);
    }
    public String ObtenerFecha(){
        Date c = new Date();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        return dateformat.format(c);
    }
    private void showDatePickerDialog() {
        // The listener keeps fech in step with the picked day, so later back and forward presses
        // step from that day.
        MovimientosActivity.DatePickerFragment newFragment = MovimientosActivity.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Picker months are zero-based: month 0 and day 7 give "-01-07", matching the
                // yyyy-MM-dd format used elsewhere.
                String selectedDate = year + "-" + twoDigits(month + 1) + "-" + twoDigits(day);
                fech.set(Calendar.DAY_OF_MONTH,day);fech.set(Calendar.MONTH,month);fech.set(Calendar.YEAR,year);
                editFecha.setText(selectedDate);
                /*se cargan los movimientos de la fecha escogida*/
                EjecutarObtenerOrden(selectedDate);
            }
        });
        newFragment.show(getFragmentManager(), "datePicker");
    }
    /**
     * Pads one-digit values with a leading zero: 7 becomes "07", 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }
    public void ObtenerVentas(String fecha) {
        // cada carga llena sus propias listas y las publica juntas al final, porque otra carga
        // puede estar en curso mientras la tabla se dibuja
        ArrayList<String> CODIGO=new ArrayList<String>();
        ArrayList<String> FECHAHORA=new ArrayList<String>();
        ArrayList<String> MOTIVO=new ArrayList<String>();
        ArrayList<String> USUARIO=new ArrayList<String>();
        ArrayList<String> IMPORTE=new ArrayList<String>();
        // The date goes straight after LINK with only spaces encoded as %20, so LINK must already
        // hold whatever precedes the date in the query.
        String dWser = "http://"+IP+":"+PUERTO+"/ServiciosWeb/"+LINK+fecha.replaceAll(" ","%20");
        JSONObject respuestaJSON;
        try {
            URL url = new URL(dWser);
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            // Any status other than 200 skips parsing, so the empty lists are still published and
            // the table shows only its header.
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
                while ((line = reader.readLine()) != null) {result.append(line);// Paso toda la entrada al StringBuilder
                }
                reader.close();
                conexion.disconnect();

                respuestaJSON =  new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                String resultJSON = respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                // Only estado "1" fills the lists; "2" and any other value leave them empty.
                if (resultJSON.equals("1")) {
                    JSONArray clienteJSON = respuestaJSON.getJSONArray("mov");

                    for(int i = 0;i<clienteJSON.length();i++){
                        // Each field is read with getString, so a missing key throws JSONException
                        // and stops the loop at that row.
                        CODIGO.add(clienteJSON.getJSONObject(i).getString("CODIGO"));
                        FECHAHORA.add(clienteJSON.getJSONObject(i).getString("FECHAHORA"));
                        // The server's CONCEPTO field is stored in the MOTIVO list.
                        MOTIVO.add(clienteJSON.getJSONObject(i).getString("CONCEPTO"));
                        USUARIO.add(clienteJSON.getJSONObject(i).getString("USUARIO"));
                        // A non-numeric IMPORTE throws NumberFormatException from BigDecimal; it
                        // is caught below and the rows read so far are still published.
                        IMPORTE.add(LimitarDecimales(clienteJSON.getJSONObject(i).getString("IMPORTE")));

                } }if (resultJSON.equals("2")) {
                    System.err.println("No hay productos");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // TablaVentas is synchronized on the same instance, so it never reads a mix of old and new
        // lists.
        synchronized (this) {
            this.CODIGO=CODIGO;this.FECHAHORA=FECHAHORA;this.MOTIVO=MOTIVO;this.USUARIO=USUARIO;this.IMPORTE=IMPORTE;
        }
    }
   // @return el valor en String a partir de una cadena limitada sus decimales
    public String LimitarDecimales(String cantidad){
        // Rounds to two decimals with HALF_UP: "12.345" gives 12.35, "7" gives 7.00, "-1.005"
        // gives -1.01.
        BigDecimal canti=new BigDecimal(cantidad).setScale(2,  RoundingMode.HALF_UP);
        return ""+canti;
    }
    /** Obtiene los movimientos de la fecha en un hilo aparte
     *  y despues actualiza la tabla en el hilo de la interfaz
     * */
    public void EjecutarObtenerOrden(final String fecha) {
        // Each call starts its own thread, so several loads may run at once and the last one to
        // publish decides what the next redraw shows.
        Thread thre = new Thread() {
            public void run()  {
                ObtenerVentas(fecha);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TablaVentas();
                    }
                });
            }
        };
        thre.start();
    }
    public synchronized void TablaVentas(){
        // A new TablaMovimientos is created on every redraw from the same TableLayout view, the
        // activity and the screen width.
        TablaMovimientos tabla=new TablaMovimientos(this,(TableLayout)findViewById(R.id.tablaMovimientos),this,tamañoPant);
        tabla.EditarTabla();
        tabla.agregarCabecera(R.array.cabecera_tabla_movimientos);
        // IMPORTE es la ultima lista que se llena: una fila cortada por un dato erroneo no se muestra
        for (int x=0;x<IMPORTE.size();x++){
            // Values go into each row in the order code, date-time, concept, user, amount.
            ArrayList<String> elementos=new ArrayList<String>();
            elementos.add(CODIGO.get(x));elementos.add(FECHAHORA.get(x));elementos.add(MOTIVO.get(x));elementos.add(USUARIO.get(x));elementos.add(IMPORTE.get(x));
            tabla.agregarFilaTabla(elementos);
        }
    }
    //Clases auxiliar para obtener fecgas
    public static class DatePickerFragment extends DialogFragment {
        private DatePickerDialog.OnDateSetListener listener;
        /**
         * The listener is passed through this factory and kept in a plain field rather than in
         * fragment arguments.
         */
        public static MovimientosActivity.DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
            MovimientosActivity.DatePickerFragment fragment = new MovimientosActivity.DatePickerFragment();
            fragment.setListener(listener);
            return fragment;
        }
        public void setListener(DatePickerDialog.OnDateSetListener listener)
        {this.listener = listener;
        }
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The dialog always opens on the device's current date, not on the date held in fech.
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }
}
