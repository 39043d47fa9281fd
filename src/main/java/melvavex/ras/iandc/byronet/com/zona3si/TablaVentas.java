/*
 * Builds a sales, purchases or cash TableLayout row by row. agregarCabecera adds a white-text
 * header row from a string-array resource, agregarFilaTabla adds a cell for each list element, and
 * EditarTabla clears the table and its counters for a rebuild. Cell widths come from
 * obtenerAnchoPixelesTexto, which measures each text with a Paint sized by tamPantalla, and the
 * text size comes from esTablet.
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
import android.view.View.OnClickListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Same table builder as TablaOrdenes, for the sales, purchases and cash tables. Every element is
 * shown, including the first.
 */
public class TablaVentas {
    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;
    /**
     * Header column count from agregarCabecera, reset to 0 by EditarTabla.
     */
    private int COLUMNAS;
    /**
     * Rows added so far, header included; it moves together with filas.
     */
    private int FILAS;
    private ArrayList<TableRow> filas;
    Activity ORDEN;
    int tamPantalla;

    public TablaVentas(Activity actividad, TableLayout tabla, Activity ordenA, int tamPant) {

        this.actividad = actividad;
        this.tabla = tabla;
        rs = this.actividad.getResources();
        COLUMNAS = 0;
        FILAS = 0;
        filas = new ArrayList<TableRow>();
        ORDEN = ordenA;
        tamPantalla=tamPant;
    }
    public void agregarCabecera(int recursocabecera) {
        TableRow fila = new TableRow(actividad);
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        fila.setLayoutParams(layoutFila);
        // One header cell is made per entry of the resource array, in array order, and the array's
        // length becomes COLUMNAS.
        String[] arraycabecera = rs.getStringArray(recursocabecera);
        COLUMNAS = arraycabecera.length;

        for (int i = 0; i < arraycabecera.length; i++)
        {
            TextView texto = new TextView(actividad);

            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(arraycabecera[i]), TableRow.LayoutParams.WRAP_CONTENT);

            texto.setText(arraycabecera[i]);

            texto.setGravity(Gravity.CENTER_HORIZONTAL);

            texto.setTextAppearance(actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda_cabecera);
            // Called after setTextAppearance so white overrides any colour from the style.
            texto.setTextColor(Color.WHITE);
            texto.setLayoutParams(layoutCelda);

            // Size 30 on large or extra-large screens and 18 otherwise, set after the style so
            // this size wins.
            if(esTablet(actividad)){
                texto.setTextSize(30);
            }else{
                texto.setTextSize(18);
            }
            fila.addView(texto);
        }
        tabla.addView(fila);
        filas.add(fila);
        FILAS++;
    }
    /**
     * Empties both the view and the row list and zeroes the counters; if a header is wanted,
     * agregarCabecera must run again before new rows.
     */
    public void EditarTabla(){
        tabla.removeAllViewsInLayout();
        filas.removeAll(filas);
        COLUMNAS = 0;
        FILAS = 0;
        filas = new ArrayList<TableRow>();
        tabla.removeAllViews();

    }
    /**
     * A list of n strings gives a row of n cells in list order; an empty list still adds an empty
     * row and increments FILAS.
     */
    public void agregarFilaTabla(final ArrayList<String> elementos)
    {
        LayoutParams layoutFila = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableRow fila = new TableRow(actividad);
        fila.setLayoutParams(layoutFila);
        for (int i = 0; i < elementos.size(); i++) {
            TextView texto = new TextView(actividad);
            texto.setText(String.valueOf(elementos.get(i)));
            texto.setGravity(Gravity.CENTER_HORIZONTAL);

            texto.setTextAppearance(actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda);

            if(esTablet(actividad)){
                texto.setTextSize(30);
            }else{
                texto.setTextSize(18);
            }

            // Width is measured on the text already set on the view, so a null element is measured
            // as the string "null".
            LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(texto.getText().toString()), TableRow.LayoutParams.WRAP_CONTENT);
            texto.setLayoutParams(layoutCelda);
            texto.setOnClickListener(new OnClickListener() {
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
    //Método para obtener el ancho en pixeles de un texto
    private int obtenerAnchoPixelesTexto(String texto) {
        // Paint size from tamPantalla: under 720 uses 40, 720 to 1080 inclusive uses 90, and over
        // 1080 uses 180. For tamPantalla 800, a text is measured at size 90 and its bounding-box
        // width in pixels becomes the cell width.
        int tamaño=40;
        if (tamPantalla>=720 && tamPantalla<=1080) {
            tamaño=90;
        }else if (tamPantalla<720){
            tamaño=40;
        }else if (tamPantalla>1080){
            tamaño=180;
        }
        Paint p = new Paint();
        Rect bounds = new Rect();
        p.setTextSize(tamaño);
        p.getTextBounds(texto, 0, texto.length(), bounds);
        return bounds.width();
    }
    /**
     * Masks screenLayout to its size bits and treats large and extra-large as tablet; undefined,
     * small and normal sizes return false.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
