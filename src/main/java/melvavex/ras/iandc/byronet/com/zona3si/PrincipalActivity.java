/*
 * Shows the restaurant's tables as a grid of images, three per row, and sends the user from a
 * tapped table or the navigation drawer to order, bill, sales, purchase and cash screens. Every
 * HTTP/JSON call goes to the server whose IP and port arrive in the launching Intent. Each call
 * runs on a plain Thread that posts its result back with runOnUiThread. onCreate starts the
 * permission load; CrearBotones joins that thread before asking for tables, EjecutarDatosMesa adds
 * each table's state and images, and Botones draws the grid. Permiso tests the permission fields'
 * three-letter codes before each action, and Servicio is started after a grid is built.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import layout.header_navview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields shared between the UI thread and the worker threads started
 * here; workers reassign the lists and permission strings, and the UI thread reads them later
 * inside runOnUiThread blocks.
 */
public class PrincipalActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    TextView user,textUsuario,textInfo,tNombreMe,textVersion,textDesarrollo,textContacto,tituloOrden;
    Button bCerrar,bCuenta,bDetalle,bOrden,bAceptarINFO;
    LinearLayout contenedor,conte,conteText,contenedorFondo;
    private ProgressDialog mProgress;
    public int width;
    int height;
    /**
     * datosM lists the tables in server order. datosME is rebuilt from it in the same order,
     * adding state, order code and name. ObtenerCambios compares the two by position, so both must
     * stay in step.
     */
    ArrayList<datosMesa> datosM;
    ArrayList<datosMesaEstado> datosME;
    /**
     * iniciarSer true means the next completed Botones call starts Servicio; Botones clears it and
     * onStop sets it again. insertar carries the CrearOrden result from the worker thread to the
     * toast in EjecutarInsertarOrden.
     */
    boolean iniciarSer=true,insertar=false,insertarOrden=false;
    View popupView;
    View popupView2;
    PopupWindow popupWindow,popupWindow2,popupWindow3;
    LayoutInflater layoutInflater,layoutInflater2,layoutInflater3;
    View popupView3;
    FloatingActionButton BCerrarOrdenes;
    ObtenerWebService3 hiloconexion;
    /**
     * Result of the last CrearOrden call. It changes only when the server answers estado 1 or 2,
     * so after a network, HTTP or JSON failure the previous value is returned;
     * EjecutarInsertarOrden resets it to false after a success.
     */
    Boolean ba = false;
    /**
     * tr is reused by CrearBotones and EjecutarDatosMesa for their workers. hiloPermisos is the
     * permission loader that CrearBotones joins, so EjecutarObtenerPermisos must create it before
     * any grid build.
     */
    Thread tr,hiloPermisos;
    /**
     * b is the 1..3 position of a table within the current full row while Botones runs.
     * numeroMesas counts the tables added by obtenerRegistroMesa; CrearBotones zeroes it before
     * each fetch because obtenerRegistroMesa only increments it.
     */
    int b=0,numeroMesas=0;
    Typeface FontLoaderTypeface;
    String ExternalFontPath;
    /**
     * Images already scaled to cell size for free (scaledis) and occupied (scaleocup) tables, plus
     * the full-screen background. onCreate fills the first two from bundled resources, and
     * EjecutarDatosMesa replaces them when the server sends its own images.
     */
    Bitmap scaledis,scaleocup,scaleFondo;
    Bitmap imMesaDis,imMesaOcup;
    String nombreTemporal,n;
    header_navview head;
    NavigationView navView;
    View viewHeader;
    Bundle bundle;
    ImageView imagenLogo;
    String IP,PUERTO,USUARIO;
    /**
     * Cleared in onStop and onDestroy so that a table-state comparison still running in
     * ObtenerCambios neither rebuilds the grid nor restarts Servicio after the screen has stopped;
     * Botones sets it again when it starts the service.
     */
    boolean servicioActivo=true;
    LayoutInflater layoutInflaterHeader;
    String logo="",logoMesaDes="",logoMesaOcu="",logoFondo="";
    /**
     * Static copy of the logged-in user, assigned in onCreate, so it can be read without a
     * reference to this activity.
     */
    public static String USUARIO2="";
    /**
     * Permission data written by ObtenerPermisoUsuario. TIPOPERM is a role name compared with
     * MESERO, REPARTIDOR and ADMINISTRADOR. The others are runs of three-character codes tested by
     * Permiso. All start empty, so until the load succeeds every Permiso check is false.
     */
    String TIPOPERM="",GENERALPERM="",RESTAURANTEPERM="",ORDENPERM="",VENTAPERM="",COMPRAPERM="",MESEROPERM="";
    String razonSocial="";
    /**
     * Parallel lists describing the orders of one table; index i in each refers to the same order.
     * ObtenerOrdenMesa fills them and COD keeps the codes first received. ObtenerOrdenDia
     * overwrites CODIGODIA entries with each order's unique code.
     */
    ArrayList<String> CODIGODIA  = new ArrayList<>();
    ArrayList<String> COD  = new ArrayList<>();
    ArrayList<String> NOMBRECLIENTE  = new ArrayList<>();
    ArrayList<String> FECHAHORA  = new ArrayList<>();
    ArrayList<String> TIPO  = new ArrayList<>();
    ArrayList<String> DATOENVIO  = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed to portrait, so the width and height measured below, used for every
        // cell size, refer to the portrait display.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // permitAll replaces the UI thread's StrictMode policy, so StrictMode no longer flags disk
        // or network access made on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Toolbar toolbar=(Toolbar) findViewById(R.id.appbar);

        setTitle("Restaurante Zona3");
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/bru.ttf");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menud);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        head=new header_navview();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        width = dm.widthPixels;
        height=dm.heightPixels;

        int dens=dm.densityDpi;
        // widthPix and heightPix are only logged. Example: widthPixels 1080 and densityDpi 480
        // give (1080/3 - 10) * 3.0 = 1050; the integer division by 3 happens before the density
        // factor is applied.
        int widthPix = (int)Math.ceil((((dm.widthPixels/3))-10 )* (dens/160d));
        int heightPix = (int) Math.ceil((dm.heightPixels)*(dens/160d));
        System.err.println("ancho de pantalla: "+widthPix+" dip: "+width);
        System.err.println("largo de pantalla: "+heightPix+" dip: "+height);

        // getExtras is dereferenced without a check, so the launching Intent must carry extras.
        // ip, puerto and usuario become null when absent, and string concatenation would then put
        // the text null into every server URL.
        bundle =getIntent().getExtras();

        IP=bundle.getString("ip");
        PUERTO=bundle.getString("puerto");
        USUARIO=bundle.getString("usuario");
        USUARIO2=USUARIO;

        mProgress = new ProgressDialog(this);

        iniciarSer=true;

        contenedor=(LinearLayout)findViewById(R.id.scontenedor2);
        contenedorFondo=(LinearLayout)findViewById(R.id.layoutPrincipal);
        conte=new LinearLayout(getApplicationContext());
        conteText=new LinearLayout(getApplicationContext());

        hiloconexion=new ObtenerWebService3();

        // Registers this activity with Servicio through its static setter before iniciarSer ever
        // starts the service.
        Servicio.setUpdateListener(this);

        layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Popup shown when a table is tapped. Its four buttons get new click listeners on every
        // tap, so they always act on the last tapped table's name and state.
        popupView = layoutInflater.inflate(R.layout.layout_controles_orden, null);
        popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        bCerrar=(Button)popupView.findViewById(R.id.bCerrar);
        bOrden=(Button)popupView.findViewById(R.id.bOrden);
        bCuenta=(Button)popupView.findViewById(R.id.bCuenta);
        bDetalle=(Button)popupView.findViewById(R.id.bDetalle);
        tNombreMe=(TextView)popupView.findViewById(R.id.tnombreMe);

        layoutInflater2 = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Information popup for the menu_informacion drawer item. It is focusable and ignores
        // outside touches, so only its accept button closes it.
        popupView2 = layoutInflater2.inflate(R.layout.layout_informacion, null);
        popupWindow2 = new PopupWindow(
                popupView2,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow2.setFocusable(true);
        popupWindow2.setTouchable(true);
        popupWindow2.setOutsideTouchable(false);

        bAceptarINFO=(Button)popupView2.findViewById(R.id.bAceptarInfo);
        textInfo=(TextView)popupView2.findViewById(R.id.textByronetInfo);
        textVersion=(TextView)popupView2.findViewById(R.id.textVersionInfo);
        textDesarrollo=(TextView)popupView2.findViewById(R.id.textDesarrolloInfo);
        textContacto=(TextView)popupView2.findViewById(R.id.textContactoInfo);

        layoutInflater3 = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Orders popup that TablaOrdenes fills with one table's orders. Like the information
        // popup, it closes only through its own floating close button.
        popupView3 = layoutInflater3.inflate(R.layout.layout_ordenes, null);
        popupWindow3 = new PopupWindow(
                popupView3,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow3.setFocusable(true);
        popupWindow3.setTouchable(true);
        popupWindow3.setOutsideTouchable(false);

        tituloOrden=(TextView)popupView3.findViewById(R.id.texttitulo);
        BCerrarOrdenes =(FloatingActionButton) popupView3.findViewById(R.id.fabCerrarOrdenes);
        BCerrarOrdenes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow3.dismiss();
            }
        });

        drawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);

        navView=(NavigationView)findViewById(R.id.navview);
        // The user name and logo views belong to the drawer's header, not to the activity layout,
        // so they are found through getHeaderView(0).
        View hView=navView.getHeaderView(0);

        textUsuario=(TextView)hView.findViewById(R.id.textUsuarioHeader);
        imagenLogo=(ImageView)hView.findViewById(R.id.imageViewLogo);

        textUsuario.setText(USUARIO);

        // Each drawer item that opens another screen first checks one permission string for a
        // three-letter code. It then passes usuario, ip and puerto so the next screen talks to the
        // same server. Without the code only a toast is shown.
        navView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Fragment fragment = null;
                        Boolean fragmentTransaction = false;
                        switch (item.getItemId())
                        {
                            case R.id.menu_ordenes:
                                // Example: ORDENPERM "EDIDET" is read as blocks EDI and DET, so
                                // this check passes; "XDET" is read as XDE plus an ignored
                                // trailing T, so it fails.
                                if(Permiso(ORDENPERM,"DET")){
                                    Intent intent = new Intent(getApplicationContext(), OrdenesActivity.class);
                                    intent.putExtra("usuario", USUARIO);
                                    intent.putExtra("ip", IP);
                                    intent.putExtra("puerto", PUERTO);
                                    startActivity(intent);
                                }else {
                                    Mensaje("NO CUENTA CON EL PERMISO DE USUARIO NECESARIO PARA REALIZAAR ESTA ACCION");
                                }
                                break;
                            case R.id.menu_ventas:
                                if(Permiso(VENTAPERM,"DET")){
                                    Intent intent = new Intent(getApplicationContext(), Ventasctivity.class);
                                    intent.putExtra("usuario", USUARIO);
                                    intent.putExtra("ip", IP);
                                    intent.putExtra("puerto", PUERTO);
                                    startActivity(intent);
                                }else {
                                    Mensaje("NO CUENTA CON EL PERMISO DE USUARIO NECESARIO PARA REALIZAAR ESTA ACCION");
                                }
                                break;
                            case R.id.menu_compras:
                                if(Permiso(COMPRAPERM,"EDI")){
                                    Intent intent = new Intent(getApplicationContext(), ComprasActivity.class);
                                    intent.putExtra("usuario", USUARIO);
                                    intent.putExtra("ip", IP);
                                    intent.putExtra("puerto", PUERTO);
                                    startActivity(intent);
                                }else {
                                    Mensaje("NO CUENTA CON EL PERMISO DE USUARIO NECESARIO PARA REALIZAAR ESTA ACCION");
                                }
                                break;
                            // Money in and money out share MovimientosActivity; only the title and
                            // the server script prefix in link differ. Both require CAJ in
                            // GENERALPERM, like the cash state item.
                            case R.id.menu_entradas_dinero:
                                if(Permiso(GENERALPERM,"CAJ")){
                                    Intent intent = new Intent(getApplicationContext(), MovimientosActivity.class);
                                    intent.putExtra("usuario", USUARIO);
                                    intent.putExtra("ip", IP);
                                    intent.putExtra("puerto", PUERTO);
                                    intent.putExtra("titulo", "Entradas de dinero");
                                    intent.putExtra("link", "obtener_ingreso.php?fechahora=");
                                    startActivity(intent);
                                }else {
                                    Mensaje("NO CUENTA CON EL PERMISO DE USUARIO NECESARIO PARA REALIZAAR ESTA ACCION");
                                }
                                break;
                            case R.id.menu_salidas_dinero:
                                if(Permiso(GENERALPERM,"CAJ")){
                                    Intent intent = new Intent(getApplicationContext(), MovimientosActivity.class);
                                    intent.putExtra("usuario", USUARIO);
                                    intent.putExtra("ip", IP);
                                    intent.putExtra("puerto", PUERTO);
                                    intent.putExtra("titulo", "Salidas de dinero");
                                    intent.putExtra("link", "obtener_egreso.php?fechahora=");
                                    startActivity(intent);
                                }else {
                                    Mensaje("NO CUENTA CON EL PERMISO DE USUARIO NECESARIO PARA REALIZAAR ESTA ACCION");
                                }
                                break;
                            case R.id.menu_estado_caja:
                                if(Permiso(GENERALPERM,"CAJ")){
                                    Intent intent = new Intent(getApplicationContext(), CajaActivity.class);
                                    intent.putExtra("usuario", USUARIO);
                                    intent.putExtra("ip", IP);
                                    intent.putExtra("puerto", PUERTO);
                                    startActivity(intent);
                                }else {
                                    Mensaje("NO CUENTA CON EL PERMISO DE USUARIO NECESARIO PARA REALIZAAR ESTA ACCION");
                                }
                                break;
                            case R.id.menu_informacion:
                                textInfo.setText("Sistema de administraciòn y control de restaurantes, de cualquier tipo\ny para todos los servicios.");
                                textVersion.setText(BDNames.VERSIONNAME);
                                textDesarrollo.setText("Desarrollos Ejemplo S.A. de C.V.\n        bajo la licencia y marca Marca Ejemplo.");
                                textContacto.setText("Telefono:(555)000 0000\nCorreo: soporte@proveedor.example\ncorreo empresa: contacto@empresa.example");

                                bAceptarINFO.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        popupWindow2.dismiss();
                                    }
                                });

                                popupWindow2.showAtLocation(contenedorFondo, Gravity.CENTER, 0, 0);
                                break;
                            // Logout deletes the two session files that EscribirUsuario and
                            // EscribirPass write and stops Servicio. It then opens LoginActivity
                            // with the same ip and puerto, so the server link is kept while the
                            // user signs in again.
                            case R.id.menu_salir:
                                EliminarSesion("tlpfjfons.bnt");
                                EliminarSesion("whdjdmnfons.bnt");
                                pararSer();
                                Intent inten = new Intent(getApplicationContext(), LoginActivity.class);
                                inten.putExtra("ip", IP);
                                inten.putExtra("puerto", PUERTO);
                                startActivity(inten);
                                finish();
                                break;
                            // Unlinking stops NotificacionService and deletes the two session
                            // files plus two more. It then opens MainActivity without any
                            // connection extras.
                            case R.id.menu_desvincular:
                                pararSer2();
                                EliminarSesion("zmxncbfons.bnt");
                                EliminarSesion("qpwoeifons.bnt");
                                EliminarSesion("tlpfjfons.bnt");
                                EliminarSesion("whdjdmnfons.bnt");
                                Intent inte = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(inte);
                                finish();
                                break;
                        }
                        if(fragmentTransaction) {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, fragment)
                                    .commit();

                            item.setChecked(true);
                            getSupportActionBar().setTitle(item.getTitle());
                        }

                        // The drawer closes after every item, including those that only show a
                        // permission toast.
                        drawerLayout.closeDrawers();

                        return true;
                    }
                });

        // Cell size in pixels. Tablets use a third of the screen width minus 40, and phones use a
        // third of the 200 dp from DesidadPixeles. Example: a tablet 1200 px wide gives 1200/3 -
        // 40 = 360; a phone with density 3.0 gives 600/3 = 200.
        float tam;
        if (esTablet(this)){
            tam=(width/3)-40;
        }
        else{
            tam=DesidadPixeles()/3;
        }

        // Floors the float and turns it into an int through its scale-0 decimal text, so 66.67
        // becomes "66" and then 66. createScaledBitmap needs a positive size, so ta must be above
        // zero; DesidadPixeles returns 0 for densities its switch does not list.
        BigDecimal t=new BigDecimal(""+tam).setScale(0, RoundingMode.FLOOR);
        int ta=Integer.parseInt(""+t);

        if (esTablet(this)){
            // Tablets load the 400x400 drawable and phones the mipmap version. Both are scaled to
            // ta by ta, with filtering off, and serve as the images until the server sends its
            // own.
            imMesaDis= BitmapFactory.decodeResource(getResources(), R.drawable.mesadisponible400x400);
        }
        else{
            imMesaDis= BitmapFactory.decodeResource(getResources(), R.mipmap.mesadisponible);
        }

        scaledis= Bitmap.createScaledBitmap(imMesaDis,ta,ta,false);

        if (esTablet(this)){
            imMesaOcup= BitmapFactory.decodeResource(getResources(), R.drawable.mesaocupada400x400);
        }
        else{
            imMesaOcup= BitmapFactory.decodeResource(getResources(), R.mipmap.mesaocupada);
        }
        scaleocup= Bitmap.createScaledBitmap(imMesaOcup,ta,ta,false);

        // Starts the permission, logo and company loader. CrearBotones, called from onResume,
        // joins its thread, so it has to be started here first.
        EjecutarObtenerPermisos(USUARIO);

    }

    /**
     * Converts 200 dp to pixels. In every listed case densidad is scale times N and is then
     * divided by the same N, so the result is 200 * density; density 3.0 gives 600. A densityDpi
     * that is not in the switch leaves pixels at 0.
     */
    public float DesidadPixeles(){
        float densidad=0;
        float scale= getApplicationContext().getResources().getDisplayMetrics().density;
        int dips= 200;
        float pixels = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        switch (densityDpi){
            case DisplayMetrics.DENSITY_LOW:densidad= scale*120;
                pixels = dips*(densidad/120);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:densidad= scale*160;
                pixels = dips*(densidad/160);
                break;
            case DisplayMetrics.DENSITY_TV:densidad= scale*213;
                pixels = dips*(densidad/213);
                break;
            case DisplayMetrics.DENSITY_HIGH:densidad= scale*240;
                pixels = dips*(densidad/240);
                break;
            case DisplayMetrics.DENSITY_280:densidad= scale*280;
                pixels = dips*(densidad/280);
                break;
            case DisplayMetrics.DENSITY_XHIGH:densidad= scale*320;
                pixels = dips*(densidad/320);
                break;
            case DisplayMetrics.DENSITY_360:densidad= scale*360;
                pixels = dips*(densidad/360);
                break;
            case DisplayMetrics.DENSITY_400:densidad= scale*400;
                pixels = dips*(densidad/400);
                break;
            case DisplayMetrics.DENSITY_420:densidad= scale*420;
                pixels = dips*(densidad/420);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:densidad= scale*480;
                pixels = dips*(densidad/480);
                break;
            case DisplayMetrics.DENSITY_560:densidad= scale*560;
                pixels = dips*(densidad/560);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:densidad= scale*640;
                pixels = dips*(densidad/640);
                break;
        }
        Log.d(this.getClass().getSimpleName(), "pixels:" + Float.toString(pixels));
        return pixels;
    }

    /**
     * Back closes an open drawer or else finishes the activity, and Menu toggles the drawer. Other
     * keys get no handling here, and false is returned for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else finish();

        }
        else if(keyCode==KeyEvent.KEYCODE_MENU){
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else drawerLayout.openDrawer(GravityCompat.START);
        }
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        drawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valor=false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                valor=true;
                break;
            default: valor=super.onOptionsItemSelected(item);
        }
        return valor;
    }

    /**
     * Loads one table's orders in the background, then on the UI thread copies CODIGODIA into COD
     * and starts one EjecutarOrdenDia per order. Each of those calls TablaOrdenes when its own
     * lookup ends. With three orders the popup table is rebuilt three times, in whatever order the
     * lookups finish. An empty list shows only the permission toast, whether it comes from no
     * orders, a refused query or a network failure.
     */
    public void EjecutarOrdenMesa(final String mesa,final String usuario,final String permiso, final String tab){

        Thread thre=new Thread(){
            public void run(){
                ObtenerOrdenMesa(mesa,usuario,permiso);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // COD is filled before each EjecutarOrdenDia worker starts. Those workers
                        // overwrite CODIGODIA entries in place, and COD is what keeps the first
                        // code of each row.
                        COD =new ArrayList<String>();
                        if(CODIGODIA.size()>0) {
                            for (int i = 0; i < CODIGODIA.size(); i++) {
                                COD.add(CODIGODIA.get(i));
                                EjecutarOrdenDia(CODIGODIA.get(i), i, tab,mesa);
                            }
                        }else{
                            Mensaje("NO CUENTA CON EL PERMISO PARA VER O MODIFICAR ORDENES GENERADAS POR OTROS MESEROS");
                        }
                    }
                });
            }
        };
        thre.start();
    }

    /**
     * Fetches the unique code of the order at index, then redraws the orders table. index ties the
     * answer to the same position in CODIGODIA.
     */
    public void EjecutarOrdenDia(final String codigo,final int index, final String tab,final String mesa){

        Thread thre=new Thread(){
            public void run(){
                ObtenerOrdenDia(codigo,index);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TablaOrdenes(tab,mesa);
                    }
                });
            }
        };
        thre.start();
    }

    /**
     * Shows the orders popup and rebuilds its table: val "0" uses TablaMesa for order details, "1"
     * uses TablaMesaCuenta for billing, and any other value shows the popup with no rows. Each row
     * holds mesa, first code, unique code, client, date-time, type and delivery person, all read
     * at the same index.
     */
    public void TablaOrdenes(final String val,String mesa){
        popupWindow3.showAtLocation(contenedorFondo, Gravity.CENTER, 0, 0);
        if(val.equals("0")) {
            final TablaMesa tabla = new TablaMesa(this, (TableLayout) popupView3.findViewById(R.id.tablaOrdenes), this, width);
            tabla.EditarTabla();
            tabla.agregarCabecera(R.array.cabecera_tabla_mesa);
            // A REPARTIDOR sees only PARALLEVAR orders. Skipped indexes are skipped in every list
            // at once, so the columns of each row still belong to one order.
            if(TIPOPERM.equals("REPARTIDOR")) {
                for (int i=0; i<NOMBRECLIENTE.size(); i++){
                    if(TIPO.get(i).equals("PARALLEVAR")) {
                        ArrayList<String> elementos = new ArrayList<String>();
                        elementos.add(mesa);
                        elementos.add(COD.get(i));
                        elementos.add(CODIGODIA.get(i));
                        elementos.add(NOMBRECLIENTE.get(i));
                        elementos.add(FECHAHORA.get(i));
                        elementos.add(TIPO.get(i));
                        elementos.add(DATOENVIO.get(i));
                        tabla.agregarFilaTabla(elementos);
                    }
                }
            }else {
                for (int i = 0; i < NOMBRECLIENTE.size(); i++) {
                    ArrayList<String> elementos = new ArrayList<String>();
                    elementos.add(mesa);
                    elementos.add(COD.get(i));
                    elementos.add(CODIGODIA.get(i));
                    elementos.add(NOMBRECLIENTE.get(i));
                    elementos.add(FECHAHORA.get(i));
                    elementos.add(TIPO.get(i));
                    // In detail mode a RESTAURANT order shows NA as delivery person; in billing
                    // mode below, the stored value is shown for every type.
                    if (TIPO.get(i).equals("RESTAURANT")) {
                        elementos.add("NA");
                    } else {
                        elementos.add(DATOENVIO.get(i));
                    }
                    tabla.agregarFilaTabla(elementos);
                }
            }
        }else if(val.equals("1")){
            final TablaMesaCuenta tabla = new TablaMesaCuenta(this, (TableLayout) popupView3.findViewById(R.id.tablaOrdenes), this, width);
            tabla.EditarTabla();
            tabla.agregarCabecera(R.array.cabecera_tabla_mesa);
            if(TIPOPERM.equals("REPARTIDOR")) {
                for (int i=0; i<NOMBRECLIENTE.size(); i++){
                    if(TIPO.get(i).equals("PARALLEVAR")) {
                        ArrayList<String> elementos = new ArrayList<String>();
                        elementos.add(mesa);
                        elementos.add(COD.get(i));
                        elementos.add(CODIGODIA.get(i));
                        elementos.add(NOMBRECLIENTE.get(i));
                        elementos.add(FECHAHORA.get(i));
                        elementos.add(TIPO.get(i));
                        elementos.add(DATOENVIO.get(i));
                        tabla.agregarFilaTabla(elementos);
                    }
                }
            }else {
                for (int i = 0; i < NOMBRECLIENTE.size(); i++) {
                    ArrayList<String> elementos = new ArrayList<String>();
                    elementos.add(mesa);
                    elementos.add(COD.get(i));
                    elementos.add(CODIGODIA.get(i));
                    elementos.add(NOMBRECLIENTE.get(i));
                    elementos.add(FECHAHORA.get(i));
                    elementos.add(TIPO.get(i));
                    elementos.add(DATOENVIO.get(i));
                    tabla.agregarFilaTabla(elementos);
                }
            }
        }
    }

    /**
     * Returns one field of a table's state record: val 0 gives estado, 1 codigo and 2 nombre. If
     * the array has several entries, the last one wins. COMPLETO is returned on estado 2, on a
     * non-200 answer, on any caught failure and for any val outside 0 to 2.
     */
    public String obtenerEstadoMesa(String mesa,int val) {

        String devuelve="COMPLETO";

        // Only spaces in the table name are encoded as %20; every other character goes into the
        // query string as it is.
        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_estado_mesa.php?mesa="+mesa.replaceAll(" ","%20");

        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");

            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray mesasJSON = respuestaJSON.getJSONArray("mesa");

                    for(int i=0;i<mesasJSON.length();i++) {

                        if(val==0) {

                            devuelve = mesasJSON.getJSONObject(i).getString("estado");
                        }else if(val==1){
                            devuelve = mesasJSON.getJSONObject(i).getString("codigo");
                        }
                        else if(val==2){
                            devuelve = mesasJSON.getJSONObject(i).getString("nombre");
                        }
                    }
                }else if(resultJSON.equals("2")) {
                    devuelve="COMPLETO";
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
        return devuelve;
    }

    /**
     * Refills the parallel order lists for one table. A tipoPerm of MESERO asks the per-user
     * script, so only that user's orders come back. Any other value, including the empty string
     * PermisoMesero can return, asks the admin script for all orders of the table. The five lists
     * get new objects before the request, so after a failure they are all empty.
     */
    public void ObtenerOrdenMesa(String mesa,String usuario,String tipoPerm) {
        String dWser="";
        CODIGODIA  = new ArrayList<>();
        NOMBRECLIENTE  = new ArrayList<>();
        FECHAHORA  = new ArrayList<>();
        TIPO  = new ArrayList<>();
        DATOENVIO  = new ArrayList<>();

        if(tipoPerm.equals("MESERO")) {
            dWser = "http://" + IP + ":" + PUERTO + "/ServiciosWeb/obtener_orden_mesa.php?mesa=" + mesa.replaceAll(" ", "%20") + "&usuario=" + usuario.replaceAll(" ", "%20");
        }else{
            dWser = "http://" + IP + ":" + PUERTO + "/ServiciosWeb/obtener_orden_mesa_admin.php?mesa=" + mesa.replaceAll(" ", "%20");
        }
        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");

            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray mesasJSON = respuestaJSON.getJSONArray("orden");

                    for(int i=0;i<mesasJSON.length();i++) {

                        CODIGODIA.add(mesasJSON.getJSONObject(i).getString("codigo"));
                        NOMBRECLIENTE.add(mesasJSON.getJSONObject(i).getString("nombre"));
                        FECHAHORA.add(mesasJSON.getJSONObject(i).getString("fechahora"));
                        TIPO.add(mesasJSON.getJSONObject(i).getString("tipo"));
                        // Default used when an order carries no datoenvio. DatoEnvio turns it into
                        // General, which DetalleOrden treats as an order any delivery user may
                        // take.
                        String datoEnvio="REP:General\nDOM:\nTEL:\nNOT";
                        try {
                            datoEnvio=mesasJSON.getJSONObject(i).getString("datoenvio");
                        }catch (Exception e){}
                        DATOENVIO.add(DatoEnvio(datoEnvio));
                    }
                }else if(resultJSON.equals("2")) {
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Splits the delivery text on newlines and returns only the first line with REP: removed. The
     * text needs at least four lines, or lines[3] throws ArrayIndexOutOfBoundsException.
     * String.split drops trailing empty strings, so a text whose last line is empty counts one
     * line fewer. Example: the default lines REP:General, DOM:, TEL:, NOT give General.
     */
    public String DatoEnvio(String datoEnvio){
        String [] lineas = datoEnvio.split ("\n");

        String repartidor = lineas [0].replaceAll("REP:","");
        String domicilio = lineas [1].replaceAll("DOM:","");
        String telefono = lineas [2].replaceAll("TEL:","");
        String notas = lineas [3].replaceAll("NOT:","");
        return repartidor;
    }

    /**
     * Looks up an order's unique code and writes it into CODIGODIA at index. Several of these run
     * at once from EjecutarOrdenMesa, each writing its own index. If the lookup fails, the entry
     * keeps the code from ObtenerOrdenMesa.
     */
    public void ObtenerOrdenDia(String codigo,int index) {
        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_orden_dia_mesa.php?codigo="+codigo.replaceAll(" ","%20");

        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0" +" (Linux; Android 1.5; es-ES) Ejemplo HTTP");

            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray mesasJSON = respuestaJSON.getJSONArray("codigo");

                    for(int i=0;i<mesasJSON.length();i++) {

                        CODIGODIA.set(index,mesasJSON.getJSONObject(i).getString("codigounico"));
                    }
                }else if(resultJSON.equals("2")) {
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Returns the company logo as Base64 text from the last element of imagen, or an empty string
     * on any HTTP or parse failure. On estado 2 it returns COMPLETO, which is not empty, so
     * EjecutarObtenerPermisos still passes it to decodeBitmap.
     */
    public String obtenerLogo() {

        String devuelve="";

        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_logo_empresa2.php";

        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");

            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray mesasJSON = respuestaJSON.getJSONArray("imagen");

                    for(int i=0;i<mesasJSON.length();i++) {

                        devuelve = mesasJSON.getJSONObject(i).getString("logo");
                    }
                }else if(resultJSON.equals("2")) {
                    devuelve="COMPLETO";
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}

        return devuelve;
    }

    /**
     * Returns a Base64 image: o selects the occupied-table image, d the free-table image and f the
     * background. Any other tipo leaves the URL empty, so new URL throws MalformedURLException and
     * the result is the empty string. EjecutarDatosMesa reads an empty string as keep the bundled
     * image, or no background for f.
     */
    public String obtenerLogoMesa(String tipo) {

        String devuelve="";

        String dWser="";

        if(tipo.equals("o")){
            dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_logo_mesa_ocu.php";
        }else if(tipo.equals("d")){
            dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_logo_mesa_des.php";
        }else if(tipo.equals("f")){
            dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_logo.php";
        }

        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");

            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray mesasJSON = respuestaJSON.getJSONArray("imagen");

                    for(int i=0;i<mesasJSON.length();i++) {

                        devuelve = mesasJSON.getJSONObject(i).getString("logo");
                    }
                }else if(resultJSON.equals("2")) {
                    devuelve="";
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}

        return devuelve;
    }

    /**
     * Fills datosM with the tables this user may see. A MESERO gets the per-user list; any other
     * role, including an empty TIPOPERM after a failed permission load, gets the supervisor list.
     * Each entry keeps its array index, its CODIGO as name and its MULTIORDEN flag.
     */
    public void obtenerRegistroMesa(String usuario,String tipoPerm) {
        String dWser="";
        if(tipoPerm.equals("MESERO")) {
            dWser = "http://" + IP + ":" + PUERTO + "/ServiciosWeb/obtener_mesa.php?usuario=" + usuario.replaceAll(" ", "%20");
        }else{
            dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_mesa_supervisor.php";
        }

        int nMesa=0;
        datosM =new ArrayList<datosMesa>();

        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray mesasJSON = respuestaJSON.getJSONArray("mesas");

                    for(int i=0;i<mesasJSON.length();i++) {

                        numeroMesas++;
                        nMesa++;
                        datosM.add(new datosMesa(i,mesasJSON.getJSONObject(i).getString("CODIGO"),mesasJSON.getJSONObject(i).getString("MULTIORDEN")));
                    }
                }
                if(resultJSON.equals("2")) {
                    System.err.println("No hay mesas");
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Starts a full grid load: counters are zeroed and the progress dialog is shown on the UI
     * thread. The worker then fetches the table list and the three images and hands over to
     * EjecutarDatosMesa. Botones only adds views, so callers empty contenedor before calling this.
     */
    public void CrearBotones() {
        numeroMesas=0;
        b=0;
        mProgress.setMessage("Cargando Mesas, porfavor espere");
        mProgress.show();
        tr=new Thread(){
            public void run(){
                // las mesas dependen del tipo de permiso: se espera a que termine de leerse
                try {
                    // The table query depends on TIPOPERM, so the worker waits for the permission
                    // thread. join returns at once once that thread has finished, so later calls
                    // from onResume or ObtenerCambios do not wait again.
                    hiloPermisos.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                obtenerRegistroMesa(USUARIO,TIPOPERM);
                logoMesaDes=obtenerLogoMesa("d");
                logoMesaOcu=obtenerLogoMesa("o");
                logoFondo=obtenerLogoMesa("f");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EjecutarDatosMesa();
                    }
                });
            }
        };
        tr.start();
    }

    /**
     * Second stage of the grid load, on its own worker. It recomputes the cell size as onCreate
     * does and replaces the default images when the server's Base64 text is not empty. It scales
     * the background to the full width and height, then builds datosME. Each table costs three
     * obtenerEstadoMesa requests, one per field, so ten tables mean thirty requests before Botones
     * runs.
     */
    public void EjecutarDatosMesa() {
        tr = new Thread() {

            public void run() {
                datosME = new ArrayList<>();

                float tam;
                if (esTablet(PrincipalActivity.this)) {
                    tam = (width / 3) - 40;
                } else {
                    tam = DesidadPixeles() / 3;
                }

                BigDecimal t = new BigDecimal("" + tam).setScale(0, RoundingMode.FLOOR);
                int ta = Integer.parseInt("" + t);

                if (!logoMesaDes.isEmpty()) {
                    if (esTablet(PrincipalActivity.this)) {
                        // Server images are first brought to 400x400 on both tablet and phone,
                        // then scaled again to the cell size ta.
                        imMesaDis = Bitmap.createScaledBitmap(decodeBitmap(logoMesaDes), 400, 400, false);
                    } else {
                        imMesaDis = Bitmap.createScaledBitmap(decodeBitmap(logoMesaDes), 400, 400, false);
                    }
                    scaledis = Bitmap.createScaledBitmap(imMesaDis, ta, ta, false);
                }
                if (!logoMesaOcu.isEmpty()) {
                    if (esTablet(PrincipalActivity.this)) {
                        imMesaOcup = Bitmap.createScaledBitmap(decodeBitmap(logoMesaOcu), 400, 400, false);
                    } else {
                        imMesaOcup = Bitmap.createScaledBitmap(decodeBitmap(logoMesaOcu), 400, 400, false);
                    }
                    scaleocup = Bitmap.createScaledBitmap(imMesaOcup, ta, ta, false);
                }
                if (!logoFondo.isEmpty()) {
                     scaleFondo = Bitmap.createScaledBitmap(decodeBitmap(logoFondo),width,height, false);
                }

                for (datosMesa j : datosM) {
                    datosME.add(new datosMesaEstado(j.nombre, obtenerEstadoMesa(j.nombre, 0), obtenerEstadoMesa(j.nombre, 1), obtenerEstadoMesa(j.nombre, 2), j.multi));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Botones();
                    }
                });
            }
        };
        tr.start();
    }

    /**
     * Draws the grid from datosME on the UI thread. Tables are numbered by contador from 1, and
     * that number becomes the view id, so click handlers read nombreMesa, estadoMesa and
     * multiOrden at id - 1. These lists grow during the loop, but clicks can only arrive after it
     * ends, when they are complete.
     */
    public void Botones(){
        final ArrayList<String> nombreMesa=new ArrayList<>();
        final ArrayList<String> estadoMesa=new ArrayList<>();
        final ArrayList<String> multiOrden=new ArrayList<>();

        contenedor=(LinearLayout)findViewById(R.id.scontenedor2);
        contenedorFondo=(LinearLayout)findViewById(R.id.layoutPrincipal);

        // A background is set only when the server sent one. setBackground exists from Jelly Bean
        // on, and older versions use setBackgroundDrawable.
        if (!logoFondo.isEmpty()){
            try {
                Drawable d = new BitmapDrawable(getResources(), scaleFondo);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contenedorFondo.setBackground(d);
                } else {
                    contenedorFondo.setBackgroundDrawable(d);
                }
            } catch (Exception e) {
                Toast.makeText(this, "ERROR FONDO PANTALLA: " + e, Toast.LENGTH_LONG).show();
            }
        }

        int contador=0;
        // filas completas de tres mesas; el resto va en una fila final
        final int numeroRegistro= numeroMesas-(numeroMesas%3);
        // Example: 7 tables give numeroRegistro 6 and residuo 1, so tables 1 to 6 fill two rows
        // through the b cycle and table 7 goes into the final row; 6 tables give residuo 0 and no
        // final row.
        final int residuo=numeroMesas%3;
        try
        {
            int contador2=0;
            for(datosMesaEstado i:datosME){

                nombreMesa.add(i.nombre);
                estadoMesa.add(i.estado);
                multiOrden.add(i.multi);
                b++;
                contador++;
                if(contador<=numeroRegistro) {

                    // b is 1 at the start of each full row, so a new image row and a matching name
                    // row are added to contenedor here.
                    if (b == 1) {

                        conte = new LinearLayout(getApplicationContext());
                        conte.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                        contenedor.addView(conte);

                        conteText=new LinearLayout(getApplicationContext());
                        conteText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                        contenedor.addView(conteText);
                    }

                    final ImageView bt=new ImageView(getApplicationContext());
                    TextView tex=new TextView(getApplicationContext());

                    bt.setScaleType(ImageView.ScaleType.FIT_XY);


                    bt.setBackgroundColor(Color.rgb(240,240,240));



                    // COMPLETO and CANCELADO tables show the free image and PROCESO the occupied
                    // one; any other state leaves the cell with only its grey background.
                    if(i.estado.equals("COMPLETO")||i.estado.equals("CANCELADO")) {
                        bt.setImageBitmap(scaledis);
                    }
                    else if(i.estado.equals("PROCESO")) {
                        bt.setImageBitmap(scaleocup);
                         }

                    // The displayed size is computed apart from the bitmap size ta of onCreate.
                    // Tablets take (width-20)/3 and phones width/3 - 40, while widths of exactly
                    // 600 or 720 take width/3 - 20. Example: width 720 gives 240 - 20 = 220, and a
                    // 1080 px phone gives 360 - 40 = 320.
                    float tam;
                    if (esTablet(this)){
                        tam=(width-20)/3;
                    }
                    else{
                        tam=(width/3)-40;
                    }
                    if (width==600){
                        tam=(width/3)-20;
                    }
                    if (width==720){
                        tam=(width/3)-20;
                    }

                    BigDecimal t=new BigDecimal(""+tam).setScale(0, RoundingMode.FLOOR);
                    int ta=Integer.parseInt(""+t);
                    bt.setMinimumHeight(ta);
                    bt.setMinimumWidth(ta);

                    // The 1-based position is the id that every click handler turns back into a
                    // list index.
                    bt.setId(contador);

                    // The empty TextView beside each image acts as a gap at least 15 px wide
                    // between cells and matches the cell height.
                    tex.setMinHeight(ta);
                    tex.setMinimumWidth(15);

                    conte.addView(bt);
                    conte.addView(tex);

                    TextView texto=new TextView(getApplicationContext());
                    texto.setText(i.nombre);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        texto.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    }
                    texto.setMinimumWidth(ta);
                    texto.setTextSize(25);
                    texto.setTextColor(Color.BLACK);



                    conteText.addView(texto);

                    // Each tap rebinds the shared popup buttons so they capture this table's name;
                    // the previous table's listeners are replaced, not added to.
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String nMesa=nombreMesa.get(v.getId()-1);
                            if (popupView.isShown()) {
                                popupWindow.dismiss();
                            }
                            bCerrar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popupWindow.dismiss();
                                }
                            });

                            bOrden.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A new order needs ORD in RESTAURANTEPERM, and Servicio is
                                    // stopped before OrdenActivity opens. perm tells that screen
                                    // whether the user holds CAN, and codOrden, cliente and ordDia
                                    // carry na or NA because no order exists yet.
                                    if (Permiso(RESTAURANTEPERM,"ORD")){
                                        pararSer();
                                        popupWindow.dismiss();

                                        Intent intent = new Intent(getApplicationContext(), OrdenActivity.class);
                                        intent.putExtra("usuario", USUARIO);
                                        intent.putExtra("ip", IP);
                                        intent.putExtra("puerto", PUERTO);
                                        intent.putExtra("mesa", nMesa);
                                        intent.putExtra("codOrden", "na");
                                        intent.putExtra("tipoBoton", "0");
                                        intent.putExtra("cliente", "na");
                                        intent.putExtra("perm",Permiso(RESTAURANTEPERM,"CAN"));
                                        intent.putExtra("ordDia","NA");
                                        startActivity(intent);

                                    }else{
                                        Mensaje("NO CUENTA CON EL PERMISO PARA HACER UNA ORDEN");
                                    }
                                }});

                            bDetalle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (Permiso(RESTAURANTEPERM,"EDI")){
                                        popupWindow.dismiss();
                                        tituloOrden.setText("Ordenes Mesa: "+nMesa);
                                        // The server receives the user name with -ORD appended.
                                        // The role comes from PermisoMesero, which decides whether
                                        // only this user's orders are listed.
                                        EjecutarOrdenMesa(nMesa,USUARIO+"-ORD",PermisoMesero(MESEROPERM,TIPOPERM),"0");
                                    }else{
                                        Mensaje("NO CUENTA CON EL PERMISO PARA HACER UNA ORDEN");
                                    }
                                }});

                            // Billing has no permission check at this point; CuentaOrden later
                            // passes whether the user holds COB to CuentaActivity.
                            bCuenta.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popupWindow.dismiss();
                                    tituloOrden.setText("Ordenes Mesa: "+nMesa);
                                    EjecutarOrdenMesa(nMesa,USUARIO+"-ORD",PermisoMesero(MESEROPERM,TIPOPERM),"1");
                                }});

                            // A REPARTIDOR skips the popup and goes straight to the order list in
                            // detail mode. The enabling logic below still runs on the hidden
                            // popup's buttons.
                            if(TIPOPERM.equals("REPARTIDOR")) {
                                EjecutarOrdenMesa(nMesa, USUARIO + "-ORD",PermisoMesero(MESEROPERM,TIPOPERM),"0");
                            }else{
                                popupWindow.showAtLocation(conte, Gravity.CENTER, 0, 0);
                                tNombreMe.setText("Mesa: "+nombreMesa.get(v.getId()-1));
                            }

                            // An occupied table, meaning any state other than COMPLETO or
                            // CANCELADO, allows detail and bill but no new order; a free table
                            // allows only a new order. A MULTIORDEN of 1 turns new orders back on
                            // for an occupied table.
                            if(!estadoMesa.get(v.getId()-1).equals("COMPLETO")&&!estadoMesa.get(v.getId()-1).equals("CANCELADO")) {
                                bOrden.setEnabled(false);
                                bDetalle.setEnabled(true);
                                bCuenta.setEnabled(true);
                            } else {
                                bDetalle.setEnabled(false);
                                bCuenta.setEnabled(false);
                                bOrden.setEnabled(true);
                            }

                            if(multiOrden.get(v.getId()-1).equals("1")) {
                                bOrden.setEnabled(true);
                            }
                        }});


                    // After the third table of a row the cycle restarts, so the next table opens a
                    // new row.
                    if(b==3){b=0;}
                }else {
                    // Tables past numeroRegistro share one final row, created for the first of
                    // them through contador2. With residuo 0 this branch never runs.
                    if (contador > numeroRegistro) {
                        contador2++;
                        if(contador2==1) {
                            conte = new LinearLayout(getApplicationContext());
                            conte.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                            contenedor.addView(conte);

                            conteText = new LinearLayout(getApplicationContext());
                            conteText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                            contenedor.addView(conteText);
                        }

                              // The final row uses ImageButton, while full rows use ImageView;
                              // both get the same images and the same click behaviour.
                              final ImageButton bt=new ImageButton(getApplicationContext());
                              TextView tex=new TextView(getApplicationContext());

                        bt.setScaleType(ImageView.ScaleType.FIT_XY);
                        bt.setBackgroundColor(Color.rgb(240,240,240));

                              if(i.estado.equals("COMPLETO")||i.estado.equals("CANCELADO")) {
                                  bt.setImageBitmap(scaledis);
                              }
                              else if(i.estado.equals("PROCESO")) {
                                  bt.setImageBitmap(scaleocup);
                              }

                        // Same size rules as the full rows, except that width 720 has no special
                        // case here: it gives 240 - 40 = 200 instead of 220.
                        float tam;
                        if (esTablet(this)){
                            tam=(width-20)/3;
                        }
                        else{
                            tam=(width/3)-40;
                        }
                        if (width==600){
                            tam=(width/3)-20;
                        }

                        BigDecimal t=new BigDecimal(""+tam).setScale(0, RoundingMode.FLOOR);
                        int ta=Integer.parseInt(""+t);

                        bt.setId(contador);
                        bt.setMinimumHeight(ta);
                        bt.setMinimumWidth(ta);

                        tex.setMinHeight(ta);
                        tex.setMinimumWidth(15);

                        conte.addView(bt);
                        conte.addView(tex);


                        final TextView texto=new TextView(getApplicationContext());
                        texto.setText(i.nombre);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            texto.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        }
                        texto.setMinimumWidth(ta);
                        texto.setTextSize(25);
                        texto.setTextColor(Color.BLACK);

                        conteText.addView(texto);

                        bt.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view) {
                                String nMesa=nombreMesa.get(view.getId()-1);
                                if (popupView.isShown()) {
                                    popupWindow.dismiss();
                                }

                                bCerrar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        popupWindow.dismiss();
                                    }
                                });

                                    bOrden.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (Permiso(RESTAURANTEPERM,"ORD")){
                                                pararSer();
                                                popupWindow.dismiss();

                                                Intent intent = new Intent(getApplicationContext(), OrdenActivity.class);
                                                intent.putExtra("usuario", USUARIO);
                                                intent.putExtra("ip", IP);
                                                intent.putExtra("puerto", PUERTO);
                                                intent.putExtra("mesa", nMesa);
                                                intent.putExtra("codOrden", "na");
                                                intent.putExtra("tipoBoton", "0");
                                                intent.putExtra("cliente", "na");
                                                intent.putExtra("perm",Permiso(RESTAURANTEPERM,"CAN"));
                                                intent.putExtra("ordDia","NA");
                                                startActivity(intent);

                                            }else{
                                                Mensaje("NO CUENTA CON EL PERMISO PARA HACER UNA ORDEN");
                                            }
                                        }});

                                    bDetalle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (Permiso(RESTAURANTEPERM,"EDI")){
                                                popupWindow.dismiss();
                                                tituloOrden.setText("Ordenes Mesa: "+nMesa);
                                                EjecutarOrdenMesa(nMesa,USUARIO+"-ORD",PermisoMesero(MESEROPERM,TIPOPERM),"0");
                                            }else{
                                                Mensaje("NO CUENTA CON EL PERMISO PARA HACER UNA ORDEN");
                                            }
                                        }});

                                    bCuenta.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            tituloOrden.setText("Ordenes Mesa: "+nMesa);
                                            popupWindow.dismiss();
                                            EjecutarOrdenMesa(nMesa,USUARIO+"-ORD",PermisoMesero(MESEROPERM,TIPOPERM),"1");
                                        }});

                                    if(TIPOPERM.equals("REPARTIDOR")) {

                                        EjecutarOrdenMesa(nMesa, USUARIO + "-ORD",PermisoMesero(MESEROPERM,TIPOPERM),"0");

                                    }else{
                                        popupWindow.showAtLocation(conte, Gravity.CENTER, 0, 0);
                                        tNombreMe.setText("Mesa: "+nombreMesa.get(view.getId()-1));
                                    }

                                if(!estadoMesa.get(view.getId()-1).equals("COMPLETO")&&!estadoMesa.get(view.getId()-1).equals("CANCELADO")) {
                                    bOrden.setEnabled(false);
                                    bDetalle.setEnabled(true);
                                    bCuenta.setEnabled(true);
                                } else {
                                    bDetalle.setEnabled(false);
                                    bCuenta.setEnabled(false);
                                    bOrden.setEnabled(true);
                                }
                                if(multiOrden.get(view.getId()-1).equals("1")) {
                                    bOrden.setEnabled(true);
                                }
                            }});
                    }
                }
            }

            // Servicio is started only by the first build after onCreate or onStop; ObtenerCambios
            // restarts it itself after its own rebuilds.
            if(iniciarSer){
                servicioActivo=true;
                iniciarSer();
                iniciarSer=false;
            }
            // The progress dialog is dismissed only when the build gets this far; a Throwable
            // inside the loop goes to the catch below and skips this call.
            mProgress.dismiss();
        }
        catch (Throwable e)
        {
            System.err.println("error interfaz: "+e);
        }
    }
    /**
     * Maps the mesero permission to the role string sent with order queries. A MESERO with SSO
     * gets MESERO, with TLO gets ADMINISTRADOR, and with any other value the empty string; every
     * other role gets ADMINISTRADOR. ObtenerOrdenMesa treats only MESERO specially, so the empty
     * string lists all orders, as ADMINISTRADOR does.
     */
    public String PermisoMesero(String permiso,String tipoMesero) {
        String devuelve="";
        if(tipoMesero.equals("MESERO")) {
            if (permiso.equals("SSO")) {
                devuelve = "MESERO";
            } else if (permiso.equals("TLO")) {
                devuelve = "ADMINISTRADOR";
            }
        }else{
            devuelve="ADMINISTRADOR";
        }
        return devuelve;
    }

    /**
     * Opens an existing order in OrdenActivity after stopping Servicio and closing the orders
     * popup. A REPARTIDOR may open it only if the delivery person is this user or General, the
     * unassigned value from DatoEnvio, and gets tipoBoton R. Every other role opens it with
     * tipoBoton 1.
     */
    public void DetalleOrden(String mesa,String codigoOrd,String cliente,String OrdDia,String repartidor){

        if(TIPOPERM.equals("REPARTIDOR")){

            if(repartidor.equals(USUARIO)||repartidor.equals("General")) {

                pararSer();
                popupWindow3.dismiss();

                Intent intent = new Intent(getApplicationContext(), OrdenActivity.class);
                intent.putExtra("usuario", USUARIO);
                intent.putExtra("ip", IP);
                intent.putExtra("puerto", PUERTO);
                intent.putExtra("mesa", mesa);
                intent.putExtra("codOrden", codigoOrd);
                intent.putExtra("tipoBoton", "R");
                intent.putExtra("cliente", cliente);
                intent.putExtra("perm", Permiso(RESTAURANTEPERM, "CAN"));
                intent.putExtra("ordDia", OrdDia);
                startActivity(intent);

            }else {
                Toast.makeText(this, "ESTA ORDEN YA FUE TOMADA POR OTRO REPARTIDOR", Toast.LENGTH_LONG).show();
            }
        }else {
            pararSer();
            popupWindow3.dismiss();

            Intent intent = new Intent(getApplicationContext(), OrdenActivity.class);
            intent.putExtra("usuario", USUARIO);
            intent.putExtra("ip", IP);
            intent.putExtra("puerto", PUERTO);
            intent.putExtra("mesa", mesa);
            intent.putExtra("codOrden", codigoOrd);
            intent.putExtra("tipoBoton", "1");
            intent.putExtra("cliente", cliente);
            intent.putExtra("perm", Permiso(RESTAURANTEPERM, "CAN"));
            intent.putExtra("ordDia", OrdDia);
            startActivity(intent);
        }
    }

    /**
     * Opens the bill of an order, and perm tells CuentaActivity whether the user holds COB. Unlike
     * DetalleOrden, this leaves Servicio running.
     */
    public void CuentaOrden(String mesa,String codigoOrd,String cliente){
        popupWindow3.dismiss();
        Intent intent = new Intent(getApplicationContext(), CuentaActivity.class);
        intent.putExtra("usuario", USUARIO);
        intent.putExtra("ip", IP);
        intent.putExtra("puerto", PUERTO);
        intent.putExtra("mesa", mesa);
        intent.putExtra("codOrden", codigoOrd);
        intent.putExtra("cliente", cliente);
        intent.putExtra("perm",Permiso(RESTAURANTEPERM,"COB"));
        startActivity(intent);
    }

    /**
     * Posts a new order as a JSON body to insertar_orden.php and returns ba. In org.json, put with
     * a null value removes the key, so codigo is not part of the body. Every other value is sent
     * as the string it was given.
     */
    public Boolean CrearOrden(String mesa,String fechahora,String tipo,String estado,String subtotal,String descuento,String impiva,String impieps,String total,String usuario,String codrec) {

        try {

            URL url = new URL("http://"+IP+":"+PUERTO+"/ServiciosWeb/insertar_orden.php");
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "application/json");
            urlConn.setRequestProperty("Accept", "application/json");
            urlConn.connect();


            JSONObject jsonParam = new JSONObject();
            jsonParam.put("codigo", null);
            jsonParam.put("mesa", mesa);
            jsonParam.put("fechahora", fechahora);
            jsonParam.put("tipo", tipo);
            jsonParam.put("estado", estado);
            jsonParam.put("subtotal", subtotal);
            jsonParam.put("descuento", descuento);
            jsonParam.put("impiva", impiva);
            jsonParam.put("impieps", impieps);
            jsonParam.put("total", total);
            jsonParam.put("usuario", usuario);
            jsonParam.put("codrec", codrec);

            //Envio los parámetros post.
            OutputStream os = urlConn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(jsonParam.toString());
            writer.flush();
            writer.close();

            final int respuesta = urlConn.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK){

                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

                while ((line=br.readLine()) != null) {
                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                br.close();
                urlConn.disconnect();

                //Creo un objeto JSONObject para recuperar los datos
                JSONObject respuestaJSON = new JSONObject(result.toString());

                String resultJSON = respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON

                // Only estado 1 and 2 change ba. Any other value, or a non-200 answer, returns ba
                // as the previous call left it.
                if (resultJSON.equals("1")) {
                    System.err.println("soy 1 ");
                    ba=true;
                } else if (resultJSON.equals("2")) {
                    System.err.println("soy 2 ");
                    ba=false;
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
        return ba;
    }

    /**
     * Current date and time as yyyy-MM-dd HH:mm:ss, on a 24-hour clock in the default time zone.
     */
    public String ObtenerFechaHora(){

        Date date=new Date();
        DateFormat hourdateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return hourdateFormat.format(date);
    }

    /**
     * The empty-string concatenation turns a null message into the text null instead of failing.
     */
    public void Mensaje(String mensaje){
        Toast toast=Toast.makeText(this, ""+mensaje, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Sends the order on a worker. The result reaches the UI thread through the insertar field,
     * and ba is reset to false after a success so the next CrearOrden starts from false.
     */
    public void EjecutarInsertarOrden(final String mesa,final String fechahora,final String tipo,final String estado,final String subtotal,final String descuento,final String impiva,final String impieps,final String total,final String usuario,final String codrec){

        Thread thre=new Thread(){
            public void run(){
                if(CrearOrden(mesa,fechahora,tipo,estado,subtotal,descuento,impiva,impieps,total,usuario,codrec)){
                    insertar=true;
                }
                else{
                    insertar=false;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            if (insertar){
                                Mensaje("datos insertados correctamente");
                                ba=false;

                            }
                            else{
                                Mensaje("No se pudo insertar los datos");
                            }
                        }
                        catch (Throwable e)
                        {
                            System.err.println("error interfaz: "+e);
                        }
                    }
                });
            }
        };
        thre.start();
    }

    /**
     * Stops Servicio and tests reachability off the UI thread. If the server answers, each table's
     * state is fetched in datosM order and compared with datosME by position on the UI thread. The
     * first difference empties the grid and runs CrearBotones, and Servicio is started again
     * either way. An unreachable server gets a non-cancelable dialog offering retry or a move to
     * MainActivity.
     */
    public void ObtenerCambios(){
        // la conexion se comprueba fuera del hilo principal; el servicio queda detenido mientras tanto
        pararSer();
        new Thread() {
            public void run() {
                final boolean conexion = EsConexion(IP,PUERTO);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(conexion) {

                            Thread thre = new Thread() {

                                public void run() {
                                    final ArrayList<String> estadoCambio = new ArrayList<String>();
                                    pararSer();
                                    for (datosMesa j : datosM) {
                                        estadoCambio.add(obtenerEstadoMesa(j.nombre, 0));
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int conteo = 0;
                                            if (servicioActivo) {
                                                try {
                                                    for (datosMesaEstado i : datosME) {
                                                        conteo++;
                                                        // Example: stored states PROCESO, COMPLETO against
                                                        // fresh states PROCESO, PROCESO differ at the second
                                                        // table, so the grid is rebuilt once and the loop
                                                        // stops.
                                                        if (!i.estado.equals(estadoCambio.get(conteo - 1))) {
                                                            LinearLayout lay = new LinearLayout(getApplicationContext());
                                                            lay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                                                            contenedor.addView(lay);
                                                            // A throwaway row is added and then every child is
                                                            // removed in the same step, leaving contenedor empty
                                                            // before CrearBotones appends new rows.
                                                            contenedor.removeAllViewsInLayout();
                                                            datosME = new ArrayList<>();
                                                            datosM = new ArrayList<>();
                                                            CrearBotones();
                                                            break;
                                                        }
                                                    }
                                                    iniciarSer();
                                                } catch (Throwable e) {
                                                    System.err.println("error interfaz: " + e);
                                                }
                                            }
                                        }
                                    });
                                }
                            };
                            thre.start();
                        }else{
                            pararSer();
                            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(PrincipalActivity.this);
                            dialogo1.setTitle("NO HAY CONEXION, VUELVE A INTENTARLO");
                            dialogo1.setMessage("No fue posible mostrar las mesas."+"\n"+"REVISA TU CONEXION WI-FI");
                            dialogo1.setCancelable(false);
                            dialogo1.setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogo1, int id) {

                                    // Retry empties the grid, rebuilds it and restarts Servicio.
                                    // If the server is still unreachable, the table list comes
                                    // back empty and so does the grid.
                                    contenedor.removeAllViews();
                                    CrearBotones();
                                    iniciarSer();
                                }
                            });
                            dialogo1.setNegativeButton("VINCULAR A PC", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialogo1, int id) {

                                    Intent inten = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(inten);
                                    finish();
                                }
                            });

                            dialogo1.show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * AsyncTask that, when its second parameter is 1, logs every table's state from its background
     * thread. It always returns null and its callbacks do nothing. It needs at least two
     * parameters, since params[1] is read without a length check.
     */
    public class ObtenerWebService3 extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            String cadena=params[0];
            if(params[1].equals("1")){
                for (datosMesa k:datosM){
                    System.err.println("SOY EL ESTADO DE LA MESA: "+obtenerEstadoMesa(k.nombre,0));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onCancelled(String s) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }

    /**
     * Loads the user's role and permission strings; if the array has several entries, the last
     * one's values are kept. On any failure the fields keep their old values, which are empty on
     * the first load, so Permiso is false for every code.
     */
    public void ObtenerPermisoUsuario(String usuario) {

        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_permiso_usuario.php?usuario="+usuario.replaceAll(" ","%20");

        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray clienteJSON = respuestaJSON.getJSONArray("permiso");

                    for (int i = 0; i < clienteJSON.length(); i++) {
                        TIPOPERM = clienteJSON.getJSONObject(i).getString("tipo");
                        GENERALPERM = clienteJSON.getJSONObject(i).getString("general");
                        RESTAURANTEPERM = clienteJSON.getJSONObject(i).getString("restaurante");
                        ORDENPERM = clienteJSON.getJSONObject(i).getString("orden");
                        VENTAPERM = clienteJSON.getJSONObject(i).getString("venta");
                        COMPRAPERM = clienteJSON.getJSONObject(i).getString("compra");
                        MESEROPERM = clienteJSON.getJSONObject(i).getString("mesero");
                    }
                }
                if(resultJSON.equals("2")) {
                    System.err.println("No hay productos");
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the decoded bytes are not an image it can read.
     */
    Bitmap decodeBitmap(String input)
    {
        byte[] byteArr=Base64.decode(input,Base64.DEFAULT);
        Bitmap b=BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
        return b;
    }

    /**
     * Runs the permission, logo and company lookups in that order on hiloPermisos. Then, on the UI
     * thread, it stops NotificacionService for any role but ADMINISTRADOR and shows the logo when
     * one came back. Last, it sets the action bar title to the company name in a cursive font
     * face; an empty name leaves a blank title.
     */
    public void EjecutarObtenerPermisos(final String usuario){

        hiloPermisos=new Thread(){
            public void run(){
                ObtenerPermisoUsuario(usuario);
                logo=obtenerLogo();
                razonSocial=ObtenerEmpresa();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TIPOPERM.equals("ADMINISTRADOR")){
                            pararSer2();
                        }
                        if(!logo.isEmpty()){
                            imagenLogo.setImageBitmap(decodeBitmap(logo));
                        }
                        getSupportActionBar().setTitle(Html.fromHtml("<font face=\"cursive\">"+razonSocial+"</font>"));
                    }
                });
            }
        };
        hiloPermisos.start();
    }

    /**
     * Returns the company name from the last element of empresa. Tablets get the BDNames.EPS_GIRO
     * and EPS_RAZONSOCIAL fields joined by a space, and phones the razon social alone. The result
     * is empty on any failure or on estado 2.
     */
    public String ObtenerEmpresa(){

        String devuelve="";
        String dWser="http://"+IP+":"+PUERTO+"/ServiciosWeb/obtener_empresa.php";
        try {

            URL url = new URL(dWser);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            final int respuesta = connection.getResponseCode();
            final StringBuilder result = new StringBuilder();

            if (respuesta == HttpURLConnection.HTTP_OK) {

                InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));  // la introduzco en un BufferedReader

                // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                // StringBuilder.

                String line;
                while ((line = reader.readLine()) != null) {

                    result.append(line);        // Paso toda la entrada al StringBuilder
                }
                reader.close();
                connection.disconnect();

                JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena

                String resultJSON = respuestaJSON.getString("estado");

                if(resultJSON.equals("1")) {

                    JSONArray clienteJSON = respuestaJSON.getJSONArray("empresa");

                    for (int i = 0; i < clienteJSON.length(); i++) {
                        if(esTablet(this)) {
                            devuelve = clienteJSON.getJSONObject(i).getString(BDNames.EPS_GIRO) + " " + clienteJSON.getJSONObject(i).getString(BDNames.EPS_RAZONSOCIAL);
                        }else{
                            devuelve = clienteJSON.getJSONObject(i).getString(BDNames.EPS_RAZONSOCIAL);
                        }
                    }
                }
                if(resultJSON.equals("2")) {
                    System.err.println("No hay productos");
                }
            }
        } catch (MalformedURLException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();}
        return devuelve;
    }
/**
 * State record built by EjecutarDatosMesa. orden and cliente hold the codigo and nombre answers of
 * obtenerEstadoMesa, which fall back to COMPLETO on failure, and multi is copied from datosMesa.
 */
public class datosMesaEstado{
    public String nombre,estado,orden,cliente,multi;

    public datosMesaEstado(String nombre, String estado, String orden, String cliente, String multi) {
        this.nombre = nombre;
        this.estado = estado;
        this.orden = orden;
        this.cliente = cliente;
        this.multi = multi;
    }
}
    /**
     * Table entry from obtenerRegistroMesa: cod is its index in the server array and nombre is the
     * CODIGO used in every later query. multi is the MULTIORDEN flag, where 1 lets the popup allow
     * new orders on an occupied table.
     */
    public class datosMesa{
        public int cod;
        public String nombre;
        public String multi;

        public datosMesa(int cod, String nombre, String multi) {
            this.cod = cod;
            this.nombre = nombre;
            this.multi = multi;
        }
    }

    // busca el permiso entre los bloques de tres caracteres de la cadena
    public Boolean Permiso(String cadena,String permiso){
        int ct=0;
        String notTem="";
        boolean b=false;
        ArrayList<String> lista=new ArrayList<String>();
        // Example: "DETEDICAJ" is read as DET, EDI and CAJ, so EDI matches, while "XDETYZ" is read
        // as XDE and TYZ, so DET does not. A trailing block of one or two characters is never
        // compared, and an empty cadena gives false.
        for(int x=0;x<cadena.length();x++){
            ct++;
            notTem=notTem+cadena.charAt(x);
            if(ct==3){
                if(notTem.equals(permiso)){
                    b=true;
                    break;
                }
                else {
                    b=false;notTem="";ct=0;
                }
            }
        }
        return b;
    }

    /**
     * Starting a running service only delivers another start request, and stopping one that is not
     * running has no effect, so these helpers can be called repeatedly.
     */
    private void iniciarSer(){
        Intent service = new Intent(this, Servicio.class);
        startService(service);
    }

    private void pararSer(){
        Intent service = new Intent(this, Servicio.class);
        stopService(service);
    }
    private void iniciarSer2(){
        Intent service = new Intent(this, NotificacionService.class);
        startService(service);
    }
    /**
     * Stopped for roles other than ADMINISTRADOR once permissions load, and when the device is
     * unlinked.
     */
    private void pararSer2(){
        Intent service = new Intent(this, NotificacionService.class);
        stopService(service);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // la conexion se comprueba fuera del hilo principal para no detener la pantalla
        new Thread() {
            public void run() {
                // When the server answers, the grid is emptied and rebuilt on every resume, so
                // returning from an order screen shows fresh states. When it does not answer, the
                // container stays as onStop left it, which is empty.
                if(EsConexion(IP,PUERTO)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout lay = new LinearLayout(getApplicationContext());
                            lay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                            contenedor.addView(lay);
                            contenedor.removeAllViewsInLayout();
                            CrearBotones();
                        }
                    });
                }
            }
        }.start();
    }
    @Override
    protected void onStop() {
        // servicioActivo false keeps a pending ObtenerCambios comparison from rebuilding. The grid
        // is removed and iniciarSer is set, so the next Botones call starts Servicio again.
        servicioActivo=false;
        pararSer();
        contenedor.removeAllViewsInLayout();
        iniciarSer=true;
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        servicioActivo=false;
        pararSer();
        super.onDestroy();
    }
    /**
     * True for the LARGE and XLARGE size classes: the mask keeps only the screen-size bits, and
     * XLARGE compares above LARGE.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public void EscribirUsuario(String usuario){
        try {
            // MODE_PRIVATE replaces any earlier content, so the file holds only the last user text
            // written. The logout and unlink items delete this file through EliminarSesion.
            OutputStreamWriter fout=new OutputStreamWriter(openFileOutput("tlpfjfons.bnt", Context.MODE_PRIVATE));
            fout.write(""+usuario);
            fout.close();
        }
        catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir la IP fichero a memoria interna");
        }
    }
    public void EscribirPass(String pass){
        try {
            // Written the same way as the user file; this is the second session file that logout
            // deletes.
            OutputStreamWriter fout=new OutputStreamWriter(openFileOutput("whdjdmnfons.bnt", Context.MODE_PRIVATE));
            fout.write(""+pass);
            fout.close();
        }
        catch (Exception ex) {
            Log.e("Ficheros", "Error al escribir el PUERTO fichero a memoria interna");
        }
    }
    public void eliminarFichero(String fichero){

        // Deletes a file from the app's private files directory and logs whether it existed.
        File dir = getFilesDir();
        File file = new File(dir, fichero);
        if(!file.exists()){
            System.err.println("El archivo data no existe.");
        }
        else{
            file.delete();
            System.err.println("El archivo data fue eliminado.");
        }
    }

    public void EliminarSesion(String fichero){
        // Context.deleteFile returns false instead of throwing when the file is absent, so a
        // session file that was never written does no harm.
        deleteFile(fichero);
    }

    /**
     * True only when comprobarConexion returns normally; a malformed address, a timeout, a refused
     * connection or an HTTP error status all give false.
     */
    public Boolean EsConexion(String ip,String puerto){
        URL url = null;
        boolean r=false;
        try {
            url = new URL("http://"+ip+":"+puerto+"/ServiciosWeb/obtener_usuarios.php");
            comprobarConexion(url);
            r=true;
        } catch (Exception e1) {}
        return r;
    }

    public void comprobarConexion(URL url) throws IOException {
        // A 3.5 s connect timeout and a 10 s read timeout make an unreachable server fail within
        // seconds. getInputStream throws IOException for status 400 and above, so an error
        // response also counts as no connection; the body is never read.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(3500);
        conn.setRequestMethod("GET");
        conn.setDoInput(true); //Para poder leer los datos que llegan después de una consulta
        conn.connect();
        Log.d("Respuesta conexion", conn.getInputStream().toString());
        conn.getInputStream().close();
        conn.disconnect();
    }

}
