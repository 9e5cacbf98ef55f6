// Stand-in for ML Kit's barcode scanner options: BarcodeScanner reads QR codes, the one format asked.
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {

    public static class Builder {

        /**
         * Argument ignored, unlike ML Kit.
         */
        public Builder setBarcodeFormats(int formatos) { return this; }

        public BarcodeScannerOptions build() { return new BarcodeScannerOptions(); }
    }
}
