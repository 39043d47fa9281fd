/*
 * Fills a TableLayout with text cells. agregarCabecera adds a header row from a string-array
 * resource, agregarFilaTabla adds a row whose first item is parsed as an integer code and not
 * shown, and EditarTabla clears the table for a refill. A row whose item 4 equals "TOTAL: " is
 * drawn in header style and aligned right. Tapping any cell of a row passes the code and item 4 to
 * ORDEN.VentanaCamCantInv. Widths come from obtenerAnchoPixelesTexto, and text sizes (27 or 15 sp)
 * come from esTablet.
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

public class TablaOrdCan {

    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;
    /**
     * Set only by agregarCabecera, to the number of header items; data rows show one item fewer
     * than they hold and are not checked against it.
     */
    private int COLUMNAS;
    /**
     * Rows added since construction or since the last EditarTabla, with the header row and any
     * total row counted.
     */
    private int FILAS;
    private ArrayList<TableRow> filas;
    /**
     * Activity whose VentanaCamCantInv receives the code and item 4 of a tapped row.
     */
    OrdenActivity ORDEN;
    /**
     * Compared with 720 and 1080 in obtenerAnchoPixelesTexto to choose the size used for measuring
     * text.
     */
    int tamPantalla;

    public TablaOrdCan(Activity actividad, TableLayout tabla, OrdenActivity ordenA, int tamPant) {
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
     * Header cells use the header drawable and white text at 27 sp on large screens and 15 sp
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
                texto.setTextSize(27);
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
     * Removes every row and resets the list and both counters. removeAllViewsInLayout skips the
     * layout request, and the removeAllViews that follows requests layout and a redraw.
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
     * Shows items 1 onward, so a list of 6 items yields 5 cells. Each pass of the loop parses item
     * 0 and reads item 4, so the list needs at least five items and a numeric item 0, even on a
     * total row; otherwise it throws IndexOutOfBoundsException or NumberFormatException. A list of
     * one item adds an empty row without reading either.
     */
    public void agregarFilaTabla(final ArrayList<String> elementos) {
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TableRow fila = new TableRow(this.actividad);
        fila.setLayoutParams(layoutFila);

        // el primer elemento es el codigo y no se muestra
        for (int i = 1; i < elementos.size(); i++) {
            // Parsed inside the loop, so a non-numeric code fails on the first shown cell before
            // anything is added to the table.
            int codigo = Integer.parseInt(elementos.get(0));

            int imagen = codigo - 1;
            TextView texto = new TextView(this.actividad);
            // la fila de total se pinta como cabecera y alineada a la derecha
            if (elementos.get(4).equals("TOTAL: ")){

                // setTextColor comes after setTextAppearance so that the white text survives the
                // style.
                texto.setGravity(Gravity.RIGHT);
                texto.setTextAppearance(this.actividad, R.style.estilo_celda);
                texto.setBackgroundResource(R.drawable.tabla_celda_cabecera);
                texto.setTextColor(Color.WHITE);
                texto.setText(String.valueOf(elementos.get(i)));

            }else {
                texto.setText(String.valueOf(elementos.get(i)));
                texto.setGravity(Gravity.CENTER_HORIZONTAL);
                texto.setTextAppearance(this.actividad, R.style.estilo_celda);
                texto.setBackgroundResource(R.drawable.tabla_celda);
            }

            // This size is applied after either branch, so total rows and ordinary rows share it.
            if (esTablet(this.actividad)){
                texto.setTextSize(27);
            }else {
                texto.setTextSize(15);
            }
            // Width of the shown text at the measuring size, not at the sp size set above.
            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(texto.getText().toString()),
                    LayoutParams.WRAP_CONTENT);
            texto.setLayoutParams(layoutCelda);

            texto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View vi) {
                    // Re-parses item 0 at tap time from the list object, so changes made to that
                    // list after this method returns are seen here. Total rows make this call too.
                    ORDEN.VentanaCamCantInv(Integer.parseInt(elementos.get(0)), elementos.get(4));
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
     * below 720, 75 from 720 through 1080 inclusive, and 150 above 1080. For example, 719 gives 40
     * and 720 gives 75. An empty string measures 0 wide, and a null s throws at s.length().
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
     * True for the large and extra-large screen size classes; the mask isolates the size bits of
     * screenLayout before comparing them with the large class.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
