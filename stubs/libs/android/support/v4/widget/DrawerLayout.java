/*
 * Stand-in for the support library's DrawerLayout (v4): a FrameLayout whose children with a
 * layout_gravity are drawers, hidden until opened and drawn over the content when shown.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        closeDrawers();
    }

    private View cajon(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View hijo = getChildAt(i);
            // Exact match only; the library resolves START to a side by layout direction.
            if (((LayoutParams) hijo.getLayoutParams()).gravity == gravity) {
                return hijo;
            }
        }
        return null;
    }

    public boolean isDrawerOpen(int gravity) {
        View cajon = cajon(gravity);
        return cajon != null && cajon.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        View cajon = cajon(gravity);
        // A missing drawer is ignored, here and in closeDrawer; the library throws.
        if (cajon != null) {
            cajon.setVisibility(VISIBLE);
        }
    }

    public void closeDrawer(int gravity) {
        View cajon = cajon(gravity);
        if (cajon != null) {
            cajon.setVisibility(GONE);
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View hijo = getChildAt(i);
            if (((LayoutParams) hijo.getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY) {
                hijo.setVisibility(GONE);
            }
        }
    }
}
