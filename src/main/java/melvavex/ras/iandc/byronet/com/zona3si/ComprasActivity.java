/*
 * Shows one day's purchases in a table, fetched as JSON from an HTTP service whose host and port
 * come from the launching intent's extras. The Calendar field fech holds the day being shown. The
 * back and forward buttons and the date picker move it, and each change starts a background thread
 * that fetches that day's purchases into fresh lists and publishes them under the activity's lock.
 * The table is then rebuilt on the UI thread. At creation the activity loads today's purchases.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComprasActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * IP and PUERTO come from the intent extras and are used to build the service URL in
     * ObtenerVentas.
     */
    String IP,PUERTO,USUARIO2;
    Bundle bundle;
    /**
     * These are set from today's date at creation; mes is zero-based, like Calendar.MONTH.
     */
    int año = 0, dia = 0, mes = 0;
    EditText editFecha;
    String fechaCom = "";
    Button bcalendario, bretroceder, badelantar;
    /**
     * This is the day currently shown; SumarFecha, RestarFecha and the picker all change this same
     * instance, so each step is relative to the last day shown.
     */
    Calendar fech;
    /**
     * Screen width in pixels, handed to the table helper on every rebuild.
     */
    int tamañoPant;
    //Vectores
    ArrayList<String> CODIGO = new ArrayList<String>();
    /**
     * These are parallel lists: index x in all six describes one purchase. ObtenerVentas replaces
     * them wholesale rather than appending.
     */
    ArrayList<String> FECHAHORA = new ArrayList<String>();
    ArrayList<String> PROVEDOR = new ArrayList<String>();
    ArrayList<String> NOTA = new ArrayList<String>();
    ArrayList<String> TOTAL = new ArrayList<String>();
    ArrayList<String> ESTADO = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Portrait is locked, so rotating the device does not change the orientation of this
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras);
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.volver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tamañoPant = dm.widthPixels;

        // The launching intent must carry extras; without them bundle is null and the next line
        // throws.
        bundle = this.getIntent().getExtras();
        IP = bundle.getString("ip");
        PUERTO = bundle.getString("puerto");
        USUARIO2 = bundle.getString("usuario");

        //Establecer Titulo
        this.setTitle("COMPRAS");

        //Formato Año-Mes-Dia
        fech = Calendar.getInstance();
        año = fech.get(Calendar.YEAR);
        mes = fech.get(Calendar.MONTH);
        dia = fech.get(Calendar.DAY_OF_MONTH);

        // Month and day are zero-padded, so month index 0 with day 5 gives the suffix "-01-05",
        // the same shape SimpleDateFormat("yyyy-MM-dd") produces.
        fechaCom = año + "-" + twoDigits(mes + 1)+ "-" + twoDigits(dia);
        //Declarando Objetos
        bcalendario = (Button) findViewById(R.id.bFechaCompras);
        bretroceder = (Button) findViewById(R.id.bretrocederCompras);
        badelantar = (Button) findViewById(R.id.bAvanzarCompras);
        badelantar.setOnClickListener(this);
        bretroceder.setOnClickListener(this);
        bcalendario.setOnClickListener(this);
        editFecha = (EditText) findViewById(R.id.editFechaCompras);
        editFecha.setText(fechaCom);
        // The first fetch uses ObtenerFecha, which formats the clock's current time rather than
        // fech; both are today at this point.
        EjecutarObtenerOrden(ObtenerFecha());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val=false;
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                val=true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()== R.id.bFechaCompras)
            showDatePickerDialog();
        else if (v.getId() == R.id.bretrocederCompras){
            // RestarFecha already moves fech and starts the fetch; its return value only updates
            // the text field.
            editFecha.setText(RestarFecha());}
        else if (v.getId() == R.id.bAvanzarCompras){
            editFecha.setText(SumarFecha());}
    }

    public String SumarFecha(){
        // Calendar.add carries over month and year, so stepping forward from the last day of a
        // month lands on the first day of the next.
        fech.add(Calendar.DAY_OF_MONTH, 1);
        Date date = fech.getTime();
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date is formatted twice with the same result; one copy goes to the fetch and one is
        // returned for the field.
        EjecutarObtenerOrden(outputFormat.format(date));
        return outputFormat.format(date);
    }
    public String RestarFecha(){
        fech.add(Calendar.DAY_OF_MONTH, -1); //resta días
        Date date = fech.getTime();
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        EjecutarObtenerOrden(outputFormat.format(date));
        return outputFormat.format(date);
    }
    public String ObtenerFecha(){
        // This reads the current time and does not look at fech.
        Date date = new Date();
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        return outputFormat.format(date);
    }
    private void showDatePickerDialog() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dia) {
                // +1 porque enero empieza desde 0
                String selectedDate = year + "-" + twoDigits(month + 1)
                        + "-" + twoDigits(dia);
                // Updating fech here makes later back and forward steps start from the picked day,
                // not from the previous one.
                fech.set(Calendar.DAY_OF_MONTH, dia);
                fech.set(Calendar.MONTH, month);
                fech.set(Calendar.YEAR, year);
                editFecha.setText(selectedDate);
                EjecutarObtenerOrden(selectedDate);
            }
        });
        // The dialog is shown through the platform fragment manager under the tag "datePicker".
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private String twoDigits(int n) {
        // A single digit gets a leading zero, for example 5 becomes "05", while 12 stays "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }
    /**
     * This runs on the background thread inside ObtenerVentas, where its NumberFormatException is
     * caught.
     */
    public String LimitarDecimales(String cantidad){
        BigDecimal canti = new BigDecimal(cantidad).setScale(2,RoundingMode.HALF_UP);
        return ""+canti;
    }
    public  void ObtenerVentas(String fecha){
        // Fills lists of its own and publishes them together at the end, so a table being drawn,
        // or another fetch still running, never sees lists from two fetches.
        ArrayList<String> CODIGO = new ArrayList<String>();
        ArrayList<String> FECHAHORA = new ArrayList<String>();
        ArrayList<String> PROVEDOR = new ArrayList<String>();
        ArrayList<String> NOTA = new ArrayList<String>();
        ArrayList<String> TOTAL = new ArrayList<String>();
        ArrayList<String> ESTADO = new ArrayList<String>();
        // Only spaces are escaped; the date built by the callers is yyyy-MM-dd, so it contains
        // none.
        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_compras.php?fechahora="+fecha.replaceAll(" ","%20");
        URL url = null;
        try {
            url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request; for any status other than 200 the lists stay
            // empty and an empty table is published.
            int respuesta = connection.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader
                // El siguiente proceso lo hago porque el JSONOOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.
                String line = "";
                while ((line = reader.readLine()) != null) {
                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();
                // Lines are joined without separators, and the body must parse as a single JSON
                // object.
                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a objeto
                //Accedemos al vector de resultados
                String resultJSON = respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                // "1" means the "compra" array is present; every entry needs all six fields or
                // getString throws and the loop stops, leaving the last lists one entry shorter.
                if (resultJSON.equals("1")) {      // hay un producto o más
                    JSONArray clienteJSON = respuestaJSON.getJSONArray("compra");
                    for(int i=0;i<clienteJSON.length();i++){
                        CODIGO.add(clienteJSON.getJSONObject(i).getString("CODIGO"));
                        FECHAHORA.add(clienteJSON.getJSONObject(i).getString("FECHAHORA"));
                        PROVEDOR.add(clienteJSON.getJSONObject(i).getString("PROVEEDOR"));
                        NOTA.add(clienteJSON.getJSONObject(i).getString("DETALLE"));
                        // Totals are rounded half-up to two places, e.g. "12.345" becomes "12.35"
                        // and "7" becomes "7.00"; a non-numeric total throws
                        // NumberFormatException, which also stops the loop.
                        TOTAL.add(LimitarDecimales(clienteJSON.getJSONObject(i).getString("TOTAL")));
                        ESTADO.add(clienteJSON.getJSONObject(i).getString("ESTADO"));
                    }
                }
                // "2" means there are no purchases for that day; any value other than "1" leaves
                // the lists empty.
                if (resultJSON.equals("2")) {   // error No hay productos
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
        // This locks the same monitor as the synchronized TablaVentas, so the table never reads a
        // mix of old and new lists.
        synchronized (this) {
            this.CODIGO = CODIGO;
            this.FECHAHORA = FECHAHORA;
            this.PROVEDOR = PROVEDOR;
            this.NOTA = NOTA;
            this.TOTAL = TOTAL;
            this.ESTADO = ESTADO;
        }
    }

    /**
     * Each call starts its own thread; when calls overlap, the table ends up showing whichever
     * fetch published last.
     */
    public void EjecutarObtenerOrden(final String fecha){

        Thread thre = new Thread(){
            public void run(){
                ObtenerVentas(fecha);
                // Views may only be changed on the UI thread, so the table rebuild is posted there
                // after the fetch returns.
                runOnUiThread(new Runnable() {
                    public void run() {
                        TablaVentas();
                    }
                });
            }
        };
        thre.start();
    }

    /**
     * Reads the lists that ObtenerVentas published; ESTADO, the last one filled, sets the row
     * count, so a purchase cut short by a bad field is left out.
     */
    public synchronized void TablaVentas(){
        // A new helper is created for each rebuild, working on the same TableLayout and using the
        // stored screen width.
        TablaVentas tabla = new TablaVentas(this, (TableLayout)findViewById(R.id.tablaCompras),this,tamañoPant);
        tabla.EditarTabla();
        tabla.agregarCabecera(R.array.cabecera_tabla_compras);
        for (int x=0;x<ESTADO.size();x++){
            String nota="";
            // When DETALLE is JSON null, getString returns the text "null", so that case is shown
            // as four spaces.
            if(NOTA.get(x).equals("null")){
                nota="    ";
            }else{
                nota=NOTA.get(x);
            }
            ArrayList<String> elementos = new ArrayList<String>();
            // Columns are added as code, supplier, date-time, note, total and state; supplier
            // comes before date-time, unlike the order of the fields.
            elementos.add(CODIGO.get(x));
            elementos.add(PROVEDOR.get(x));
            elementos.add(FECHAHORA.get(x));
            // Newlines in the note are replaced with spaces so each purchase stays on a single
            // line of text.
            elementos.add(nota.replaceAll("\n"," "));
            elementos.add(TOTAL.get(x));
            elementos.add(ESTADO.get(x));
            tabla.agregarFilaTabla(elementos);
        }
    }
    /**
     * Clase interna para generar el datepicker
     */
    public static class DatePickerFragment extends DialogFragment {
        /**
         * The callback that receives the picked date; it is set only through newInstance or
         * setListener.
         */
        private DatePickerDialog.OnDateSetListener listener;

        /**
         * Creates the fragment and attaches the callback in one step, ready for show.
         */
        public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
            DatePickerFragment fragment = new DatePickerFragment();
            fragment.setListener(listener);
            return fragment;
        }

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Usar la fecha actual como el fecha inicial del date picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Crear una nueva instancia de DatePickerDialog y devolverla
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }
}
