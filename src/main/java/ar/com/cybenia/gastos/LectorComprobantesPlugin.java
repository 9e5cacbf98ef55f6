/*
 * Exposes two calls to the web layer. The first launches EscanerActivity and copies the first
 * scanned page into a cache JPEG, returning its file URI. The second runs ML Kit Latin text
 * recognition on a file or content URI, then chains a QR-only barcode pass whether OCR succeeds or
 * fails. One JSObject is built up across the two asynchronous stages: OCR fills texto and lineas,
 * then leerQr adds qrs and resolves the call. The usual order is escanear, then reconocer with the
 * returned ruta, but reconocer accepts any local URI.
 */
package ar.com.cybenia.gastos;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * Plugin Capacitor que lee comprobantes con el OCR de Google ML Kit y además
 * decodifica los códigos QR. Devuelve el texto para que la app lo interprete.
 */
@CapacitorPlugin(name = "LectorComprobantes")
public class LectorComprobantesPlugin extends Plugin {

    /** Abre la cámara con el escáner de documentos de Google. */
    @PluginMethod
    public void escanear(PluginCall call) {
        // el scanner lo maneja nuestra EscanerActivity
        Intent intent = new Intent(getContext(), EscanerActivity.class);
        // The string "escaneado" names the @ActivityCallback method below; Capacitor routes the
        // activity result to it by that name, so renaming either side breaks the link.
        startActivityForResult(call, intent, "escaneado");
    }

    @ActivityCallback
    private void escaneado(PluginCall call, androidx.activity.result.ActivityResult resultado) {
        // Without a call there is nobody to answer, so the result is dropped.
        if (call == null) return;
        if (resultado.getResultCode() != android.app.Activity.RESULT_OK) {
            // EscanerActivity's fallar returns RESULT_CANCELED with the "error" extra set to true,
            // while a plain user cancel arrives without it, possibly with null data. This check
            // tells the two apart.
            boolean error = resultado.getData() != null
                && resultado.getData().getBooleanExtra("error", false);
            call.reject(error ? "Escáner no disponible" : "Cancelado");
            return;
        }
        try {
            GmsDocumentScanningResult scan = GmsDocumentScanningResult.fromActivityResultIntent(resultado.getData());
            // Only the first page is read, matching the one-page limit EscanerActivity gives the
            // scanner.
            if (scan == null || scan.getPages() == null || scan.getPages().isEmpty()) {
                call.reject("No hay imagen");
                return;
            }
            // copiar el JPG escaneado a un archivo de la caché que la app
            // puede leer vía Capacitor
            Uri origen = scan.getPages().get(0).getImageUri();
            // createTempFile adds a unique part to the name, so repeated scans never overwrite
            // each other; nothing here deletes these files.
            java.io.File destino = java.io.File.createTempFile("comprobante-", ".jpg",
                getContext().getCacheDir());
            try (java.io.InputStream entrada = getContext().getContentResolver().openInputStream(origen);
                 java.io.FileOutputStream salida = new java.io.FileOutputStream(destino)) {
                // openInputStream may return null; throwing here sends that case to the same
                // rejection as any other copy failure.
                if (entrada == null) throw new java.io.IOException();
                byte[] buf = new byte[8192];
                int n;
                while ((n = entrada.read(buf)) != -1) salida.write(buf, 0, n);
            }
            JSObject ret = new JSObject();
            ret.put("ruta", Uri.fromFile(destino).toString());
            call.resolve(ret);
        } catch (Exception e) {
            call.reject("No se pudo abrir la imagen escaneada");
        }
    }

    /**
     * Devuelve {texto, lineas, qrs}: el texto completo + cada línea con su
     * caja en píxeles (4 puntos, clock-wise desde top-left, de la imagen
     * original). Si falla el OCR, solo texto vacío y `qrs`. `qrs` lista los
     * contenidos de los QR encontrados.
     */
    @PluginMethod
    public void reconocer(PluginCall call) {
        String ruta = call.getString("ruta");
        // Null or over-long input is rejected before it is parsed.
        if (ruta == null || ruta.length() > 4096) {
            call.reject("No se recibió una foto válida.");
            return;
        }
        Uri uri = Uri.parse(ruta);
        // Only on-device schemes are accepted; for example, an http URL is refused before any
        // image is decoded.
        if (!"file".equals(uri.getScheme()) && !"content".equals(uri.getScheme())) {
            call.reject("La foto debe estar guardada en este dispositivo.");
            return;
        }

        // The recognizer is closed exactly once: the complete listener closes it after either
        // outcome, and the catch closes it when fromFilePath throws before process starts.
        TextRecognizer lector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        try {
            InputImage imagen = InputImage.fromFilePath(getContext(), uri);
            lector.process(imagen)
                .addOnSuccessListener(texto -> {
                    JSObject ret = new JSObject();
                    ret.put("texto", texto.getText());
                    JSArray lineas = new JSArray();
                    for (Text.TextBlock bloque : texto.getTextBlocks()) {
                        for (Text.Line linea : bloque.getLines()) {
                            Point[] esquinas = linea.getCornerPoints();
                            if (esquinas == null) continue;
                            // Lines without exactly four corners are skipped so every lineas entry
                            // has four points; their text still appears in texto.
                            if (esquinas.length != 4) continue;
                            JSArray puntos = new JSArray();
                            for (Point punto : esquinas) {
                                JSObject pt = new JSObject();
                                pt.put("x", punto.x);
                                pt.put("y", punto.y);
                                puntos.put(pt);
                            }
                            JSObject obj = new JSObject();
                            obj.put("texto", linea.getText());
                            obj.put("puntos", puntos);
                            lineas.put(obj);
                        }
                    }
                    ret.put("lineas", lineas);
                    // leerQr resolves the call, so nothing is resolved here.
                    leerQr(imagen, ret, call);
                })
                .addOnFailureListener(error -> {
                    // si falla el OCR, seguir con QR solamente
                    JSObject ret = new JSObject();
                    // In this path lineas is left out of the result entirely.
                    ret.put("texto", "");
                    leerQr(imagen, ret, call);
                })
                .addOnCompleteListener(tarea -> lector.close());
        } catch (Exception e) {
            lector.close();
            call.reject("No se pudo abrir la foto del comprobante.");
        }
    }

    /** Segunda pasada con ML Kit barcode; agrega `qrs` ([] si no hay nada). */
    private void leerQr(InputImage imagen, JSObject ret, PluginCall call) {
        // A new scanner is created for each call and closed in its complete listener.
        BarcodeScanner qrScanner = BarcodeScanning.getClient(
            new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        );
        qrScanner.process(imagen)
            .addOnCompleteListener(tarea -> {
                JSArray qrs = new JSArray();
                // If QR detection fails, qrs stays empty and the call still resolves with whatever
                // OCR produced.
                if (tarea.isSuccessful()) {
                    for (Barcode codigo : tarea.getResult()) {
                        String contenido = codigo.getRawValue();
                        // descartar contenidos demasiado largos
                        if (contenido != null && contenido.length() <= 8192) qrs.put(contenido);
                    }
                }
                ret.put("qrs", qrs);
                qrScanner.close();
                // Both OCR paths end here, so each reconocer call that reaches process resolves
                // once.
                call.resolve(ret);
            });
    }
}
