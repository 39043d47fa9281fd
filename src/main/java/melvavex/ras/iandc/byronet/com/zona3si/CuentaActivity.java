/*
 * Shows the bill of one order and charges it. onCreate reads the connection data, order code and
 * permission from the intent extras, then EjecutarObtenerCuenta fetches the order lines on a
 * background thread through OrdenActivity.ObtenerLineas and hands them to TablaCuenta on the UI
 * thread, which draws the rows and the total. The client button starts the scanner for a result,
 * and onActivityResult keeps the returned client code in codigoCliente. The charge button runs
 * Cobrar off the UI thread and closes the screen when the server accepts the sale.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * La cuenta de una orden: sus lineas y el total. El cliente se identifica escaneando su tarjeta
 * con SimpleScannerActivity2; con el permiso de cobro, la cuenta se cobra y la orden se completa.
 */
public class CuentaActivity extends AppCompatActivity {

    /**
     * Request code that ties the scanner's result back to this screen in onActivityResult; results
     * for any other code are passed over.
     */
    static final int CLIENTE_ESCANEADO = 1;
    String IP, PUERTO, USUARIO, MESA, CODORDEN, CLIENTE;
    /**
     * Stays empty until a scan returns RESULT_OK, so a bill charged without scanning sends an
     * empty client code to the server.
     */
    String codigoCliente = "";
    boolean PERM;
    int tamañoPant;
    Bundle bundle;
    TextView textTotal, textCliente;
    Button bCliente, bCobrar;
    /**
     * Replaced whole by EjecutarObtenerCuenta; both TablaCuenta and Cobrar read it, so the charged
     * total comes from the same lines that were drawn.
     */
    ArrayList<OrdenActivity.Linea> LINEAS = new ArrayList<OrdenActivity.Linea>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuenta);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.volver);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        tamañoPant = dm.widthPixels;

        // The extras are read without checks, so the launching intent must carry them; a missing
        // perm extra reads as false.
        bundle = getIntent().getExtras();
        IP = bundle.getString("ip");
        PUERTO = bundle.getString("puerto");
        USUARIO = bundle.getString("usuario");
        MESA = bundle.getString("mesa");
        CODORDEN = bundle.getString("codOrden");
        CLIENTE = bundle.getString("cliente");
        PERM = bundle.getBoolean("perm");
        setTitle("CUENTA MESA: " + MESA + " " + CLIENTE);

        textTotal = (TextView) findViewById(R.id.textTotalCuenta);
        textCliente = (TextView) findViewById(R.id.textClienteCuenta);
        bCliente = (Button) findViewById(R.id.bClienteCuenta);
        bCobrar = (Button) findViewById(R.id.bCobrarCuenta);
        // Charging needs the perm extra to be true, while scanning a client is open to every user.
        bCobrar.setEnabled(PERM);
        bCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner gets the server address, user and order code; onActivityResult then
                // reads codigo, nombre and puntos from its result.
                Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity2.class);
                intent.putExtra("ip", IP);
                intent.putExtra("puerto", PUERTO);
                intent.putExtra("usuario", USUARIO);
                intent.putExtra("orden", CODORDEN);
                startActivityForResult(intent, CLIENTE_ESCANEADO);
            }
        });
        bCobrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EjecutarCobrar();
            }
        });
        // The fetch starts last, after every view is bound, because its UI-thread callback writes
        // into textTotal and the table.
        EjecutarObtenerCuenta();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the previous client in place; a later successful scan replaces
        // both the code and the shown text.
        if (requestCode == CLIENTE_ESCANEADO && resultCode == Activity.RESULT_OK) {
            codigoCliente = data.getStringExtra("codigo");
            textCliente.setText("CLIENTE: " + data.getStringExtra("nombre") + "  PUNTOS: " + data.getStringExtra("puntos"));
        }
    }

    /**
     * The toolbar's up arrow just closes this screen; any other item goes to the base class.
     */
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

    public void EjecutarObtenerCuenta() {
        // Network calls run on their own thread because Android does not allow them on the UI
        // thread, and the drawing is posted back with runOnUiThread because views may only be
        // touched there.
        Thread thre = new Thread() {
            public void run() {
                LINEAS = OrdenActivity.ObtenerLineas(IP, PUERTO, CODORDEN);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TablaCuenta();
                    }
                });
            }
        };
        thre.start();
    }

    /**
     * Las lineas canceladas no se cobran y no se muestran.
     */
    public void TablaCuenta() {
        TablaCuenta tabla = new TablaCuenta(this, (TableLayout) findViewById(R.id.tablaCuenta), this, tamañoPant);
        tabla.EditarTabla();
        tabla.agregarCabecera(R.array.cabecera_tabla_cuenta);
        for (OrdenActivity.Linea l : LINEAS) {
            if (!l.estado.equals("C")) {
                ArrayList<String> elementos = new ArrayList<String>();
                elementos.add(l.cantidad);
                elementos.add(l.nombre);
                elementos.add(l.precio);
                elementos.add("" + l.Importe());
                tabla.agregarFilaTabla(elementos);
            }
        }
        textTotal.setText("TOTAL: $" + OrdenActivity.Total(LINEAS));
    }

    /**
     * Registra la venta de la orden en la PC, que la marca como completa.
     */
    public boolean Cobrar() {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("orden", CODORDEN);
            // The sale time is the device clock in its default zone, formatted as yyyy-MM-dd
            // HH:mm:ss.
            jsonParam.put("fechahora", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            jsonParam.put("usuario", USUARIO);
            jsonParam.put("cliente", codigoCliente);
            // Sent as a string, computed like the shown total, from the lines that are not
            // cancelled.
            jsonParam.put("total", "" + OrdenActivity.Total(LINEAS));
            // The result is EnviarJSON's: true only for an HTTP 200 reply whose estado is "1"; a
            // JSON building error returns false here.
            return OrdenActivity.EnviarJSON("http://" + IP + ":" + PUERTO + "/ServiciosWeb/insertar_venta.php", jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void EjecutarCobrar() {
        Thread thre = new Thread() {
            public void run() {
                final boolean cobrada = Cobrar();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the screen closes; on failure it stays open so the user can
                        // press charge again.
                        if (cobrada) {
                            Toast.makeText(CuentaActivity.this, "CUENTA COBRADA", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(CuentaActivity.this, "NO SE PUDO COBRAR LA CUENTA", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        thre.start();
    }
}
