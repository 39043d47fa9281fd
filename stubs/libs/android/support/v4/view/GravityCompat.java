/*
 * Stand-in for the support library's GravityCompat (v4): the framework's Gravity values.
 */
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {
    public static final int START = Gravity.START;
}
