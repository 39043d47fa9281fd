/*
 * Stand-in for the restaurant's PC program, which cannot be had here: the JDK's HTTP server answers
 * http://127.0.0.1:PORT/ServiciosWeb/<service>.php from an H2 database (MySQL mode) loaded from
 * datos.sql. Every answer is a query over that data, {"estado":"1", <key>:[rows]} or
 * {"estado":"2"} when there are none; insertar_orden and insertar_venta change it for the rest of
 * the run. The port is the system property pc.puerto (default 81, the first one the app probes).
 * At start it prints its pairing code: its host list encrypted with the app's password, as the PC
 * shows it in a QR code.
 */
package servidorpc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ServidorPC implements HttpHandler {

    public static final String HOSTS = "127.0.0.1";
    private static final String CLAVE = "PBE_PASSWORD_PLACEHOLDER";
    private static final AtomicInteger BASES = new AtomicInteger();
    private static final String ORDEN_MESA = "SELECT CODIGO AS \"codigo\", NOMBRE AS \"nombre\", FECHAHORA AS \"fechahora\","
            + " TIPO AS \"tipo\", DATOENVIO AS \"datoenvio\" FROM ORDEN WHERE ESTADO = 'PROCESO' AND MESA = ?";
    private static final String NUMERO_DEL_DIA = "(SELECT COUNT(*) FROM ORDEN D WHERE CAST(D.FECHAHORA AS DATE)"
            + " = CAST(O.FECHAHORA AS DATE) AND D.CODIGO <= O.CODIGO)";
    private static final String DEL_DIA = " WHERE CAST(FECHAHORA AS DATE) = CAST(? AS DATE) ORDER BY CODIGO";
    /** service: its query-string parameters, in the order of the ?s, then key and query pairs */
    private static final Map<String, String[]> SERVICIOS = new HashMap<>();

    static {
        servicio("obtener_usuarios", "", "usuario", "SELECT NOMBRE FROM USUARIO ORDER BY NOMBRE");
        servicio("logearUsuario", "nombre password", "usuario",
                "SELECT NOMBRE FROM USUARIO WHERE NOMBRE = ? AND PASSWORD = ?");
        servicio("obtener_version", "", "version", "SELECT VERSION AS \"version\" FROM EMPRESA");
        servicio("obtener_permiso_usuario", "usuario", "permiso", "SELECT TIPO AS \"tipo\", GENERAL AS \"general\","
                + " RESTAURANTE AS \"restaurante\", ORDEN AS \"orden\", VENTA AS \"venta\", COMPRA AS \"compra\","
                + " MESERO AS \"mesero\" FROM USUARIO WHERE NOMBRE = ?");
        servicio("obtener_empresa", "", "empresa", "SELECT RAZONSOCIAL, GIRO, TELEFONO, EMAIL, DOMICILIO, CP, RFC FROM EMPRESA");
        servicio("obtener_logo_empresa2", "", "imagen", "SELECT LOGO AS \"logo\" FROM EMPRESA WHERE LOGO IS NOT NULL");
        servicio("obtener_logo", "", "imagen", "SELECT FONDO AS \"logo\" FROM EMPRESA WHERE FONDO IS NOT NULL");
        servicio("obtener_logo_mesa_ocu", "", "imagen",
                "SELECT LOGOMESAOCU AS \"logo\" FROM EMPRESA WHERE LOGOMESAOCU IS NOT NULL");
        servicio("obtener_logo_mesa_des", "", "imagen",
                "SELECT LOGOMESADES AS \"logo\" FROM EMPRESA WHERE LOGOMESADES IS NOT NULL");
        servicio("obtener_mesa", "usuario", "mesas", "SELECT M.CODIGO, M.MULTIORDEN FROM MESA M"
                + " JOIN MESA_USUARIO U ON U.MESA = M.CODIGO WHERE U.USUARIO = ? ORDER BY M.CODIGO");
        servicio("obtener_mesa_supervisor", "", "mesas", "SELECT CODIGO, MULTIORDEN FROM MESA ORDER BY CODIGO");
        servicio("obtener_estado_mesa", "mesa", "mesa", "SELECT ESTADO AS \"estado\", CODIGO AS \"codigo\","
                + " NOMBRE AS \"nombre\" FROM ORDEN WHERE ESTADO = 'PROCESO' AND MESA = ? ORDER BY CODIGO");
        servicio("obtener_orden_mesa", "mesa usuario", "orden",
                ORDEN_MESA + " AND CONCAT(USUARIO, '-ORD') = ? ORDER BY CODIGO");
        servicio("obtener_orden_mesa_admin", "mesa", "orden", ORDEN_MESA + " ORDER BY CODIGO");
        servicio("obtener_orden_dia_mesa", "codigo", "codigo",
                "SELECT " + NUMERO_DEL_DIA + " AS \"codigounico\" FROM ORDEN O WHERE O.CODIGO = ?");
        servicio("obtener_orden_dia", "fechahora codigo", "codigo", "SELECT " + NUMERO_DEL_DIA + " AS \"numero\""
                + " FROM ORDEN O WHERE CAST(O.FECHAHORA AS DATE) = CAST(? AS DATE) AND O.CODIGO = ?");
        servicio("obtener_ordenes", "fechahora", "orden",
                "SELECT CODIGO, MESA, NOMBRE, USUARIO, FECHAHORA, TIPO, ESTADO FROM ORDEN" + DEL_DIA);
        servicio("obtener_ventas", "fechahora", "venta",
                "SELECT CODIGO, ORDEN, FECHAHORA, USUARIO, TOTAL, ESTADO FROM VENTA" + DEL_DIA);
        servicio("obtener_compras", "fechahora", "compra", "SELECT CODIGO, FECHAHORA, PROVEEDOR,"
                + " IFNULL(DETALLE, 'null') AS DETALLE, TOTAL, ESTADO FROM COMPRA" + DEL_DIA);
        servicio("obtener_ingreso", "fechahora", "mov", "SELECT CODIGO, FECHAHORA, CONCEPTO, USUARIO, IMPORTE"
                + " FROM MOVIMIENTO WHERE TIPO = 'INGRESO' AND CAST(FECHAHORA AS DATE) = CAST(? AS DATE) ORDER BY CODIGO");
        servicio("obtener_egreso", "fechahora", "mov", "SELECT CODIGO, FECHAHORA, CONCEPTO, USUARIO, IMPORTE"
                + " FROM MOVIMIENTO WHERE TIPO = 'EGRESO' AND CAST(FECHAHORA AS DATE) = CAST(? AS DATE) ORDER BY CODIGO");
        servicio("obtener_estado_caja", "fechahora fechahora2", "caja", "SELECT TIPO AS \"tipo\", CODIGO, CONCEPTO,"
                + " USUARIO, FECHAHORA, ESTADO, IMPORTE FROM (SELECT TIPO, CODIGO, CONCEPTO, USUARIO, FECHAHORA, ESTADO,"
                + " IMPORTE FROM MOVIMIENTO UNION ALL SELECT 'VENTA', CODIGO, CONCAT('ORDEN ', ORDEN), USUARIO,"
                + " FECHAHORA, ESTADO, TOTAL FROM VENTA UNION ALL SELECT 'COMPRA', CODIGO, PROVEEDOR, USUARIO,"
                + " FECHAHORA, ESTADO, TOTAL FROM COMPRA) C WHERE ESTADO <> 'CANCELADO'"
                + " AND CAST(FECHAHORA AS DATE) BETWEEN CAST(? AS DATE) AND CAST(? AS DATE) ORDER BY FECHAHORA");
        servicio("obtener_cliente_codigo", "codigo", "cliente", "SELECT NOMBRE AS \"nombre\", CODIGO AS \"codigo\","
                + " PUNTOS AS \"puntos\" FROM CLIENTE WHERE CODIGO = ?");
        servicio("obtener_catalogo", "", "categoria", "SELECT NOMBRE FROM CATEGORIA ORDER BY NOMBRE",
                "producto", "SELECT * FROM PRODUCTO WHERE ACTIVO ORDER BY CODIGO",
                "ingrediente", "SELECT I.* FROM INGREDIENTE I JOIN PRODUCTO P ON P.CODIGO = I.PRODUCTO WHERE P.ACTIVO");
        servicio("obtener_detalle_orden", "orden", "detalle",
                "SELECT PRODUCTO, NOMBRE, CANTIDAD, PRECIO, ESTADO, NOTA FROM ORDENDETALLE WHERE ORDEN = ? ORDER BY LINEA");
    }

    private static void servicio(String nombre, String parametros, String... clavesYConsultas) {
        String[] definicion = new String[clavesYConsultas.length + 1];
        definicion[0] = parametros;
        System.arraycopy(clavesYConsultas, 0, definicion, 1, clavesYConsultas.length);
        SERVICIOS.put(nombre, definicion);
    }

    private final HttpServer servidor;
    private final Connection bd;

    private ServidorPC(int puerto) throws IOException, SQLException {
        bd = DriverManager.getConnection("jdbc:h2:mem:pc" + BASES.incrementAndGet() + ";MODE=MySQL");
        try (Statement st = bd.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/datos.sql' CHARSET 'UTF-8'");
        }
        servidor = HttpServer.create(new InetSocketAddress(HOSTS, puerto), 0);
        servidor.createContext("/ServiciosWeb/", this);
        servidor.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread hilo = new Thread(r, "pc");
            hilo.setDaemon(true);
            return hilo;
        }));
        servidor.start();
    }

    /** Starts the PC on 127.0.0.1 at that port, with the seed data. */
    public static ServidorPC iniciar(int puerto) throws IOException, SQLException {
        return new ServidorPC(puerto);
    }

    public void detener() throws SQLException {
        servidor.stop(0);
        bd.close();
    }

    /** The pairing code the PC shows in its QR: its host list encrypted with the app's password. */
    public static String codigoVinculacion() {
        StandardPBEStringEncryptor encriptador = new StandardPBEStringEncryptor();
        encriptador.setPassword(CLAVE);
        return encriptador.encrypt(HOSTS);
    }

    /** Changes the data as the PC's own screens would, e.g. a cashier cancelling an order. */
    public synchronized int ejecutar(String sql, Object... valores) throws SQLException {
        try (PreparedStatement st = preparar(sql, valores)) {
            return st.executeUpdate();
        }
    }

    /** The first column of the first row of a query, or null. */
    public synchronized String valor(String sql, Object... valores) throws SQLException {
        try (PreparedStatement st = preparar(sql, valores); ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private PreparedStatement preparar(String sql, Object... valores) throws SQLException {
        PreparedStatement st = bd.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < valores.length; i++) {
            st.setObject(i + 1, valores[i]);
        }
        return st;
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        String nombre = ruta.substring(ruta.lastIndexOf('/') + 1).replace(".php", "");
        int codigo = 200;
        String respuesta;
        try {
            synchronized (this) {
                if (nombre.equals("insertar_orden")) {
                    respuesta = estado(insertarOrden(new JSONObject(leer(intercambio.getRequestBody()))));
                } else if (nombre.equals("insertar_venta")) {
                    respuesta = estado(insertarVenta(new JSONObject(leer(intercambio.getRequestBody()))));
                } else if (SERVICIOS.containsKey(nombre)) {
                    respuesta = consultar(SERVICIOS.get(nombre), parametros(intercambio.getRequestURI().getRawQuery()));
                } else {
                    codigo = 404;
                    respuesta = "";
                }
            }
        } catch (SQLException | JSONException e) {
            codigo = 500;
            respuesta = String.valueOf(e.getMessage());
        }
        byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private static String leer(InputStream entrada) throws IOException {
        StringBuilder texto = new StringBuilder();
        InputStreamReader lector = new InputStreamReader(entrada, StandardCharsets.UTF_8);
        char[] bloque = new char[4096];
        for (int n; (n = lector.read(bloque)) > 0; ) {
            texto.append(bloque, 0, n);
        }
        return texto.toString();
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> valores = new HashMap<>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    valores.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return valores;
    }

    private static String estado(boolean hecho) {
        return "{\"estado\":\"" + (hecho ? 1 : 2) + "\"}";
    }

    /** Runs each key's query; estado 2 when the first has no rows. A NULL column is left out of its row. */
    private String consultar(String[] servicio, Map<String, String> valores) throws SQLException, JSONException {
        String[] nombres = servicio[0].isEmpty() ? new String[0] : servicio[0].split(" ");
        Object[] parametros = new Object[nombres.length];
        for (int i = 0; i < nombres.length; i++) {
            parametros[i] = valores.get(nombres[i]);
        }
        JSONObject respuesta = new JSONObject();
        for (int c = 1; c < servicio.length; c += 2) {
            JSONArray filas = new JSONArray();
            try (PreparedStatement st = preparar(servicio[c + 1], parametros); ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    JSONObject fila = new JSONObject();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        fila.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                    }
                    filas.put(fila);
                }
            }
            if (c == 1 && filas.length() == 0) {
                return estado(false);
            }
            respuesta.put(servicio[c], filas);
        }
        respuesta.put("estado", "1");
        return respuesta.toString();
    }

    /**
     * codigo null makes a new order; otherwise that order's lines are replaced. New lines (N) are
     * stored active (A); an order whose lines are all cancelled is CANCELADO.
     */
    private boolean insertarOrden(JSONObject orden) throws SQLException, JSONException {
        bd.setAutoCommit(false);
        try {
            Object codigo;
            if (orden.isNull("codigo")) {
                try (PreparedStatement st = preparar("INSERT INTO ORDEN (MESA, NOMBRE, USUARIO, FECHAHORA, TIPO, ESTADO,"
                        + " SUBTOTAL, DESCUENTO, IMPIVA, IMPIEPS, TOTAL, CODREC) VALUES (?, 'PUBLICO EN GENERAL', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        orden.getString("mesa"), orden.getString("usuario"), orden.getString("fechahora"),
                        orden.getString("tipo"), orden.getString("estado"), orden.opt("subtotal"), orden.opt("descuento"),
                        orden.opt("impiva"), orden.opt("impieps"), orden.getString("total"), orden.opt("codrec"))) {
                    st.executeUpdate();
                    ResultSet clave = st.getGeneratedKeys();
                    clave.next();
                    codigo = clave.getInt(1);
                }
            } else {
                codigo = orden.getString("codigo");
                ejecutar("UPDATE ORDEN SET SUBTOTAL = ?, TOTAL = ? WHERE CODIGO = ?",
                        orden.opt("subtotal"), orden.getString("total"), codigo);
            }
            JSONArray productos = orden.optJSONArray("productos");
            if (productos != null) {
                ejecutar("DELETE FROM ORDENDETALLE WHERE ORDEN = ?", codigo);
                boolean cancelada = true;
                for (int i = 0; i < productos.length(); i++) {
                    JSONObject p = productos.getJSONObject(i);
                    String estado = p.getString("estado").equals("N") ? "A" : p.getString("estado");
                    cancelada &= estado.equals("C");
                    ejecutar("INSERT INTO ORDENDETALLE VALUES (?, ?, ?, ?, ?, ?, ?, ?)", codigo, i + 1,
                            p.getString("producto"), p.getString("nombre"), p.getString("cantidad"),
                            p.getString("precio"), estado, p.getString("nota"));
                }
                if (cancelada) {
                    ejecutar("UPDATE ORDEN SET ESTADO = 'CANCELADO' WHERE CODIGO = ?", codigo);
                }
            }
            bd.commit();
            return true;
        } catch (SQLException | JSONException e) {
            bd.rollback();
            return false;
        } finally {
            bd.setAutoCommit(true);
        }
    }

    /** Charges an order's bill: a sale, the order COMPLETO and its lines paid. */
    private boolean insertarVenta(JSONObject venta) throws SQLException, JSONException {
        bd.setAutoCommit(false);
        try {
            String orden = venta.getString("orden");
            ejecutar("INSERT INTO VENTA (ORDEN, FECHAHORA, USUARIO, CLIENTE, TOTAL, ESTADO) VALUES (?, ?, ?, ?, ?, 'ACTIVO')",
                    orden, venta.getString("fechahora"), venta.getString("usuario"), venta.getString("cliente"),
                    venta.getString("total"));
            ejecutar("UPDATE ORDEN SET ESTADO = 'COMPLETO' WHERE CODIGO = ?", orden);
            ejecutar("UPDATE ORDENDETALLE SET ESTADO = 'P' WHERE ORDEN = ? AND ESTADO <> 'C'", orden);
            bd.commit();
            return true;
        } catch (SQLException | JSONException e) {
            bd.rollback();
            return false;
        } finally {
            bd.setAutoCommit(true);
        }
    }

    public static void main(String[] args) throws Exception {
        int puerto = Integer.parseInt(System.getProperty("pc.puerto", "81"));
        iniciar(puerto);
        System.out.println("PC en http://" + HOSTS + ":" + puerto + "/ServiciosWeb/");
        System.out.println("Codigo de vinculacion (QR): " + codigoVinculacion());
    }
}
