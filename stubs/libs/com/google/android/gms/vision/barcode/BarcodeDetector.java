/*
 * Stand-in for Google Play services' BarcodeDetector: a frame that shows text is one barcode
 * carrying that text; an empty frame has none.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    @Override
    protected SparseArray<Barcode> detect(String frame) {
        SparseArray<Barcode> barcodes = new SparseArray<Barcode>();
        if (!frame.isEmpty()) {
            Barcode barcode = new Barcode();
            barcode.displayValue = frame;
            barcodes.append(0, barcode);
        }
        return barcodes;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            // The formats are ignored, so any text is read, unlike the real detector, which reads
            // only the formats given.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
