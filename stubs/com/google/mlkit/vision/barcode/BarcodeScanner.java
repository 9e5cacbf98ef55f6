// Stand-in for ML Kit's barcode scanner: ZXing finds every QR code in the image.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {

    public Task<List<Barcode>> process(InputImage imagen) {
        return Tasks.call(Runnable::run, () -> {
            List<Barcode> codigos = new ArrayList<>();
            BinaryBitmap mapa = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(imagen.imagen)));
            try {
                // Finds only QR codes whatever options were given, unlike ML Kit, which reads the
                // formats set in BarcodeScannerOptions.
                for (Result qr : new QRCodeMultiReader().decodeMultiple(mapa, Map.of(DecodeHintType.TRY_HARDER, true))) {
                    codigos.add(new Barcode(qr.getText()));
                }
            } catch (NotFoundException ninguno) {
                // no QR code in the image
            }
            return codigos;
        });
    }

    public void close() {}
}
