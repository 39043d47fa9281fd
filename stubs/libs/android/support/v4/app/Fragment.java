/*
 * Stand-in for the support library's Fragment (v4): the framework's android.app.Fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
