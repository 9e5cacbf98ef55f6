// Stand-in for ML Kit's BarcodeScanning (see BarcodeScanner).
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    /**
     * Options ignored, unlike ML Kit.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions opciones) {
        return new BarcodeScanner();
    }
}
