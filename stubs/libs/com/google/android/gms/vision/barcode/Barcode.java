/*
 * Stand-in for Google Play services' Barcode: the text a code carries.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
