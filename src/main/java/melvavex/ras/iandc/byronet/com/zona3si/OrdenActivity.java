/*
 * Builds a restaurant order for a table and sends it to the server. onCreate reads the extras,
 * draws the empty line table and starts EjecutarCargarProductos, which on a background thread
 * replaces the local catalogue tables with the server's and, for an existing order, downloads its
 * lines, then on the UI thread redraws the lines and fills the category spinner. Picking a
 * category lists its products from SQLite. VentanaIngredientes and VentanaCamCantInv change LINEAS
 * through dialogs and redraw it with TablaLineas. EjecutarEnviarOrden posts every line with the
 * order header and closes the screen when the server accepts it.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toma una orden nueva (codOrden "na") o muestra y cambia una existente. Los productos de la PC se
 * guardan en las tablas locales de BdSQLiteHelper; las lineas de la orden se muestran en Tabla, o en
 * TablaOrdCan cuando el usuario puede cancelar. tipoBoton "2" (desde el listado de ordenes) solo
 * muestra la orden.
 */
public class OrdenActivity extends AppCompatActivity {

    /**
     * Copied from the intent extras in onCreate; CODORDEN "na" marks a new order and TIPOB is
     * compared with "2" in onCreate and VentanaIngredientes.
     */
    String IP, PUERTO, USUARIO, MESA, CODORDEN, CLIENTE, ORDDIA, TIPOB;
    /**
     * From the perm extra; together with an order that already exists it makes TablaLineas draw
     * with TablaOrdCan.
     */
    boolean PERM;
    //true cuando los productos ya estan en las tablas locales
    boolean prodCar = false;
    //1 agrega un producto a la orden, 2 edita la linea que se toco
    int estado = 1;
    //indice que tendra la siguiente linea
    int COD = 0;
    int tamañoPant;
    Bundle bundle;
    /**
     * Local SQLite database named DBProductos, version 1, holding the CATEGORIA, PRODUCTO and
     * INGREDIENTE tables that CargarProductos fills.
     */
    BdSQLiteHelper bd;
    Spinner spinnerCategorias;
    Button bEnviar;
    /**
     * The order's lines in display order; the number TablaLineas shows is index plus one, which
     * VentanaCamCantInv maps back with codigo - 1.
     */
    ArrayList<Linea> LINEAS = new ArrayList<Linea>();
    /**
     * Category names in the spinner's order; the position the spinner reports indexes this list,
     * so it is replaced together with the adapter.
     */
    ArrayList<String> CATEGORIAS = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orden);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.volver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tamañoPant = dm.widthPixels;

        bundle = getIntent().getExtras();
        IP = bundle.getString("ip");
        PUERTO = bundle.getString("puerto");
        USUARIO = bundle.getString("usuario");
        MESA = bundle.getString("mesa");
        CODORDEN = bundle.getString("codOrden");
        TIPOB = bundle.getString("tipoBoton");
        CLIENTE = bundle.getString("cliente");
        ORDDIA = bundle.getString("ordDia");
        PERM = bundle.getBoolean("perm");

        if (CODORDEN.equals("na")) {
            setTitle("NUEVA ORDEN MESA: " + MESA);
        } else {
            setTitle("ORDEN " + ORDDIA + " MESA: " + MESA + " " + CLIENTE);
        }
        bd = new BdSQLiteHelper(this, "DBProductos", null, 1);

        spinnerCategorias = (Spinner) findViewById(R.id.spinnerCategorias);
        spinnerCategorias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes CATEGORIAS, which holds the names in the same order as the
                // adapter built from it.
                TablaProductos(CATEGORIAS.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bEnviar = (Button) findViewById(R.id.bEnviarOrden);
        // The same TIPOB check is repeated in VentanaIngredientes, so an order opened with
        // tipoBoton "2" can neither be sent nor gain lines.
        bEnviar.setEnabled(!TIPOB.equals("2"));
        bEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EjecutarEnviarOrden();
            }
        });
        // Drawn once now with no lines, showing a 0.00 total before the download;
        // EjecutarCargarProductos draws it again when it ends.
        TablaLineas();
        EjecutarCargarProductos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    /**
     * Una linea de la orden. estado: N nueva, A activa, P pagada, C cancelada.
     */
    public static class Linea {
        /**
         * Every value is kept as the string received; cantidad and precio must parse as decimal
         * numbers for Importe to work.
         */
        public String producto, nombre, cantidad, precio, estado, nota;

        public Linea(String producto, String nombre, String cantidad, String precio, String estado, String nota) {
            this.producto = producto;
            this.nombre = nombre;
            this.cantidad = cantidad;
            this.precio = precio;
            this.estado = estado;
            this.nota = nota;
        }

        public BigDecimal Importe() {
            // Example: cantidad 3 and precio 12.345 give 37.035, rounded half up to 37.04.
            return new BigDecimal(cantidad).multiply(new BigDecimal(precio)).setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * Suma los importes de las lineas que no estan canceladas.
     */
    public static BigDecimal Total(ArrayList<Linea> lineas) {
        // Starts at scale 2 so an empty or fully cancelled list gives 0.00; each line is rounded
        // before it is added, so the total equals the sum of the shown amounts.
        BigDecimal total = new BigDecimal("0.00");
        for (Linea l : lineas) {
            if (!l.estado.equals("C")) {
                total = total.add(l.Importe());
            }
        }
        return total;
    }

    public static String Consultar(String dWser) throws IOException {
        // Sends a GET and returns the body with its lines joined without breaks; for any status
        // other than 200 it returns an empty string, which the callers' JSONObject parsing rejects
        // with a JSONException.
        HttpURLConnection connection = (HttpURLConnection) new URL(dWser).openConnection();
        StringBuilder result = new StringBuilder();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            connection.disconnect();
        }
        return result.toString();
    }

    /**
     * Las lineas de una orden guardada en la PC; una lista vacia si no tiene o no hay conexion.
     */
    public static ArrayList<Linea> ObtenerLineas(String ip, String puerto, String orden) {
        ArrayList<Linea> lineas = new ArrayList<Linea>();
        try {
            // The order code is URL-encoded as UTF-8 so it travels as one query value; an empty
            // body from Consultar makes JSONObject throw, which lands in the catch and returns the
            // empty list.
            JSONObject respuestaJSON = new JSONObject(Consultar("http://" + ip + ":" + puerto
                    + "/ServiciosWeb/obtener_detalle_orden.php?orden=" + URLEncoder.encode(orden, "UTF-8")));
            // An estado other than "1" also returns the empty list, the same result as a
            // connection failure.
            if (respuestaJSON.getString("estado").equals("1")) {
                JSONArray detalleJSON = respuestaJSON.getJSONArray("detalle");
                for (int i = 0; i < detalleJSON.length(); i++) {
                    JSONObject d = detalleJSON.getJSONObject(i);
                    // Each field is read with getString, so a missing key stops the loop and the
                    // method returns the lines read before it.
                    lineas.add(new Linea(d.getString("PRODUCTO"), d.getString("NOMBRE"), d.getString("CANTIDAD"),
                            d.getString("PRECIO"), d.getString("ESTADO"), d.getString("NOTA")));
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
        return lineas;
    }

    /**
     * Guarda las categorias, productos e ingredientes de la PC en las tablas locales.
     */
    public boolean CargarProductos() {
        boolean cargado = false;
        try {
            JSONObject respuestaJSON = new JSONObject(Consultar("http://" + IP + ":" + PUERTO + "/ServiciosWeb/obtener_catalogo.php"));
            if (respuestaJSON.getString("estado").equals("1")) {
                SQLiteDatabase db = bd.getWritableDatabase();
                // The three tables are replaced inside one transaction: if a JSON read throws,
                // endTransaction runs without setTransactionSuccessful, the deletes are rolled
                // back and the previous catalogue stays.
                db.beginTransaction();
                try {
                    Guardar(db, "CATEGORIA", respuestaJSON.getJSONArray("categoria"));
                    Guardar(db, "PRODUCTO", respuestaJSON.getJSONArray("producto"));
                    Guardar(db, "INGREDIENTE", respuestaJSON.getJSONArray("ingrediente"));
                    db.setTransactionSuccessful();
                    // Set only after the transaction is marked successful, so false also means the
                    // old local tables were kept.
                    cargado = true;
                } finally {
                    db.endTransaction();
                }
            }
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
        return cargado;
    }

    //Reemplaza las filas de la tabla por las recibidas, columna por columna
    private void Guardar(SQLiteDatabase db, String tabla, JSONArray filas) throws JSONException {
        // Every row is deleted first, so an empty array leaves the table empty. Column names come
        // from the JSON keys, so each key must be a column of the table or insertOrThrow throws.
        db.delete(tabla, null, null);
        for (int i = 0; i < filas.length(); i++) {
            JSONObject fila = filas.getJSONObject(i);
            ContentValues valores = new ContentValues();
            Iterator<String> columnas = fila.keys();
            while (columnas.hasNext()) {
                String columna = columnas.next();
                if (fila.isNull(columna)) {
                    valores.putNull(columna);
                } else {
                    // Non-null values are stored as text whatever their JSON type; the column's
                    // SQLite affinity decides how they are kept.
                    valores.put(columna, fila.getString(columna));
                }
            }
            db.insertOrThrow(tabla, null, valores);
        }
    }

    public void EjecutarCargarProductos() {
        Thread thre = new Thread() {
            public void run() {
                final boolean cargado = CargarProductos();
                // For an existing order the lines are fetched after the catalogue, whether or not
                // it loaded, and COD is set to their count so the next line index follows them.
                if (!CODORDEN.equals("na")) {
                    LINEAS = ObtenerLineas(IP, PUERTO, CODORDEN);
                    COD = LINEAS.size();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The lines are redrawn even when the catalogue failed, so an existing
                        // order can still be viewed.
                        TablaLineas();
                        if (cargado) {
                            // A new list and a new adapter built from it are set together, sorted
                            // by name, keeping spinner positions in step with CATEGORIAS.
                            CATEGORIAS = new ArrayList<String>();
                            Cursor c = bd.getReadableDatabase().rawQuery("SELECT NOMBRE FROM CATEGORIA ORDER BY NOMBRE", null);
                            while (c.moveToNext()) {
                                CATEGORIAS.add(c.getString(0));
                            }
                            c.close();
                            spinnerCategorias.setAdapter(new SpinnerAdapter(OrdenActivity.this, CATEGORIAS));
                            prodCar = true;
                        } else {
                            Mensaje("No fue posible cargar los productos");
                        }
                    }
                });
            }
        };
        thre.start();
    }

    public void TablaProductos(String categoria) {
        // Rebuilds the product table for one category; each row holds code, name and price, in the
        // query's column order.
        Tabla2 tabla = new Tabla2(this, (TableLayout) findViewById(R.id.tablaProductos), this, tamañoPant);
        tabla.EditarTabla();
        tabla.agregarCabecera(R.array.cabecera_tabla_productos);
        Cursor c = bd.getReadableDatabase().rawQuery("SELECT CODIGO, NOMBRE, PRECIO FROM PRODUCTO WHERE CATEGORIA = ? ORDER BY NOMBRE",
                new String[]{categoria});
        while (c.moveToNext()) {
            ArrayList<String> elementos = new ArrayList<String>();
            elementos.add(c.getString(0));
            elementos.add(c.getString(1));
            elementos.add(c.getString(2));
            tabla.agregarFilaTabla(elementos);
        }
        c.close();
    }

    /**
     * Dibuja las lineas, numeradas desde 1, y al final la fila del total.
     */
    public void TablaLineas() {
        ArrayList<ArrayList<String>> filas = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < LINEAS.size(); i++) {
            Linea l = LINEAS.get(i);
            ArrayList<String> elementos = new ArrayList<String>();
            // Numbers are index + 1 for every line, cancelled ones included, since this table
            // shows all states, unlike CuentaActivity.
            elementos.add("" + (i + 1));
            elementos.add(l.cantidad);
            elementos.add(l.nombre);
            elementos.add(l.precio);
            elementos.add(l.estado);
            elementos.add("" + l.Importe());
            filas.add(elementos);
        }
        ArrayList<String> total = new ArrayList<String>();
        // The total row goes in as an ordinary last row, with "0000" in the number column.
        // Example: 2 x 10.00 active and 1 x 5.00 cancelled show rows with 20.00 and 5.00 and a
        // total of 20.00.
        total.add("0000");
        total.add("");
        total.add("");
        total.add("");
        total.add("TOTAL: ");
        total.add("" + Total(LINEAS));
        filas.add(total);
        TableLayout tablaOrden = (TableLayout) findViewById(R.id.tablaOrden);
        // Only a user with the perm extra viewing a saved order gets TablaOrdCan; new orders and
        // other users get Tabla. Both receive the same header and rows.
        if (PERM && !CODORDEN.equals("na")) {
            TablaOrdCan tabla = new TablaOrdCan(this, tablaOrden, this, tamañoPant);
            tabla.EditarTabla();
            tabla.agregarCabecera(R.array.cabecera_tabla_orden);
            for (ArrayList<String> fila : filas) {
                tabla.agregarFilaTabla(fila);
            }
        } else {
            Tabla tabla = new Tabla(this, tablaOrden, this, tamañoPant);
            tabla.EditarTabla();
            tabla.agregarCabecera(R.array.cabecera_tabla_orden);
            for (ArrayList<String> fila : filas) {
                tabla.agregarFilaTabla(fila);
            }
        }
    }

    /**
     * Ventana para agregar un producto o, con estado 2, editar la linea del indice: los ingredientes
     * que se desmarcan quedan en la nota de la linea como "SIN ...".
     */
    public void VentanaIngredientes(String codigo, String nombre, String precio, final int indice) {
        // estado is read and reset to 1 first, so an edit request lasts for this one call only,
        // even when the read-only check below returns early.
        final boolean editar = estado == 2;
        estado = 1;
        if (TIPOB.equals("2")) {
            Mensaje("ACCION NO VALIDA");
            return;
        }
        // A new line starts with quantity 1, state N and an empty note; when editing, the dialog
        // changes the object already in LINEAS, so indice must be a valid index into it.
        final Linea linea = editar ? LINEAS.get(indice) : new Linea(codigo, nombre, "1", precio, "N", "");
        View vista = getLayoutInflater().inflate(R.layout.layout_ingredientes, null);
        LinearLayout lista = (LinearLayout) vista.findViewById(R.id.listaIngredientes);
        final EditText editCantidad = (EditText) vista.findViewById(R.id.editCantidad);
        editCantidad.setText(linea.cantidad);
        final ArrayList<CheckBox> ingredientes = new ArrayList<CheckBox>();
        // A product with no ingredients gives an empty list, and its note stays empty.
        Cursor c = bd.getReadableDatabase().rawQuery("SELECT NOMBRE FROM INGREDIENTE WHERE PRODUCTO = ?", new String[]{linea.producto});
        while (c.moveToNext()) {
            CheckBox ingrediente = new CheckBox(this);
            ingrediente.setText(c.getString(0));
            // A box starts unchecked when the note contains "SIN " plus its name, found by a
            // substring search in the note.
            ingrediente.setChecked(!linea.nota.contains("SIN " + c.getString(0)));
            lista.addView(ingrediente);
            ingredientes.add(ingrediente);
        }
        c.close();

        AlertDialog.Builder ventana = new AlertDialog.Builder(this);
        ventana.setTitle(linea.nombre);
        ventana.setView(vista);
        ventana.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo, int id) {
                String cantidad = editCantidad.getText().toString();
                // Only a positive quantity is taken; an empty field, 0 or a negative value shows
                // the message and leaves the line as it was.
                if (cantidad.isEmpty() || new BigDecimal(cantidad).signum() <= 0) {
                    Mensaje("CANTIDAD NO VALIDA");
                    return;
                }
                String nota = "";
                for (CheckBox ingrediente : ingredientes) {
                    if (!ingrediente.isChecked()) {
                        // Unchecked boxes are joined in list order, e.g. unchecked CEBOLLA and SAL
                        // give "SIN CEBOLLA, SIN SAL"; all checked gives an empty note.
                        nota = nota + (nota.isEmpty() ? "" : ", ") + "SIN " + ingrediente.getText();
                    }
                }
                linea.cantidad = cantidad;
                linea.nota = nota;
                // Only a new line is appended and COD advanced; an edited line is already in
                // LINEAS.
                if (!editar) {
                    LINEAS.add(linea);
                    COD = LINEAS.size();
                }
                TablaLineas();
            }
        });
        ventana.setNegativeButton("CANCELAR", null);
        ventana.show();
    }

    /**
     * Cambia la cantidad de la linea numero codigo (desde 1) a un valor entre 0 y la que ya tiene;
     * 0 la cancela.
     */
    public void VentanaCamCantInv(final int codigo, String estadoLinea) {
        // P and C lines are refused with a message; a line in any state other than A or N gets no
        // dialog and no message.
        if (estadoLinea.equals("P")) {
            Mensaje("ESTE PRODCTO YA SE ENCUENTRA PAGADO, NO SE PUEDE MODIFICAR");
        } else if (estadoLinea.equals("C")) {
            Mensaje("ESTE PRODCTO YA SE ENCUENTRA CANCELADO EN LA VENTA, NO SE PUEDE MODIFICAR");
        } else if (estadoLinea.equals("A") || estadoLinea.equals("N")) {
            // codigo is the row number shown by TablaLineas, which starts at 1, hence the minus
            // one.
            final Linea linea = LINEAS.get(codigo - 1);
            final EditText editCantidad = new EditText(this);
            editCantidad.setInputType(InputType.TYPE_CLASS_NUMBER);
            editCantidad.setText(linea.cantidad);
            AlertDialog.Builder ventana = new AlertDialog.Builder(this);
            ventana.setTitle("CANTIDAD DE " + linea.nombre);
            ventana.setView(editCantidad);
            ventana.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo, int id) {
                    String cantidad = editCantidad.getText().toString();
                    // The quantity can only go down: with 3 on the line, 4 is refused, 2 replaces
                    // it, and 0 marks the line C while keeping 3 as its quantity, so Total leaves
                    // it out.
                    if (cantidad.isEmpty() || new BigDecimal(cantidad).compareTo(new BigDecimal(linea.cantidad)) > 0) {
                        Mensaje("LA CANTIDAD DEBE ESTAR ENTRE 0 Y " + linea.cantidad);
                        return;
                    }
                    if (new BigDecimal(cantidad).signum() == 0) {
                        linea.estado = "C";
                    } else {
                        linea.cantidad = cantidad;
                    }
                    TablaLineas();
                }
            });
            ventana.setNegativeButton("CANCELAR", null);
            ventana.show();
        }
    }

    /**
     * Envia jsonParam por POST al servicio; true si la PC contesta estado 1.
     */
    public static boolean EnviarJSON(String dWser, JSONObject jsonParam) {
        boolean enviado = false;
        try {
            // Success needs HTTP 200 and a JSON reply whose estado is "1"; any other status, a
            // reply without estado or a network error returns false.
            HttpURLConnection urlConn = (HttpURLConnection) new URL(dWser).openConnection();
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "application/json");
            urlConn.setRequestProperty("Accept", "application/json");
            urlConn.connect();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8"));
            // The body is the JSON text written as UTF-8, matching the Content-Type set above.
            writer.write(jsonParam.toString());
            writer.flush();
            writer.close();

            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder result = new StringBuilder();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                br.close();
                urlConn.disconnect();
                enviado = new JSONObject(result.toString()).getString("estado").equals("1");
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
        return enviado;
    }

    /**
     * Envia la orden con todas sus lineas: sin codigo la PC crea una orden nueva, con codigo
     * reemplaza las lineas de esa orden.
     */
    public boolean EnviarOrden() {
        try {
            JSONArray productos = new JSONArray();
            // Every line is sent, cancelled and paid ones included, each with its state.
            for (Linea l : LINEAS) {
                JSONObject producto = new JSONObject();
                producto.put("producto", l.producto);
                producto.put("nombre", l.nombre);
                producto.put("cantidad", l.cantidad);
                producto.put("precio", l.precio);
                producto.put("estado", l.estado);
                producto.put("nota", l.nota);
                productos.put(producto);
            }
            JSONObject jsonParam = new JSONObject();
            // JSONObject.NULL puts an explicit JSON null under codigo for a new order instead of
            // leaving the key out.
            jsonParam.put("codigo", CODORDEN.equals("na") ? JSONObject.NULL : CODORDEN);
            jsonParam.put("mesa", MESA);
            jsonParam.put("fechahora", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            jsonParam.put("tipo", "RESTAURANT");
            jsonParam.put("estado", "PROCESO");
            // subtotal and total carry the same value, the sum of the lines that are not
            // cancelled, as a string such as 20.00.
            jsonParam.put("subtotal", "" + Total(LINEAS));
            jsonParam.put("total", "" + Total(LINEAS));
            jsonParam.put("usuario", USUARIO);
            jsonParam.put("productos", productos);
            return EnviarJSON("http://" + IP + ":" + PUERTO + "/ServiciosWeb/insertar_orden.php", jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void EjecutarEnviarOrden() {
        Thread thre = new Thread() {
            public void run() {
                final boolean enviada = EnviarOrden();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the screen closes; on failure it stays open with LINEAS
                        // intact so the order can be sent again.
                        if (enviada) {
                            Mensaje("ORDEN ENVIADA");
                            finish();
                        } else {
                            Mensaje("NO SE PUDO ENVIAR LA ORDEN");
                        }
                    }
                });
            }
        };
        thre.start();
    }

    public void Mensaje(String mensaje) {
        // The "" + prefix turns a null message into the text "null" before it reaches makeText.
        Toast toast = Toast.makeText(this, "" + mensaje, Toast.LENGTH_LONG);
        toast.show();
    }
}
