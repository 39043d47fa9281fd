/*
 * Adapter that shows a list of strings as dropdown rows. Each row's background comes from a
 * 30-entry palette chosen by position, and ColorLetra picks white or black text for contrast.
 * getCount, getItem and getItemId read straight from the list given to the constructor, with the
 * position used as id. Row size and text scale depend on esTablet, which reads the screen-size
 * class from the current configuration.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class SpinnerAdapter extends BaseAdapter
{
    Context context;
    /**
     * Held by reference, not copied, so later changes to the caller's list change what the adapter
     * reports.
     */
    List<String> values;
    /*NOTA: LOS COLORES DE FONDO SE ASIGNAN UNO POR UNO SEGUN LA POSICION;
    EL COLOR DE LA LETRA SE ELIGE EN ColorLetra SEGUN EL FONDO
     */
    String[] coloresFondo = {
            "#0020ff",
            "#00a0ff",
            "#ff00ff",
            "#ff4020",
            "#0000a0",
            "#2060ff",
            "#4000a0",
            "#4020ff",
            "#a00080",
            "#6000ff",
            "#600020",

            "#ffffff",
            "#ffa080",
            "#00ff20",
            "#ffff80",
            "#00ffa0",
            "#ffff00",
            "#ff80ff",
            "#60ff80",
            "#00ffff",
            "#c0ffc0",
            "#ff60c0",
            "#ff8040",
            "#80ffff",
            "#80ff20",
            "#a0a0ff",
            "#a080ff",
            "#a0a0a0",
            "#a0c020",
            "#a0ff00"
    };
    public SpinnerAdapter(Context context, List<String> values)
    {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount()
    {
        return values.size();
    }

    @Override
    public Object getItem(int position)
    {
        return values.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent)
    {
        // c runs alongside x and resets after 29, so it always equals x modulo 30. Trace: pos 31
        // gives c = 1 and the background "#00a0ff"; pos 30 wraps back to "#0020ff".
        int c=-1;
        // Se utiliza un layout por defecto ya definido en la plataforma.
        view = LayoutInflater.from(context).
                inflate(android.R.layout.simple_spinner_dropdown_item, null);



        // A newly inflated platform dropdown row replaces the passed-in view on every call; text1
        // is that row's TextView.
        TextView txv = (TextView) view.findViewById(android.R.id.text1);


        // Only the pass where x equals pos styles the row; the other passes just advance c.
        for(int x=0;x<getCount();x++){
            c++;
            if(pos==x){
                String col = coloresFondo[c];
                txv.setBackgroundColor(Color.parseColor(col));
                // The text color depends on the background string, so the two palettes must stay
                // in step with ColorLetra's lists.
                txv.setTextColor(Color.parseColor(  ColorLetra(col)      ));

                // Tablets get a 125 px minimum size and text size 40; other screens get 250 px and
                // text size 20.
                if(esTablet(context)){
                    txv.setMinimumHeight(125);
                    txv.setMinimumWidth(125);
                    txv.setTextSize(40);
                }else {
                    txv.setMinimumHeight(250);
                    txv.setMinimumWidth(250);
                    txv.setTextSize(20);
                }


                txv.setText(values.get(x));
                // setTextAlignment exists only from API 17; older devices keep the default
                // alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    txv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            }//fondo del spinner, 30 colores posibles

            if(c==29){
                c=-1;
            }
        }



        return view;
    }

    //Este metodo cambia de color de letra dependiendo al fondo que se le da
    public  String ColorLetra(String valor){
        // Black is the default for any color in neither list. The match is exact and
        // case-sensitive: "#0020ff" gives white, "#ffffff" gives black, and "#0020FF" falls back
        // to black.
        String color  = "#000000";
        String[] coloresBlanco = {
                "#0020ff",
                "#00a0ff",
                "#ff00ff",
                "#ff4020",
                "#0000a0",
                "#2060ff",
                "#4000a0",
                "#4020ff",
                "#a00080",
                "#6000ff",
                "#600020"
        };

        String[] coloresNegro = {
                "#ffffff",
                "#ffa080",
                "#00ff20",
                "#ffff80",
                "#00ffa0",
                "#ffff00",
                "#ff80ff",
                "#60ff80",
                "#00ffff",
                "#c0ffc0",
                "#ff60c0",
                "#ff8040",
                "#80ffff",
                "#80ff20",
                "#a0a0ff",
                "#a080ff",
                "#a0a0a0",
                "#a0c020",
                "#a0ff00"
        };
        for (int x=0;x<coloresBlanco.length;x++){
            if (valor.equals(coloresBlanco[x])){
                color = "#FFFFFF";
            }
        }

        for (int i=0;i<coloresNegro.length;i++) {
            if (valor.equals(coloresNegro[i])) {
                color = "#000000";
            }
        }
        return color;
    }

    /**
     * True for the large and xlarge screen-size classes, whose size values sit at or above
     * SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
