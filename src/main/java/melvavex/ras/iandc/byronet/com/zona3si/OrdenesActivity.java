/*
 * Loads the orders of one day from a web service and shows them in a table, letting the user
 * change the day with a date picker or step buttons. onCreate reads the server address and user
 * from the launching intent and loads today's orders. Each load runs ObtenerObdernes on a worker
 * thread, then on the UI thread derives FECHA and calls EjecutarOrdenDia. EjecutarOrdenDia fetches
 * one day-order number per order on another thread before TablaOrdenes draws the rows. Results
 * live in parallel lists indexed by row, replaced as a whole under the activity's lock so that an
 * older load cannot draw over a newer one.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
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

public class OrdenesActivity extends AppCompatActivity implements  View.OnClickListener {
    /**
     * Server host and port from the intent extras; every service URL is built from them, and they
     * are passed on, with the user, to the order screen.
     */
    String IP,PUERTO;
    String USUARIO2;
    Bundle bundle;
    /**
     * Selected day. The step buttons add to or subtract from it and the date picker overwrites it,
     * so stepping continues from the last picked or stepped day.
     */
    Calendar fech;
    Button bcalendario,bretroceder,badelantar;
    EditText editFecha;
    /**
     * Screen width in pixels for the table, plus the parts of today's date, which are only read in
     * onCreate to build fechaCom.
     */
    int tamañoPant,año=0,dia=0,mes=0;
    String fechaCom ="";
    /**
     * Parallel lists for the loaded orders: index x in each list describes the same order, in the
     * order the service returned them. ObtenerObdernes replaces all of them at once; ORDENDIA is
     * published empty and only filled later by EjecutarOrdenDia.
     */
    ArrayList<String> CODIGO=new ArrayList<String>();
    ArrayList<String> ORDENDIA=new ArrayList<String>();
    ArrayList<String> MESA=new ArrayList<String>();
    ArrayList<String> NOMBRE=new ArrayList<String>();
    ArrayList<String> USUARIO=new ArrayList<String>();
    ArrayList<String> FECHAHORA=new ArrayList<String>();
    ArrayList<String> TIPO=new ArrayList<String>();
    ArrayList<String> ESTADO=new ArrayList<String>();
    /**
     * Date part of each FECHAHORA entry, with the same length and order as CODIGO; it supplies the
     * day for each per-order day-number query.
     */
    ArrayList<String> FECHA=new ArrayList<String>();
    /**
     * The step buttons both update the text field and start a new load, since RestarFecha and
     * SumarFecha call EjecutarObtenerOrden before returning the text.
     */
    public void onClick(View v)
    {
        if(v.getId()==R.id.bFechaOrdenes) {
            showDatePickerDialog();
        }
        else if(v.getId()==R.id.bretrocederOrdenes){
            editFecha.setText(RestarFecha());
        }
        else if(v.getId()==R.id.bAvanzarOrdenes){
            editFecha.setText(SumarFecha());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordenes);
        /**mantiene la pantalla activa**/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.volver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /**Lee los datos enviados por parametro**/
        bundle=getIntent().getExtras();
        // The launching intent must carry these extras; a missing key yields null, which string
        // concatenation turns into the text null inside the service URLs.
        IP=bundle.getString("ip");
        PUERTO=bundle.getString("puerto");
        USUARIO2=bundle.getString("usuario");
        /**Cambia el titulo de la activity**/
        setTitle("LISTADO DE LAS ORDENES");
        /**se obtiene el tamaño de la pantalla del dispositivo**/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Passed to TablaOrdenes each time the table is rebuilt.
        tamañoPant=dm.widthPixels;
        /**Obtener la fecha actual**/
        fech = Calendar.getInstance();
        año = fech.get(Calendar.YEAR);
        mes = fech.get(Calendar.MONTH);
        dia = fech.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so mes+1 is used; month index 2 becomes 3, and twoDigits
        // gives "03", matching the yyyy-MM-dd text that SimpleDateFormat produces elsewhere.
        fechaCom= año+"-"+twoDigits(mes+1)+"-"+twoDigits(dia);
        /**id de botones y texview**/
        bcalendario=(Button) findViewById(R.id.bFechaOrdenes);
        bretroceder=(Button) findViewById(R.id.bretrocederOrdenes);
        badelantar=(Button) findViewById(R.id.bAvanzarOrdenes);
        /**on clic de los botones**/
        badelantar.setOnClickListener(this);
        bretroceder.setOnClickListener(this);
        bcalendario.setOnClickListener(this);
        /**Agregar fecha actual***/
        editFecha=(EditText)findViewById(R.id.editFechaOrdenes);
        editFecha.setText(fechaCom);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        /**obteniendo ordenes de la fecha actual**/
        EjecutarObtenerOrden(ObtenerFecha()) ;
    }
    /**
     * Aqui estan Las clases necesarias para obtener la fecha desde un datepicker
     */

    public static class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener listener;

        /**
         * Creates the fragment and stores the callback that receives the chosen date before the
         * dialog is shown.
         */
        public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
            DatePickerFragment fragment = new DatePickerFragment();
            fragment.setListener(listener);
            return fragment;
        }

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog always opens on today's date, not on the day held in fech.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }

    /**
     * Muestra el selector de fecha y carga las ordenes de la fecha elegida
     */
    private void showDatePickerDialog() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // +1 porque enero es el mes 0,
                final String selectedDate = year + "-" + twoDigits(month + 1) + "-" + twoDigits(day);
                // Updating fech keeps the step buttons in line with the picked day, while the new
                // load is started directly with the formatted string.
                fech.set(Calendar.DAY_OF_MONTH, day);
                fech.set(Calendar.MONTH, month);
                fech.set(Calendar.YEAR, year);
                editFecha.setText(selectedDate);
                EjecutarObtenerOrden(selectedDate);
            }
        });
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private String twoDigits(int n) {
        // Pads single digits: 5 gives "05", while 12 stays "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow set in onCreate arrives as android.R.id.home and closes this
            // screen; other items go to the default handling.
            case android.R.id.home:
                finish();
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }
    /**Obtener orden del dia del producto**/
    public String ObtenerOrdenDia(String fecha,String codigo) {
        String devuelve="";
        // Only spaces are escaped, as %20, before the values are placed in the query string.
        String dWser = "http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_orden_dia.php?fechahora=" + fecha.replaceAll(" ", "%20")+"&codigo=" + codigo.replaceAll(" ", "%20");
        try {
            URL URLDestino = new URL(dWser);
            HttpURLConnection conexion = (HttpURLConnection) URLDestino.openConnection();
            // getResponseCode performs the request; any status other than 200 skips parsing and
            // returns the empty string.
            int respuesta = conexion.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(conexion.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                conexion.disconnect();
                // The body is read as lines joined without separators, then parsed as one JSON
                // object whose estado field selects the case.
                JSONObject respuestaJSON = new JSONObject(result.toString());
                String resultJSON = respuestaJSON.getString("estado");

                if (resultJSON.equals("1")) {
                    JSONArray clienteJSON = respuestaJSON.getJSONArray("codigo");
                    // Each element overwrites devuelve, so the result is the numero of the last
                    // element of codigo, or "" when the array is empty.
                    for (int i = 0; i < clienteJSON.length(); i++) {
                        devuelve= clienteJSON.getJSONObject(i).getString("numero");
                    }
                }
                if (resultJSON.equals("2")) {
                    devuelve = "";
                    System.err.println("No hay productos");
                }

            }
            // Network and JSON failures are printed and still end in a returned string, so
            // ORDENDIA keeps one entry per order.
            return devuelve;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devuelve;

    }
    /**obtener las ordenes activas de la fecha seleccionada**/
    public void ObtenerObdernes(String fecha) {
        /**cada carga llena sus propias listas y las publica juntas al final, porque otra carga puede estar en curso**/
        ArrayList<String> CODIGO=new ArrayList<String>();
        ArrayList<String> ORDENDIA=new ArrayList<String>();
        ArrayList<String> MESA=new ArrayList<String>();
        ArrayList<String> NOMBRE=new ArrayList<String>();
        ArrayList<String> USUARIO=new ArrayList<String>();
        ArrayList<String> FECHAHORA=new ArrayList<String>();
        ArrayList<String> TIPO=new ArrayList<String>();
        ArrayList<String> ESTADO=new ArrayList<String>();
        // Same request pattern as ObtenerOrdenDia. An estado of "1" fills the lists from the orden
        // array, while "2" or any other value leaves them empty.
        String dWser = "http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_ordenes.php?fechahora=" + fecha.replaceAll(" ", "%20");
        try {
            URL URLDestino = new URL(dWser);
            HttpURLConnection conexion = (HttpURLConnection) URLDestino.openConnection();
            int respuesta = conexion.getResponseCode();
            StringBuilder result = new StringBuilder();
            if (respuesta == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(conexion.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                conexion.disconnect();
                JSONObject respuestaJSON = new JSONObject(result.toString());
                String resultJSON = respuestaJSON.getString("estado");
                if (resultJSON.equals("1")) {
                    JSONArray clienteJSON = respuestaJSON.getJSONArray("orden");
                    for (int i = 0; i < clienteJSON.length(); i++) {
                        // Each element adds one entry to every list at the same index, which keeps
                        // the lists aligned by row.
                        CODIGO.add(clienteJSON.getJSONObject(i).getString("CODIGO"));
                        MESA.add(clienteJSON.getJSONObject(i).getString("MESA"));
                        NOMBRE.add(clienteJSON.getJSONObject(i).getString("NOMBRE"));
                        USUARIO.add(clienteJSON.getJSONObject(i).getString("USUARIO"));
                        FECHAHORA.add(clienteJSON.getJSONObject(i).getString("FECHAHORA"));
                        TIPO.add(clienteJSON.getJSONObject(i).getString("TIPO"));
                        ESTADO.add(clienteJSON.getJSONObject(i).getString("ESTADO"));
                    }
                }
                if (resultJSON.equals("2")) {
                    System.err.println("No hay productos");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The swap also happens after a failure, so a failed load publishes empty lists and the
        // table is later redrawn with only its header. Locking on the activity pairs with the
        // UI-thread blocks that read these fields.
        synchronized (this) {
            this.CODIGO=CODIGO;
            this.ORDENDIA=ORDENDIA;
            this.MESA=MESA;
            this.NOMBRE=NOMBRE;
            this.USUARIO=USUARIO;
            this.FECHAHORA=FECHAHORA;
            this.TIPO=TIPO;
            this.ESTADO=ESTADO;
        }
    }

    /**Obtener ordenes de producto**/
    public void EjecutarObtenerOrden(final String fecha) {
        // Network work runs on a new thread, and only the list processing and the next step are
        // posted back with runOnUiThread.
        Thread thre = new Thread() {
            @Override
            public void run() {
                ObtenerObdernes(fecha);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (OrdenesActivity.this) {
                            //obteniendo fecha
                            FECHA =new ArrayList<String>();
                            for(int x=0;x<FECHAHORA.size();x++){
                                // For a value of the form "<date> <time>", part[0] is the date; a
                                // value without a space is kept whole.
                                String part[]=FECHAHORA.get(x).split(" ");
                                FECHA.add(part[0]);
                            }
                            //obteniendo orden del dia
                            EjecutarOrdenDia();
                        }
                    }
                });
            }
        };
        thre.start();
    }
    /**Obtener la orden del dia de cada orden, con las listas de la carga actual; la tabla solo se
     * dibuja si ninguna carga posterior las ha reemplazado**/
    public void EjecutarOrdenDia() {
        // Local references capture this load's lists, so a later load that replaces the fields
        // does not change what this thread iterates. ORDENDIA is new and gets one entry per FECHA
        // element, so it matches CODIGO in size.
        final ArrayList<String> FECHA=this.FECHA, CODIGO=this.CODIGO, ORDENDIA=new ArrayList<String>();
        Thread thre = new Thread() {
            @Override
            public void run() {
                // Requests run one after another, one per order, so the wait grows with the number
                // of orders.
                for(int x=0;x<FECHA.size();x++) {
                    ORDENDIA.add(ObtenerOrdenDia(FECHA.get(x), CODIGO.get(x)));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (OrdenesActivity.this) {
                            // Reference comparison: if another load has swapped in new lists since
                            // this thread started, CODIGO no longer matches and these results are
                            // dropped, so the table shows only data from the newest load.
                            if (CODIGO == OrdenesActivity.this.CODIGO) {
                                OrdenesActivity.this.ORDENDIA = ORDENDIA;
                                TablaOrdenes();
                            }
                        }
                    }
                });
            }
        };
        thre.start();
    }
    /**generar tabla de ordenes**/

    public synchronized void TablaOrdenes() {
        // Rebuilds the table each time: EditarTabla is called first, then the header comes from
        // the string array, then one row is added per order with the eight fields in this column
        // order.
        TablaOrdenes tabla=new TablaOrdenes(OrdenesActivity.this,(TableLayout)findViewById(R.id.tablaOrdenes),this,tamañoPant);
        tabla.EditarTabla();
        tabla.agregarCabecera(R.array.cabecera_tabla_ordenes);
        // Reads all eight lists by the same index and relies on each having the size of CODIGO;
        // ORDENDIA meets this once EjecutarOrdenDia has filled it, which is where this method is
        // invoked.
        for (int x=0;x<CODIGO.size();x++) {
            ArrayList<String> elementos=new ArrayList<String>();
            elementos.add(CODIGO.get(x));
            elementos.add(ORDENDIA.get(x));
            elementos.add(MESA.get(x));
            elementos.add(NOMBRE.get(x));
            elementos.add(USUARIO.get(x));
            elementos.add(FECHAHORA.get(x));
            elementos.add(TIPO.get(x));
            elementos.add(ESTADO.get(x));
            tabla.agregarFilaTabla(elementos);
        }
    }
    /**Evento on clic para abrir las sub ordenes de cada orden**/
    public void AbrirSubOrden(String codigo,String mesa,String cliente){
        // Opens the order screen for one order, passing on the connection data and user along with
        // fixed values for tipoBoton, perm and ordDia.
        Intent inten=new Intent(getApplicationContext(),OrdenActivity.class);
        inten.putExtra("usuario",USUARIO2);
        inten.putExtra("ip",IP);
        inten.putExtra("puerto",PUERTO);
        inten.putExtra("mesa", mesa);
        inten.putExtra("codOrden",codigo);
        inten.putExtra("tipoBoton","2");
        inten.putExtra("cliente",cliente);
        inten.putExtra("perm","na");
        inten.putExtra("ordDia","NA");
        startActivity(inten);
    }
    /**
     * Aqui estas las funciones para aumentar o restar dias a la fecha del calendario
     */
    public String SumarFecha() {
        /***Sumar poder cambiar la fecha**/
        fech.add(Calendar.DATE, 1);
        Date date = fech.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Starts the load for the new day and returns the same formatted text for the field; the
        // text is formatted twice from the same Date.
        EjecutarObtenerOrden(dateFormat.format(date));
        return dateFormat.format(date);
    }

    public String RestarFecha() {
    /***Restar poder cambiar la fecha**/
        fech.add(Calendar.DATE, -1);
        Date date = fech.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        EjecutarObtenerOrden(dateFormat.format(date));
        return dateFormat.format(date);
    }

    public String ObtenerFecha() {
        // Reads the current clock, independent of fech, in the same yyyy-MM-dd format used for
        // every query.
        java.util.Date date = new java.util.Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }
}
