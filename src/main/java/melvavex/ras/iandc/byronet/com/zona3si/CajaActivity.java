/*
 * Shows a cash report for a date range, fetched as JSON from a web service at the IP and port
 * passed in the launching intent. onCreate sets both ends of the range to today and starts a
 * fetch, and each date picker changes one end and fetches again. EjecutarObtenerOrden runs
 * ObtenerVentas on a worker thread, which swaps in seven parallel lists. TablaVentas then runs on
 * the UI thread, redraws the table and recomputes the income, expense, sales, purchase and net
 * totals. The lists are replaced and read under the activity's lock.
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

public class CajaActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Today's date parts, read once in onCreate to build fechaCom; mes is zero-based, as Calendar
     * returns it.
     */
    int año=0, dia=0, mes=0;
    String fechaCom="";
    /**
     * fecha1 and fecha2 are the start and end of the range sent to the service, both as yyyy-MM-dd
     * text.
     */
    String USUARIO2, IP, PUERTO, fecha1="", fecha2="";
    Button bcalendario1, bcalendario2, bretroceder, badelantar;
    /**
     * Parallel lists in which index x of each belongs to the same returned row. ObtenerVentas
     * replaces them whole and never appends to them.
     */
    ArrayList<String> TIPO=new ArrayList<String>(), CODIGO=new ArrayList<String>(),
            CONCEPTO=new ArrayList<String>(), USUARIO=new ArrayList<String>(), FECHAHORA=new ArrayList<String>(),
            ESTADO=new ArrayList<String>(), IMPORTE=new ArrayList<String>();
    EditText editFecha, editFecha2, editIngreso, editEgreso, editTotal, editVenta, editCompra;
    /**
     * Set to today in onCreate and overwritten by both pickers; after onCreate nothing here reads
     * it.
     */
    Calendar fech;
    /**
     * Screen width in pixels, taken once in onCreate and handed to every TablaVentas instance.
     */
    int tamañoPant;
    Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Para evitar la rotacion automatica
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Aqui termina
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caja);

        //Para evitar que la pantalla se apague
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Aquí termina


        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.volver); //ACTIVAR FLECHA
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("ESTADO DE CAJA");
        //Aquí termina Toolbar

        //Para obtener el tamaño de la pantalla
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tamañoPant=dm.widthPixels;
        //Aquí TERMINA

        bundle =this.getIntent().getExtras();
        IP=bundle.getString("ip");
        PUERTO=bundle.getString("puerto");
        USUARIO2=bundle.getString("usuario");



        fech = Calendar.getInstance();
        año = fech.get(Calendar.YEAR);
        mes = fech.get(Calendar.MONTH);
        dia = fech.get(Calendar.DAY_OF_MONTH);
        // Month index 2 and day 5, for example, become -03- and -05 through mes+1 and zero
        // padding.
        fechaCom=año+"-"+twoDigits(mes+1)+"-"+twoDigits(dia);



        bcalendario1=(Button)findViewById(R.id.bFechaCaja1);
        bcalendario2=(Button)findViewById(R.id.bFechaCaja2);
        bcalendario1.setOnClickListener(this);
        bcalendario2.setOnClickListener(this);
        editFecha2=(EditText)findViewById(R.id.editFechaCaja2);
        editFecha=(EditText)findViewById(R.id.editFechaCaja1);

        editVenta=(EditText)findViewById(R.id.editVentasCaja);
        editCompra=(EditText)findViewById(R.id.editComprasCaja);
        editIngreso=(EditText)findViewById(R.id.editIngresoCaja);
        editEgreso=(EditText)findViewById(R.id.editEgresoCaja);
        editTotal=(EditText)findViewById(R.id.editTotalCaja);


        editFecha.setText(fechaCom);
        editFecha2.setText(fechaCom);

        fecha1=fechaCom;
        fecha2=fechaCom;

        // ObtenerFecha formats the current time in the same yyyy-MM-dd form as fechaCom, so the
        // first fetch matches the two fields just filled.
        EjecutarObtenerOrden(ObtenerFecha(), ObtenerFecha());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity; every other item goes to the default
        // handling.
        boolean devolver = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                devolver = super.onOptionsItemSelected(item);
        }
        return devolver;
    }



    @Override
    public void onClick(View v) {

        // Each date button opens its own picker. Clicks from other views do nothing.
        if (v.getId() == R.id.bFechaCaja1) {

            showDatePickerDialog();

        }
        else if (v.getId() == R.id.bFechaCaja2) {

            showDatePickerDialog2();

        }

    }

    /**
     * Uses a new formatter on each call and formats the current moment in the default time zone.
     */
    public String ObtenerFecha()
    {
        Date date = new Date();
        DateFormat hourdateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return hourdateFormat.format(date);
    }


    /**
     * Picker for the start of the range. On confirm it stores the date in fecha1, shows it, and
     * fetches again with the current end.
     */
    private void showDatePickerDialog() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // +1 porque January is zero
                final String selectedDate = year + "-" + twoDigits(month+1) + "-" + twoDigits(day);

                fech.set(Calendar.DAY_OF_MONTH, day);
                fech.set(Calendar.MONTH, month);
                fech.set(Calendar.YEAR, year);


                fecha1=selectedDate;
                editFecha.setText(selectedDate);
                EjecutarObtenerOrden(fecha1, fecha2);


            }
        });

        newFragment.show(getFragmentManager(), "datePicker");
    }


    /**
     * Picker for the end of the range. On confirm it stores the date in fecha2, shows it, and
     * fetches again with the current start.
     */
    private void showDatePickerDialog2() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // +1 porque January is zero
                final String selectedDate = year + "-" + twoDigits(month+1) + "-" + twoDigits(day);

                fech.set(Calendar.DAY_OF_MONTH, day);
                fech.set(Calendar.MONTH, month);
                fech.set(Calendar.YEAR, year);


                fecha2=selectedDate;
                editFecha2.setText(selectedDate);
                EjecutarObtenerOrden(fecha1, fecha2);

            }
        });

        newFragment.show(getFragmentManager(), "datePicker");
    }



    /**
     * Date dialog that passes the chosen date to whatever listener was given to newInstance.
     */
    public static class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener listener;

        public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
            DatePickerFragment fragment = new DatePickerFragment();
            fragment.setListener(listener);
            return fragment;
        }

        public void setListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        /**
         * The dialog always opens on today's date, not on the date already shown in the field.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }

    /**
     * Zero-pads values up to 9, so 7 gives 07 and 12 gives 12. Callers pass only month numbers
     * 1–12 and days of the month.
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

    /**
     * Runs on a background thread; it must not touch views. It fills lists of its own and
     * publishes them together at the end, so a failed or empty response leaves them empty and a
     * table being drawn never reads lists from two fetches.
     */
    public void ObtenerVentas(String fecha1, String fecha2)
    {
        ArrayList<String> TIPO=new ArrayList<String>();
        ArrayList<String> CODIGO=new ArrayList<String>();
        ArrayList<String> CONCEPTO=new ArrayList<String>();
        ArrayList<String> USUARIO=new ArrayList<String>();
        ArrayList<String> FECHAHORA=new ArrayList<String>();
        ArrayList<String> ESTADO=new ArrayList<String>();
        ArrayList<String> IMPORTE=new ArrayList<String>();


        // Only spaces are escaped as %20. Dates in yyyy-MM-dd form have none, so they go into the
        // query unchanged.
        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_estado_caja.php?fechahora="
                +fecha1.replaceAll(" ", "%20")+"&fechahora2="+fecha2.replaceAll(" ", "%20");

        try {
            URL url=new URL(dWser);
            HttpURLConnection urlConnection=(HttpURLConnection)url.openConnection();
            // Any status other than 200 skips reading and parsing, so the lists published below
            // stay empty.
            int respuesta=urlConnection.getResponseCode();
            StringBuilder result=new StringBuilder();
            if (respuesta==HttpURLConnection.HTTP_OK)
            {
                InputStream in=new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader=new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line=reader.readLine())!=null)
                {
                    result.append(line);
                }
                reader.close();
                urlConnection.disconnect();
                //Parse
                JSONObject respuestaJSON=new JSONObject(result.toString());
                // An estado of 1 means rows follow in the caja array, and 2 is only logged. Any
                // other value also leaves the lists empty, and a missing key throws JSONException,
                // which is caught below.
                String resultJSON=respuestaJSON.getString("estado");

                if (resultJSON.equals("1"))
                {
                    JSONArray clienteJSON=respuestaJSON.getJSONArray("caja");
                    for (int i=0; i<clienteJSON.length(); i++)
                    {
                        // If a key is missing midway, rows added earlier are kept. Lists filled
                        // before the failing key can then hold one more entry than IMPORTE.
                        TIPO.add(clienteJSON.getJSONObject(i).getString("tipo"));
                        CODIGO.add(clienteJSON.getJSONObject(i).getString("CODIGO"));
                        CONCEPTO.add(clienteJSON.getJSONObject(i).getString("CONCEPTO"));
                        USUARIO.add(clienteJSON.getJSONObject(i).getString("USUARIO"));
                        FECHAHORA.add(clienteJSON.getJSONObject(i).getString("FECHAHORA"));
                        ESTADO.add(clienteJSON.getJSONObject(i).getString("ESTADO"));
                        // Rounds each amount to two decimals, so 12.345 is stored as 12.35. Text
                        // that is not a number throws NumberFormatException, which ends the loop.
                        IMPORTE.add(LimitarDecimales(clienteJSON.getJSONObject(i).getString("IMPORTE")));

                    }
                }
                if (resultJSON.equals("2"))
                {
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
        synchronized (this)
        {
            this.TIPO=TIPO;
            this.CODIGO=CODIGO;
            this.CONCEPTO=CONCEPTO;
            this.USUARIO=USUARIO;
            this.FECHAHORA=FECHAHORA;
            this.ESTADO=ESTADO;
            this.IMPORTE=IMPORTE;
        }
    }

    /**
     * Network work cannot run on the main thread; the table is rebuilt on the UI thread once the
     * fetch ends. Two quick date changes can start overlapping fetches; the last one to finish
     * decides what the table shows.
     */
    public void EjecutarObtenerOrden(final String fecha, final String fecha2)
    {
        Thread thre=new Thread() {
            @Override
            public void run() {
                ObtenerVentas(fecha, fecha2);
                // TablaVentas touches views, so it has to go back to the UI thread once
                // ObtenerVentas returns.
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

    /**
     * Rounds half up to scale 2 through BigDecimal, so 2.005 gives 2.01 and 3 gives 3.00.
     */
    public String LimitarDecimales(String cantidad)
    {
        BigDecimal canti=new BigDecimal(cantidad).setScale(2, RoundingMode.HALF_UP);
        return canti+"";
    }


    /**
     * Rebuilds the table from the current lists and starts every sum at zero, so repeated fetches
     * never add up. The net is income plus sales minus expenses minus purchases: for example 100 +
     * 50 − 30 − 20 = 100.00. Being synchronized, it cannot read the lists while ObtenerVentas is
     * swapping them.
     */
    public synchronized void TablaVentas()
    {
        TablaVentas tabla;
        // A new helper is built on each call over the same TableLayout. EditarTabla runs before
        // the header and rows are added.
        tabla=new TablaVentas(CajaActivity.this, (TableLayout)findViewById(R.id.tablaCaja), CajaActivity.this,tamañoPant);
        tabla.EditarTabla();
        tabla.agregarCabecera(R.array.cabecera_tabla_caja);


        BigDecimal sumaIngreso=new BigDecimal("0.00"), sumaEgreso=new BigDecimal("0.00"),
                sumaVentas=new BigDecimal("0.00"), sumacompras=new BigDecimal("0.00"), total=new BigDecimal("0.00");


        // Iterates by IMPORTE's size, the last list filled, so a row cut short is left out.
        for(int x=0; x<IMPORTE.size(); x++)
        {


            ArrayList<String> elementos=new ArrayList<String>();
            elementos.add(TIPO.get(x));
            elementos.add(CODIGO.get(x));
            // The user name is cut to 10 characters inside brackets, and the concept is cut to 15
            // after its newlines become spaces, which keeps each row's third cell on one line.
            elementos.add("["+Acortar(USUARIO.get(x), 10)+"] "
                    +Acortar(CONCEPTO.get(x).replaceAll("\n"," "),15));
            elementos.add(FECHAHORA.get(x));
            elementos.add(ESTADO.get(x));
            elementos.add(IMPORTE.get(x));

            // A row whose TIPO matches none of the four labels is still shown but adds to no
            // total.
            if(TIPO.get(x).equals("INGRESO")){

                //calculamos los ingresos
                BigDecimal ingreso=new BigDecimal(IMPORTE.get(x));
                sumaIngreso=sumaIngreso.add(ingreso);

            }
            else if(TIPO.get(x).equals("EGRESO")){

                //calculamos los egresos
                BigDecimal egreso=new BigDecimal(IMPORTE.get(x));
                sumaEgreso=sumaEgreso.add(egreso);
            }
            else if(TIPO.get(x).equals("VENTA")){

                //calculamos las ventas
                BigDecimal venta=new BigDecimal(IMPORTE.get(x));
                sumaVentas=sumaVentas.add(venta);
            }
            else if(TIPO.get(x).equals("COMPRA")){

                //calculamos las compras
                BigDecimal compra=new BigDecimal(IMPORTE.get(x));
                sumacompras=sumacompras.add(compra);
            }

            tabla.agregarFilaTabla(elementos);

        }

        // The sum stays exact in BigDecimal and becomes a double only for display. %,.2f groups
        // thousands by the default locale, so 1234.5 shows as $1,234.50 in an English locale.
        editIngreso.setText("$"+String.format("%,.2f", sumaIngreso.doubleValue()));
        editEgreso.setText("$"+String.format("%,.2f", sumaEgreso.doubleValue()));
        editVenta.setText("$"+String.format("%,.2f", sumaVentas.doubleValue()));
        editCompra.setText("$"+String.format("%,.2f", sumacompras.doubleValue()));

        //calculamos el total
        total=total.add(sumaIngreso).add(sumaVentas).subtract(sumaEgreso).subtract(sumacompras);

        //y mostramos el total
        editTotal.setText("$"+String.format("%,.2f", total.doubleValue()));


    }

    /**
     * indice works out to length − (length − tamaño), which equals tamaño, so the first tamaño
     * characters are kept. A 14-character name with tamaño 10 keeps 10 characters, and a string no
     * longer than tamaño is returned unchanged.
     */
    public String Acortar(String cadena, int tamaño)
    {
        String valor="";
        if(cadena.length()>tamaño)
        {
            //calculamos la longitud de caracteres que deseamos borrar
            int valCadena=cadena.length(), valdeseado=tamaño, res=valCadena-valdeseado, indice;

            indice=cadena.length()-res;

            //Y genera una subcadena desde el cero hasta el indice indicado
            valor=cadena.substring(0, indice);
        }
        else
        {
            valor=cadena;
        }
        return valor;
    }
}
