/*
 * Shows one day's sales in a table: the date starts as today and moves a day at a time with the
 * arrow buttons or jumps with a date picker. Every date change starts a new thread that asks the
 * PC's web service, at the IP and port from the intent extras, for that date's sales. The thread
 * fills fresh lists and swaps them into the fields under the activity's lock. It then posts
 * TablaVentas to the UI thread, which rebuilds the table from those six parallel lists under the
 * same lock. The Calendar fech is the shared current date: the arrows add or subtract a day from
 * it, and the picker overwrites it.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.DatePickerDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listado de las ventas de un dia: la fecha se cambia con las flechas o con el calendario.
 */
public class Ventasctivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Read from the "ip", "puerto" and "usuario" extras in onCreate; IP and PUERTO build the
     * service address in ObtenerVentas.
     */
    String IP,PUERTO,USUARIO2;
    Bundle bundle;
    /**
     * Today's date as Calendar gives it, used only to write the first date text; mes is
     * zero-based.
     */
    int año = 0, dia = 0, mes = 0;
    EditText editFecha;
    String fechaCom = "";
    Button bcalendario, bretroceder, badelantar;
    /**
     * The date the arrows step from; it starts at the current time and is also set by the picker.
     */
    Calendar fech;
    /**
     * Screen width in pixels, handed to every TablaVentas helper built for a redraw.
     */
    int tamañoPant;
    //Vectores
    ArrayList<String> CODIGO = new ArrayList<String>();
    /**
     * ORDEN and the lists around it are parallel: index i in each one belongs to the same sale.
     * ObtenerVentas replaces all of them together instead of editing them.
     */
    ArrayList<String> ORDEN = new ArrayList<String>();
    ArrayList<String> FECHAHORA = new ArrayList<String>();
    ArrayList<String> USUARIO = new ArrayList<String>();
    ArrayList<String> TOTAL = new ArrayList<String>();
    ArrayList<String> ESTADO = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Requested before super.onCreate, so the screen is set up in portrait from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventas);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.volver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tamañoPant = dm.widthPixels;

        // The activity must be started with extras; with none, bundle is null and the getString
        // calls below throw.
        bundle = this.getIntent().getExtras();
        IP = bundle.getString("ip");
        PUERTO = bundle.getString("puerto");
        USUARIO2 = bundle.getString("usuario");

        this.setTitle("VENTAS");

        fech = Calendar.getInstance();
        año = fech.get(Calendar.YEAR);
        mes = fech.get(Calendar.MONTH);
        dia = fech.get(Calendar.DAY_OF_MONTH);
        // Zero-based month plus one, both padded: the 5th of March 2024 gives mes 2 and
        // "2024-03-05".
        fechaCom = año + "-" + twoDigits(mes + 1)+ "-" + twoDigits(dia);

        bcalendario = (Button) findViewById(R.id.bFechaVentas);
        bretroceder = (Button) findViewById(R.id.bretrocederVentas);
        badelantar = (Button) findViewById(R.id.bAvanzarVentas);
        badelantar.setOnClickListener(this);
        bretroceder.setOnClickListener(this);
        bcalendario.setOnClickListener(this);
        editFecha = (EditText) findViewById(R.id.editFechaVentas);
        editFecha.setText(fechaCom);
        // ObtenerFecha reads the clock, not fech, but both hold today at this point, so the first
        // load matches the shown text.
        EjecutarObtenerVentas(ObtenerFecha());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val=false;
        // The toolbar's home arrow only closes this screen; other items go to the default
        // handling.
        switch (item.getItemId()) {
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
        // Buttons are told apart by view id, because all three share this listener.
        if (v.getId()== R.id.bFechaVentas)
            showDatePickerDialog();
        else if (v.getId() == R.id.bretrocederVentas){
            // RestarFecha also starts the load for the new day; only the returned text is set
            // here.
            editFecha.setText(RestarFecha());}
        else if (v.getId() == R.id.bAvanzarVentas){
            editFecha.setText(SumarFecha());}
    }

    /**
     * Moves fech forward one day, with Calendar rolling over the month and year: 2026-12-31
     * becomes "2027-01-01". The load starts before the text is returned, and fech stays moved for
     * the next click.
     */
    public String SumarFecha(){
        fech.add(Calendar.DAY_OF_MONTH, 1);
        Date date = fech.getTime();
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        EjecutarObtenerVentas(outputFormat.format(date));
        return outputFormat.format(date);
    }
    /**
     * Same as SumarFecha but one day back, so 2024-03-01 becomes "2024-02-29" in a leap year.
     */
    public String RestarFecha(){
        fech.add(Calendar.DAY_OF_MONTH, -1);
        Date date = fech.getTime();
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        EjecutarObtenerVentas(outputFormat.format(date));
        return outputFormat.format(date);
    }
    /**
     * Formats the current clock time as yyyy-MM-dd; it does not read fech.
     */
    public String ObtenerFecha(){
        Date date = new Date();
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        return outputFormat.format(date);
    }
    private void showDatePickerDialog() {
        // Reuses the date picker fragment from ComprasActivity; the listener below decides what a
        // picked date does here.
        ComprasActivity.DatePickerFragment newFragment = ComprasActivity.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dia) {
                // +1 porque enero empieza desde 0
                String selectedDate = year + "-" + twoDigits(month + 1)
                        + "-" + twoDigits(dia);
                // fech is overwritten so that later arrow clicks step from the picked day, not
                // from the old one.
                fech.set(Calendar.DAY_OF_MONTH, dia);
                fech.set(Calendar.MONTH, month);
                fech.set(Calendar.YEAR, year);
                editFecha.setText(selectedDate);
                EjecutarObtenerVentas(selectedDate);
            }
        });
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private String twoDigits(int n) {
        // Pads one-digit numbers: 3 gives "03" and 12 gives "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }
    public String LimitarDecimales(String cantidad){
        // Parses the text and rounds half up to two places: "12.345" gives "12.35" and "7" gives
        // "7.00". Text that is not a number throws NumberFormatException, which ObtenerVentas
        // catches.
        BigDecimal canti = new BigDecimal(cantidad).setScale(2,RoundingMode.HALF_UP);
        return ""+canti;
    }
    /**
     * Llena las listas con las ventas de la fecha; se ejecuta en un hilo aparte, con listas propias
     * que se publican juntas al final, porque otra carga puede estar en curso.
     */
    public  void ObtenerVentas(String fecha){
        // These locals hide the fields of the same name. A running load fills only its own lists,
        // so a redraw never reads a half-filled one.
        ArrayList<String> CODIGO = new ArrayList<String>();
        ArrayList<String> ORDEN = new ArrayList<String>();
        ArrayList<String> FECHAHORA = new ArrayList<String>();
        ArrayList<String> USUARIO = new ArrayList<String>();
        ArrayList<String> TOTAL = new ArrayList<String>();
        ArrayList<String> ESTADO = new ArrayList<String>();
        // Only spaces are escaped as %20; a date such as "2024-03-05" goes into the query
        // unchanged.
        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_ventas.php?fechahora="+fecha.replaceAll(" ","%20");
        try {
            // The reply text is parsed as one JSON object whose "estado" decides what follows.
            JSONObject respuestaJSON = new JSONObject(OrdenActivity.Consultar(dWser));
            String resultJSON = respuestaJSON.getString("estado");
            // Each sale in "venta" adds one entry to every list, in order from CODIGO to ESTADO.
            if (resultJSON.equals("1")) {      // hay una venta o más
                JSONArray ventaJSON = respuestaJSON.getJSONArray("venta");
                for(int i=0;i<ventaJSON.length();i++){
                    CODIGO.add(ventaJSON.getJSONObject(i).getString("CODIGO"));
                    ORDEN.add(ventaJSON.getJSONObject(i).getString("ORDEN"));
                    FECHAHORA.add(ventaJSON.getJSONObject(i).getString("FECHAHORA"));
                    USUARIO.add(ventaJSON.getJSONObject(i).getString("USUARIO"));
                    // A missing field (JSONException) or a non-numeric TOTAL
                    // (NumberFormatException) ends the loop part way through a sale. The lists
                    // filled before the failing step are then one entry longer than ESTADO.
                    TOTAL.add(LimitarDecimales(ventaJSON.getJSONObject(i).getString("TOTAL")));
                    ESTADO.add(ventaJSON.getJSONObject(i).getString("ESTADO"));
                }
            }
            // Estado "2" leaves all the lists empty, so the table shows only its header.
            if (resultJSON.equals("2")) {
                System.err.println("No hay ventas");
            }
        } catch (IOException e) {
            // On any of the caught errors, whatever was collected so far is still published below.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // All six references are swapped under the activity's lock. TablaVentas is synchronized on
        // the same object, so it sees either all old lists or all new ones.
        synchronized (this) {
            this.CODIGO = CODIGO;
            this.ORDEN = ORDEN;
            this.FECHAHORA = FECHAHORA;
            this.USUARIO = USUARIO;
            this.TOTAL = TOTAL;
            this.ESTADO = ESTADO;
        }
    }

    public void EjecutarObtenerVentas(final String fecha){
        // Each call starts its own thread, so every arrow click or picked date runs a separate
        // load.
        Thread thre = new Thread(){
            public void run(){
                ObtenerVentas(fecha);
                // The table is built from views, so the redraw is posted to the UI thread after
                // the lists are published.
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
     * Synchronized on the activity, like the swap in ObtenerVentas, so all six lists come from one
     * load.
     */
    public synchronized void TablaVentas(){
        // Each redraw builds a new helper over the same TableLayout; EditarTabla runs before the
        // header and rows are added.
        TablaVentas tabla = new TablaVentas(this, (TableLayout)findViewById(R.id.tablaVentas),this,tamañoPant);
        tabla.EditarTabla();
        tabla.agregarCabecera(R.array.cabecera_tabla_ventas);
        // ESTADO es la ultima lista que se llena: una venta cortada por un dato erroneo no se muestra
        for (int x=0;x<ESTADO.size();x++){
            // Cell order is code, order, date-time, user, total, state; the tests read column 4 as
            // the total and column 5 as the state.
            ArrayList<String> elementos = new ArrayList<String>();
            elementos.add(CODIGO.get(x));
            elementos.add(ORDEN.get(x));
            elementos.add(FECHAHORA.get(x));
            elementos.add(USUARIO.get(x));
            elementos.add(TOTAL.get(x));
            elementos.add(ESTADO.get(x));
            tabla.agregarFilaTabla(elementos);
        }
    }
}
