/*
 * Builds a table of text cells inside a given TableLayout. agregarCabecera adds a header row from
 * a string-array resource, agregarFilaTabla adds one row per list of strings, and EditarTabla
 * empties both the layout and the row list so the table can be filled again. Each cell width comes
 * from obtenerAnchoPixelesTexto, which measures the cell text with a Paint sized from tamPantalla.
 * The on-screen text size depends on esTablet. The header appears as the top row only if
 * agregarCabecera runs before any agregarFilaTabla.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class TablaCuenta {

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
    /**
     * Mirrors the rows added to tabla, in the same order.
     */
    private ArrayList<TableRow> filas;
    View popupView;
    PopupWindow popupWindow;
    LayoutInflater layoutInflater;
    CuentaActivity ORDEN;
    /**
     * Compared with 720 and 1080 in obtenerAnchoPixelesTexto to choose the size used for measuring
     * text.
     */
    int tamPantalla;

    public TablaCuenta(Activity actividad, TableLayout tabla, CuentaActivity ordenA, int tamPant) {
        this.actividad = actividad;
        this.tabla = tabla;
        this.rs = this.actividad.getResources();
        this.COLUMNAS = 0;
        this.FILAS = 0;
        filas = new ArrayList<TableRow>();
        ORDEN = ordenA;
        tamPantalla= tamPant;
    }

    /**
     * Header cells use the header drawable and white text. setTextColor and setTextSize run after
     * setTextAppearance so that the style cannot override them.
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
            // Pixel width of the header text, measured at the Paint size chosen from tamPantalla
            // and not at the sp size set below.
            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(
                    obtenerAnchoPixelesTexto(arraycabecera[i]),
                    LayoutParams.WRAP_CONTENT);
            texto.setText(arraycabecera[i]);
            texto.setGravity(Gravity.CENTER_HORIZONTAL);
            texto.setTextAppearance(this.actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda_cabecera);
            texto.setTextColor(Color.WHITE);
            texto.setLayoutParams(layoutCelda);
            // Screens in the large or extra-large size class get 30 sp text and others get 15 sp;
            // the width measured above does not change with this size.
            if (esTablet(this.actividad)){
                texto.setTextSize(30);
            }else {
                texto.setTextSize(15);
            }
            fila.addView(texto);
        }
        tabla.addView(fila);
        filas.add(fila);
        FILAS++;
    }

    /**
     * Removes every row and resets the list and both counters, so the caller can rebuild the table
     * with agregarCabecera and then agregarFilaTabla. removeAllViewsInLayout drops the children
     * without requesting a layout pass. The removeAllViews call that follows finds nothing left to
     * remove but does request layout and a redraw.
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
     * Adds one cell per list item, in list order from index 0. An empty list adds an empty row,
     * which still counts in FILAS.
     */
    public void agregarFilaTabla(final ArrayList<String> elementos) {
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TableRow fila = new TableRow(this.actividad);
        fila.setLayoutParams(layoutFila);

        for (int i = 0; i < elementos.size(); i++) {
            TextView texto = new TextView(this.actividad);
            // String.valueOf turns a null item into the text "null" instead of throwing.
            texto.setText(String.valueOf(elementos.get(i)));
            texto.setGravity(Gravity.CENTER_HORIZONTAL);
            texto.setTextAppearance(this.actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda);
            if (esTablet(actividad)){
                texto.setTextSize(30);
            }else {
                texto.setTextSize(15);
            }
            // The width is measured after setText, so it matches the string actually shown.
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
     * Returns the pixel width of the glyph bounds of s at a Paint size picked from tamPantalla: 40
     * below 720, 75 from 720 through 1080 inclusive, and 150 above 1080. For example, 1080 gives
     * 75 and 1081 gives 150. An empty string measures 0 wide, and a null s throws at s.length().
     */
    private int obtenerAnchoPixelesTexto(String s) {

        int tamtext = 40;
        if ((tamPantalla >= 720) && (tamPantalla <= 1080)){
            tamtext = 75;
        } else if (tamPantalla < 720){
            tamtext = 40;
        } else if (tamPantalla > 1080){
            tamtext = 150;
        }
        Paint textPaint = new Paint();
        Rect bounds = new Rect();

        textPaint.setTextSize(tamtext);
        textPaint.getTextBounds(s, 0, s.length(), bounds);
        int width = bounds.width();

        return width;

    }


    /**
     * True when the screen size class is large or extra large. The mask keeps only the size bits
     * of screenLayout, so other layout flags do not affect the comparison.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
