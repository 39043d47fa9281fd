/*
 * Stand-in for the design library's NavigationView: a vertical list that inflates its
 * app:headerLayout and app:menu, shows one row per menu item and tells the listener which item
 * was tapped.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cabecera = 0, menu = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("headerLayout")) {
                cabecera = attrs.getAttributeResourceValue(i, 0);
            } else if (attrs.getAttributeName(i).equals("menu")) {
                menu = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (cabecera != 0) {
            addView(LayoutInflater.from(context).inflate(cabecera, this, false));
        }
        if (menu != 0) {
            Menu opciones = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menu, opciones);
            for (int i = 0; i < opciones.size(); i++) {
                final MenuItem item = opciones.getItem(i);
                TextView fila = new TextView(context);
                fila.setText(item.getTitle());
                fila.setTextSize(18);
                fila.setPadding(32, 24, 32, 24);
                fila.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener's answer is ignored; the library checks the tapped item
                            // when it is true.
                            listener.onNavigationItemSelected(item);
                        }
                    }
                });
                addView(fila);
            }
        }
    }

    public View getHeaderView(int index) {
        // With no header, index 0 gives the first menu row here; the library gives null.
        return getChildAt(index);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
