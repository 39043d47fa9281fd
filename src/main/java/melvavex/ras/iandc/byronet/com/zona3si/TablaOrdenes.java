/*
 * Builds an Android TableLayout of orders row by row. agregarCabecera adds a header row from a
 * string-array resource, agregarFilaTabla adds a data row from a list of strings, and EditarTabla
 * empties the table so it can be rebuilt. Both row methods size each cell with
 * obtenerAnchoPixelesTexto, which measures the cell text with a Paint sized by tamPantalla, and
 * they pick the TextView text size from esTablet. Clicking a data cell passes the row's code and
 * its third and fourth elements to the OrdenesActivity given at construction.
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

public class TablaOrdenes {
    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;
    /**
     * Set to the header's column count by agregarCabecera and reset to 0 by EditarTabla.
     */
    private int COLUMNAS;
    /**
     * Counts rows added, header included, and moves in step with the filas list.
     */
    private int FILAS;
    private ArrayList<TableRow> filas;
    OrdenesActivity ORDEN;
    /**
     * Only read by obtenerAnchoPixelesTexto to choose the Paint text size; stored unchanged from
     * the constructor.
     */
    int tamPantalla;

    public TablaOrdenes(Activity actividad, TableLayout tabla,OrdenesActivity ordenA, int tamPant) {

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
        // One header cell is created per entry of the resource array, in array order.
        String[] arraycabecera = rs.getStringArray(recursocabecera);
        COLUMNAS = arraycabecera.length;

        for (int i = 0; i < arraycabecera.length; i++)
        {
            TextView texto = new TextView(actividad);

            // A longer header text gets a wider column because the width is its measured pixel
            // width, while the height wraps the text.
            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(arraycabecera[i]), TableRow.LayoutParams.WRAP_CONTENT);

            texto.setText(arraycabecera[i]);

            texto.setGravity(Gravity.CENTER_HORIZONTAL);

            texto.setTextAppearance(actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda_cabecera);
            // This runs after setTextAppearance, so white overrides any colour the style sets.
            texto.setTextColor(Color.WHITE);
            texto.setLayoutParams(layoutCelda);

            // Large and extra-large screens get size 30 and others get 18; it is set after the
            // style so this size wins.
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
     * Clears both the view and the row list and zeroes both counters, so the next agregarCabecera
     * or agregarFilaTabla starts a new table.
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
     * Cells start at element 1, so a list of five strings gives four cells. A click reads elements
     * 2 and 3 only when it happens, so the list must hold at least four entries by then; every
     * listener of the row keeps this same list object.
     */
    public void agregarFilaTabla(final ArrayList<String> elementos)
    {
        String codigo;
        LayoutParams layoutFila = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableRow fila = new TableRow(actividad);
        fila.setLayoutParams(layoutFila);
        // El primer elemento es el código de la orden; no se muestra como celda
        for (int i = 1; i < elementos.size(); i++) {
            codigo = elementos.get(0);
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

            // The width is measured on the text just set, so a null element is measured as the
            // string "null" that String.valueOf produced.
            LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(texto.getText().toString()), TableRow.LayoutParams.WRAP_CONTENT);
            texto.setLayoutParams(layoutCelda);
            // The code is copied into a final local so the anonymous listener can capture it;
            // every cell of the row opens the same sub-order.
            final String finalCodigo = codigo;
            texto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View vi) {

                    ORDEN.AbrirSubOrden(finalCodigo,elementos.get(2),elementos.get(3));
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
        // Maps tamPantalla to a Paint size: below 720 gives 40, 720 to 1080 inclusive gives 90,
        // and above 1080 gives 180, so 1080 gives 90 and 1081 gives 180. The returned value is the
        // bounding-box width of the text at that size, used as the cell width.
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
     * Masks screenLayout to its size bits and counts large and extra-large as tablet; undefined,
     * small and normal sizes give false.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
