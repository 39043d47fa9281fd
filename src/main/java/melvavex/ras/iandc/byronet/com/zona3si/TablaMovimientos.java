/*
 * Fills a TableLayout with text cells. agregarCabecera adds a header row from a string-array
 * resource, agregarFilaTabla adds a row that shows every item of a list, and EditarTabla empties
 * the layout and the row list for a refill. Each cell width comes from obtenerAnchoPixelesTexto,
 * which measures text at larger Paint sizes here (90 and 180) than the other tables use. Text size
 * comes from esTablet. The header is the top row only if agregarCabecera runs before
 * agregarFilaTabla.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class TablaMovimientos {

    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;
    /**
     * Set only by agregarCabecera, to the number of header items; data rows are not checked
     * against it.
     */
    private int COLUMNAS;
    /**
     * Rows added since construction or since the last EditarTabla, with the header row counted.
     */
    private int FILAS;
    private ArrayList<TableRow> filas;
    MovimientosActivity ORDEN;
    /**
     * Compared with 720 and 1080 in obtenerAnchoPixelesTexto to choose the size used for measuring
     * text.
     */
    int tamPantalla;

    public TablaMovimientos(Activity actividad, TableLayout tabla, MovimientosActivity ordenA, int tamPant) {
        this.actividad = actividad;
        this.tabla = tabla;
        this.rs = this.actividad.getResources();
        this.COLUMNAS = 0;
        this.FILAS = 0;
        filas = new ArrayList<TableRow>();
        ORDEN = ordenA;
        tamPantalla = tamPant;
    }

    /**
     * Header cells use the header drawable and white text at 30 sp on large screens and 18 sp
     * otherwise. Both are set after setTextAppearance so that the style cannot override them.
     */
    public void agregarCabecera(int recursocabecera) {// asignarle atributo personalizados a la tabla
        TableRow fila = new TableRow(this.actividad);
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fila.setLayoutParams(layoutFila);

        // fila cabecera: cambiar el color de fondo y del texto
        String[] arraycabecera = rs.getStringArray(recursocabecera);
        COLUMNAS = arraycabecera.length;// el # de columnas lo fija la cabecera
        for (int i = 0; i < arraycabecera.length; i++) {
            TextView texto = new TextView(this.actividad);
            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(
                    obtenerAnchoPixelesTexto(arraycabecera[i]),
                    LayoutParams.WRAP_CONTENT);
            texto.setText(arraycabecera[i]);
            texto.setGravity(Gravity.CENTER_HORIZONTAL);
            texto.setTextAppearance(this.actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda_cabecera);
            texto.setTextColor(Color.WHITE);
            texto.setLayoutParams(layoutCelda);
            if (esTablet(this.actividad)){
                texto.setTextSize(30);
            }else {
                texto.setTextSize(18);
            }
            fila.addView(texto);
        }
        tabla.addView(fila);
        filas.add(fila);
        FILAS++;
    }

    /**
     * Removes every row and resets the list and both counters. removeAllViewsInLayout skips the
     * layout request, and the removeAllViews that follows requests layout and a redraw with no
     * children left.
     */
    public void EditarTabla() {
        tabla.removeAllViewsInLayout();
        filas.removeAll(filas);
        COLUMNAS = 0;
        FILAS = 0;
        filas = new ArrayList<TableRow>();
        tabla.removeAllViews();
    }

    /**
     * Adds one cell per list item, from index 0. An empty list adds an empty row that still counts
     * in FILAS, and a null item is shown as "null" by String.valueOf.
     */
    public void agregarFilaTabla(final ArrayList<String> elementos) {
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TableRow fila = new TableRow(this.actividad);
        fila.setLayoutParams(layoutFila);

        for (int i = 0; i < elementos.size(); i++) {
            TextView texto = new TextView(this.actividad);
            texto.setText(String.valueOf(elementos.get(i)));
            texto.setGravity(Gravity.CENTER_HORIZONTAL);
            texto.setTextAppearance(this.actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda);
            if (esTablet(this.actividad)){
                texto.setTextSize(30);
            }else {
                texto.setTextSize(18);
            }

            // Width of the shown text at the measuring size, not at the sp size set above.
            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(texto.getText().toString()),
                    LayoutParams.WRAP_CONTENT);
            texto.setLayoutParams(layoutCelda);
            texto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vi) {

                }
            });
            fila.addView(texto);
        }

        tabla.addView(fila);
        filas.add(fila);
        FILAS++;
    }



    /**
     * Returns the pixel width of the glyph bounds of s at a Paint size chosen from tamPantalla: 40
     * below 720, 90 from 720 through 1080 inclusive, and 180 above 1080. For example, 800 gives 90
     * and 1440 gives 180, so a cell measured for 1440 is about twice as wide as one measured for
     * 800. An empty string measures 0 wide.
     */
    private int obtenerAnchoPixelesTexto(String s) {

        int tamtext = 40;
        if ((tamPantalla >= 720) && (tamPantalla <= 1080)){
            tamtext = 90;
        } else if (tamPantalla < 720){
            tamtext = 40;
        } else if (tamPantalla > 1080){
            tamtext = 180;
        }
        Paint textPaint = new Paint();
        Rect bounds = new Rect();

        textPaint.setTextSize(tamtext);
        textPaint.getTextBounds(s, 0, s.length(), bounds);
        int width = bounds.width();

        return width;

    }


    /**
     * True for the large and extra-large screen size classes; the mask isolates the size bits of
     * screenLayout.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
