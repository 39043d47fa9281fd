/*
 * Fills a TableLayout with text cells. agregarCabecera adds a header row from a string-array
 * resource, agregarFilaTabla adds a row that shows a list's items from index 2 onward, and
 * EditarTabla clears everything so the table can be refilled. Tapping any cell of a data row
 * passes five of that row's items to ORDEN.DetalleOrden, so the first two items travel with the
 * row without being shown. Cell widths come from measuring text in obtenerAnchoPixelesTexto, and
 * text size comes from esTablet. The header appears as the top row only if agregarCabecera runs
 * before agregarFilaTabla.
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

public class TablaMesa {

    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;
    /**
     * Set only by agregarCabecera, to the number of header items; data rows, which show two fewer
     * items than they hold, are not checked against it.
     */
    private int COLUMNAS;
    /**
     * Rows added since construction or since the last EditarTabla, with the header row counted.
     */
    private int FILAS;
    private ArrayList<TableRow> filas;
    View popupView;
    PopupWindow popupWindow;
    LayoutInflater layoutInflater;
    /**
     * Activity whose DetalleOrden receives the data of a tapped row.
     */
    PrincipalActivity ORDEN;
    /**
     * Compared with 720 and 1080 in obtenerAnchoPixelesTexto to choose the size used for measuring
     * text.
     */
    int tamPantalla;

    public TablaMesa(Activity actividad, TableLayout tabla, PrincipalActivity ordenA, int tamPant) {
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
     * otherwise. Color and size are set after setTextAppearance so that the style cannot override
     * them.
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
     * Removes every row and resets the list and both counters before a rebuild.
     * removeAllViewsInLayout skips the layout request, and the removeAllViews that follows has
     * nothing left to remove but does request layout and a redraw.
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
     * Shows items 2 onward, so a list of 7 items yields 5 cells, and a list of two or fewer items
     * adds an empty row that still counts in FILAS. The list is read again when a cell is tapped,
     * so at that point it must hold at least seven items (indices 0 to 6); otherwise get throws
     * IndexOutOfBoundsException.
     */
    public void agregarFilaTabla(final ArrayList<String> elementos) {
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TableRow fila = new TableRow(this.actividad);
        fila.setLayoutParams(layoutFila);

        // los dos primeros elementos no se muestran, solo se usan al pulsar
        for (int i = 2; i < elementos.size(); i++) {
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

                    // The items go in the order 0, 1, 3, 2, 6, so item 3 comes before item 2, and
                    // the parameter order of DetalleOrden decides which value is which. Every cell
                    // in the row makes the same call. The listener keeps the list object itself,
                    // so changes made to that list after this method returns are seen by later
                    // taps.
                    ORDEN.DetalleOrden(
                            elementos.get(0),
                            elementos.get(1),
                            elementos.get(3),
                            elementos.get(2),
                            elementos.get(6));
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
     * below 720, 75 from 720 through 1080 inclusive, and 150 above 1080. For example, 600 gives
     * 40, 720 gives 75 and 1200 gives 150. An empty string measures 0 wide.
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
     * True for the large and extra-large screen size classes. Masking leaves only the size bits of
     * screenLayout for the comparison.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
