/*
 * Binds a list of ItemMesaDis to rows of the list_item_mesadis layout, labelling each row with the
 * table, waiter and multi-order values. The list is kept by reference, not copied.
 */
package melvavex.ras.iandc.byronet.com.zona3si;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ItemMesaAdapter extends BaseAdapter{
    protected Activity activity;
    protected ArrayList<ItemMesaDis> items;
    public ItemMesaAdapter(Activity activity, ArrayList<ItemMesaDis> items) {
        this.activity = activity;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Row ids come from each item's own getId rather than its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Reuses the recycled row when one is given, and inflates a new one, without a parent,
        // only when convertView is null.
        if(convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            vi = inf.inflate(R.layout.list_item_mesadis, null);
        }
        ItemMesaDis item = items.get(position);
        ImageView imagen = (ImageView)vi.findViewById(R.id.imagen);
         TextView nombre = (TextView) vi.findViewById(R.id.nombremesa);
        nombre.setText("MESA: "+item.getMesa());

        TextView mesero = (TextView) vi.findViewById(R.id.meserolis);
        mesero.setText("MESERO: "+item.getMesero());

        TextView orden = (TextView) vi.findViewById(R.id.multilis);
        orden.setText("MULTI ORDEN: "+item.getMo());
        return vi;
    }
    /**
     * Rounds a decimal string to two places, half up: "2.345" gives "2.35" and "3" gives "3.00".
     * Text that is not a number makes the BigDecimal constructor throw NumberFormatException.
     */
    public String LimitarDecimales(String cantidad){
        BigDecimal canti= new BigDecimal(cantidad);
        canti = canti.setScale(2, RoundingMode.HALF_UP);
        String can = canti+"";
        return can;
    }


}
