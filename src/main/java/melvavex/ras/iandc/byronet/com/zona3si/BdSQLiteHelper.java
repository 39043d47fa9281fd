/*
 * Creates and rebuilds the local SQLite schema. The schema has a category table keyed by name, an
 * ingredient table whose rows name a product, and a product table with price, discount, promotion
 * window, tax and inventory columns. SQLiteOpenHelper calls onCreate when the database file is
 * new, and onUpgrade when the version given to the constructor is higher than the stored one.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BdSQLiteHelper extends SQLiteOpenHelper {

       /**
        * No foreign keys link the three tables, so INGREDIENTE.PRODUCTO and PRODUCTO.CATEGORIA are
        * plain text that nothing checks against other tables.
        */
       String sqlCreateCate = "CREATE TABLE CATEGORIA (NOMBRE TEXT PRIMARY KEY NOT NULL)",
            sqlCreateIngre = "CREATE TABLE INGREDIENTE (PRODUCTO TEXT NOT NULL, NOMBRE TEXT NOT NULL, " +
                    "CANTIDAD DECIMAL NOT NULL, PRECIOEXTRA DECIMAL NOT NULL);",
            sqlCreatePro = "CREATE TABLE PRODUCTO (CODIGO TEXT PRIMARY KEY NOT NULL, " +
                    "TIPO TEXT NOT NULL, CATEGORIA TEXT NOT NULL, NOMBRE TEXT NOT NULL, PRECIO DECIMAL NOT NULL, "
                    + "DESCUENTO DECIMAL NOT NULL, ACTIVO BOOLEAN NOT NULL, PROMVINI DATE, PROMVFIN DATE, "
                    + "PROMHINI TIME, PROMHFIN TIME, PROMDIAS TEXT, IVA DECIMAL NOT NULL, IEPS DECIMAL NOT NULL, "
                    + "COSTOINV DECIMAL NOT NULL, COSTOULT TEXT NOT NULL, INVENTARIO BOOLEAN NOT NULL, "
                    + "INVDISP DECIMAL NOT NULL, INVCOMP DECIMAL NOT NULL, INVBAJO TEXT)";



    public BdSQLiteHelper(Context contexto,
                          String nombre,
                          SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(contexto, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreateCate);
        db.execSQL(sqlCreateIngre);
        db.execSQL(sqlCreatePro);

    }

    /**
     * Drops all three tables and recreates them empty, so any version change loses every stored
     * row. Since no table references another, the creation order here can differ from onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {


        //Se elimina la versión anterior de la tabla
        db.execSQL("DROP TABLE IF EXISTS CATEGORIA");
        db.execSQL("DROP TABLE IF EXISTS INGREDIENTE");
        db.execSQL("DROP TABLE IF EXISTS PRODUCTO");

        //Se crea la nueva versión de las tablas
        db.execSQL(sqlCreateCate);
        db.execSQL(sqlCreatePro);
        db.execSQL(sqlCreateIngre);


    }
}
