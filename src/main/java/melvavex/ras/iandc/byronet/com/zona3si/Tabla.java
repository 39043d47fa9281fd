/*
 * Builds an order table inside a TableLayout. agregarCabecera adds a header row from a
 * string-array resource, agregarFilaTabla adds one row per list of values, and EditarTabla clears
 * everything so the table can be rebuilt. Each cell's width is the measured pixel width of its
 * text at a size chosen from the screen value passed in, and tablets get larger type. Clicking a
 * cell of a product row asks the OrdenActivity given to the constructor to edit that product,
 * after checking its loading flag, sale type and the product's status letter.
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

public class Tabla
{
    private Activity actividad;
    private TableLayout tabla;
    private Resources rs;
    /**
     * COLUMNAS records the column count of the last header, and FILAS counts every row added, the
     * header included.
     */
    private int COLUMNAS;
    private int FILAS;
    /**
     * Tracks the rows added to tabla in the same order; EditarTabla resets it together with the
     * layout.
     */
    private ArrayList<TableRow> filas;
    OrdenActivity ORDEN;
    /**
     * Compared against 720 and 1080 in obtenerAnchoPixelesTexto to choose the text size used for
     * measuring.
     */
    int tamPantalla;

    public Tabla(Activity actividad, TableLayout tabla, OrdenActivity ordenA,int tamPant)
    {
        this.actividad = actividad;
        this.tabla = tabla;

        rs = this.actividad.getResources();

        COLUMNAS = 0;
        FILAS = 0;

        filas = new ArrayList<TableRow>();
        ORDEN =ordenA;
        tamPantalla = tamPant;
    }

    public void agregarCabecera(int recursocabecera)
    {
        TableRow fila = new TableRow(actividad);
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        fila.setLayoutParams(layoutFila);

        String [] arraycabecera = rs.getStringArray(recursocabecera);
        COLUMNAS = arraycabecera.length;

        for(int i = 0; i < arraycabecera.length; i++)
        {
            TextView texto = new TextView(actividad);

            // The cell is as wide as its header text measured by obtenerAnchoPixelesTexto, so
            // columns follow their labels.
            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(arraycabecera[i]),LayoutParams.WRAP_CONTENT);

            texto.setText(arraycabecera[i]);
            texto.setGravity(Gravity.CENTER_HORIZONTAL);
            texto.setTextAppearance(actividad, R.style.estilo_celda);
            texto.setBackgroundResource(R.drawable.tabla_celda_cabecera);
            texto.setTextColor(Color.WHITE);
            texto.setLayoutParams(layoutCelda);
            if(esTablet(actividad)){
                texto.setTextSize(25);
            }else{
                texto.setTextSize(15);
            }

            fila.addView(texto);
        }

        tabla.addView(fila);
        filas.add(fila);
        FILAS++;
    }




    public void EditarTabla(){

        // Clears the layout, the row list and both counters. A header must be added again
        // afterwards if the rebuilt table needs one.
        tabla.removeAllViewsInLayout();
        filas.removeAll(filas);
        COLUMNAS=0;
        FILAS=0;
        filas = new ArrayList<TableRow>();
        tabla.removeAllViews();


    }

    public void agregarFilaTabla(final ArrayList<String> elementos)
    {
        TableRow.LayoutParams layoutFila = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        TableRow fila = new TableRow(actividad);
        fila.setLayoutParams(layoutFila);
        // Index 0 holds the numeric product code and is not shown; visible cells start at index 1.
        for(int i = 1; i < elementos.size(); i++)
        {
            // The code is parsed only when the row has at least one visible cell, and text that is
            // not a number throws NumberFormatException. It becomes zero-based: "3" gives 2, and
            // "0000" gives -1.
            int codigo = Integer.parseInt(elementos.get(0));
            codigo--;
            TextView texto = new TextView(actividad);
            if (elementos.size() >= 5) {
                // An index-4 value of exactly "TOTAL: ", with the trailing space, marks the totals
                // row, which takes the header look and right alignment.
                if (elementos.get(4).equals("TOTAL: ")) {
                    texto.setGravity(Gravity.RIGHT);
                    texto.setTextAppearance(actividad, R.style.estilo_celda);
                    texto.setBackgroundResource(R.drawable.tabla_celda_cabecera);
                    texto.setTextColor(Color.WHITE);
                    texto.setText(String.valueOf(elementos.get(i)));
                }else {
                    texto.setText(String.valueOf(elementos.get(i)));
                    texto.setGravity(Gravity.CENTER_HORIZONTAL);
                    texto.setTextAppearance(actividad, R.style.estilo_celda);
                    texto.setBackgroundResource(R.drawable.tabla_celda);
                }
            }else{
                texto.setText(String.valueOf(elementos.get(i)));
                texto.setGravity(Gravity.CENTER_HORIZONTAL);
                texto.setTextAppearance(actividad, R.style.estilo_celda);
                texto.setBackgroundResource(R.drawable.tabla_celda);
            }

            if(esTablet(actividad)){
                texto.setTextSize(25);
            }else{
                texto.setTextSize(15);
            }
            // The width is measured after the text is set, so each cell fits its own value.
            TableRow.LayoutParams layoutCelda = new TableRow.LayoutParams(obtenerAnchoPixelesTexto(texto.getText().toString()),LayoutParams.WRAP_CONTENT);

            texto.setLayoutParams(layoutCelda);
            // The listener needs an effectively final copy of the decremented code.
            final int finalCodigo = codigo;
            texto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vi) {
                    // Rows with three or fewer values ignore clicks.
                    if (elementos.size()>3){
                        // While prodCar is false the products are still loading, so the click only
                        // shows a retry message.
                        if (ORDEN.prodCar == true) {
                            //aqui se va a realizar el aviso en caso de poder o no
                            if (ORDEN.TIPOB.equals("2") || elementos.get(0).equals("0000")) {
                                ORDEN.Mensaje("ACCION NO VALIDA");
                            }else {
                                //ESTE SERA EN CASO DE QUE PUEDA MODIFICAR ALGUN PRODUCTO AUN ANTES DE QUE SE LE PAGUE LA COMANDA
                                if (elementos.get(4).equals("A") || elementos.get(4).equals("N")) {
                                    ORDEN.estado = 2;
                                    ORDEN.VentanaIngredientes("", elementos.get(2), "", finalCodigo);
                                } else if (elementos.get(4).equals("P")) {
                                    ORDEN.Mensaje("ESTE PRODCTO YA SE ENCUENTRA PAGADO, NO SE PUEDE MODIFICAR");
                                } else if (elementos.get(4).equals("C")) {
                                    ORDEN.Mensaje("ESTE PRODCTO YA SE ENCUENTRA CANCELADO EN LA VENTA, NO SE PUEDE MODIFICAR");
                                }
                            }
                        } else {
                            ORDEN.Mensaje("Se estan cargando los productos vuelve a intentarlo");
                        }

                    }
                }
            });
            fila.addView(texto);
        }

        tabla.addView(fila);
        filas.add(fila);
        FILAS++;
    }



    private int obtenerAnchoPixelesTexto(String texto)
    {
        // The measuring size is 40 below 720, 70 from 720 to 1080 and 140 above; for example
        // tamPantalla 800 measures at 70. The return value is the pixel width of the text's tight
        // bounds, which is 0 for an empty string.
        int tamaño = 40;
        if(tamPantalla >= 720  && tamPantalla <= 1080){
            tamaño = 70;
        }else if(tamPantalla < 720){
            tamaño = 40;
        }else if(tamPantalla > 1080){
            tamaño = 140;
        }
        Paint p = new Paint();
        Rect bounds = new Rect();
        p.setTextSize(tamaño);
        p.getTextBounds(texto, 0, texto.length(), bounds);

        return bounds.width();
    }
    /**
     * Same check as SpinnerAdapter.esTablet: true for large and xlarge screens.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
