/*
 * Unit checks of parts that need no PC: the local SQLite helper, the tables list adapter and the
 * category spinner adapter. Each is built on a bare Robolectric Activity that serves only as their
 * Context.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PartesTest {

    Activity actividad = Robolectric.buildActivity(Activity.class).create().get();

    @Test
    public void laBaseLocalCreaSusTablasYAlActualizarseLasRehaceVacias() {
        // Version 1 creates CATEGORIA, PRODUCTO and INGREDIENTE. A row is inserted so the upgrade
        // below has data to drop.
        SQLiteDatabase db = new BdSQLiteHelper(actividad, "productos", null, 1).getWritableDatabase();
        ContentValues categoria = new ContentValues();
        categoria.put("NOMBRE", "BEBIDAS");
        db.insertOrThrow("CATEGORIA", null, categoria);
        assertEquals(3, DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM sqlite_master WHERE name IN ('CATEGORIA', 'PRODUCTO', 'INGREDIENTE')", null));
        db.close();

        // Opening the same "productos" database at version 2 runs the upgrade, and all three
        // tables come back empty.
        SQLiteDatabase nueva = new BdSQLiteHelper(actividad, "productos", null, 2).getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(nueva, "CATEGORIA"));
        assertEquals(0, DatabaseUtils.queryNumEntries(nueva, "PRODUCTO"));
        assertEquals(0, DatabaseUtils.queryNumEntries(nueva, "INGREDIENTE"));
    }

    @Test
    public void laListaDeMesasMuestraNombreMeseroYMultiorden() {
        ArrayList<ItemMesaDis> mesas = new ArrayList<ItemMesaDis>();
        // The arguments are id 7, table "4", waiter "JUAN" and multi-order "SI". The adapter
        // prefixes each value with its label and reports the id as the item id.
        mesas.add(new ItemMesaDis(7, "4", "JUAN", "SI"));
        ItemMesaAdapter adaptador = new ItemMesaAdapter(actividad, mesas);
        // A real parent is passed for the row's inflation.
        View fila = adaptador.getView(0, null, new LinearLayout(actividad));
        assertEquals("MESA: 4", ((TextView) fila.findViewById(R.id.nombremesa)).getText().toString());
        assertEquals("MESERO: JUAN", ((TextView) fila.findViewById(R.id.meserolis)).getText().toString());
        assertEquals("MULTI ORDEN: SI", ((TextView) fila.findViewById(R.id.multilis)).getText().toString());
        assertEquals(7, adaptador.getItemId(0));
    }

    @Test
    public void elSelectorDeCategoriasColoreaCadaPosicionConLetraLegible() {
        // 31 identical entries let the check reach position 30, which gets position 0's colour, so
        // the palette repeats every 30 positions.
        SpinnerAdapter adaptador = new SpinnerAdapter(actividad, new ArrayList<String>(Collections.nCopies(31, "CATEGORIA")));
        // In these cases the blue background gets white text, while white and light green get
        // black.
        assertColores(adaptador, 0, "#0020ff", Color.WHITE);
        assertColores(adaptador, 11, "#ffffff", Color.BLACK);
        assertColores(adaptador, 29, "#a0ff00", Color.BLACK);
        assertColores(adaptador, 30, "#0020ff", Color.WHITE);
    }

    static void assertColores(SpinnerAdapter adaptador, int posicion, String fondo, int letra) {
        // The label sits in android.R.id.text1, and its background must be a plain ColorDrawable
        // for the colour check.
        TextView vista = (TextView) adaptador.getView(posicion, null, null).findViewById(android.R.id.text1);
        assertEquals(Color.parseColor(fondo), ((ColorDrawable) vista.getBackground()).getColor());
        assertEquals(letra, vista.getCurrentTextColor());
        assertEquals("CATEGORIA", vista.getText().toString());
    }
}
