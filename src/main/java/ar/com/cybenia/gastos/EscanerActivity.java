package ar.com.cybenia.gastos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;

/**
 * Abre el escáner de documentos de Google desde una actividad propia y le
 * devuelve su resultado al plugin.
 */
public class EscanerActivity extends Activity {

    /**
     * Request code for the scanner; onActivityResult only forwards results that carry this code.
     */
    private static final int CODIGO = 21;

    @Override
    public void onCreate(Bundle guardado) {
        super.onCreate(guardado);
        // si volvemos de rotación no repetir el scanner
        if (guardado != null) return;

        GmsDocumentScannerOptions opciones = new GmsDocumentScannerOptions.Builder()
            .setGalleryImportAllowed(true)
            .setPageLimit(1)
            .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
            .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_BASE_WITH_FILTER)
            .build();

        GmsDocumentScanning.getClient(opciones)
            .getStartScanIntent(this)
            .addOnSuccessListener(intentSender -> {
                try {
                    // If the scanner can't be launched, fallar still finishes this activity so the
                    // plugin call always gets an answer.
                    startIntentSenderForResult(intentSender, CODIGO, null, 0, 0, 0);
                } catch (Exception e) {
                    fallar();
                }
            })
            .addOnFailureListener(e -> fallar());
    }

    private void fallar() {
        // marcamos error para que el plugin muestre "no disponible" en vez de
        // "cancelado" cuando el scanner no se puede lanzar
        setResult(RESULT_CANCELED, new Intent().putExtra("error", true));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODIGO) {
            // Result code and data go back unchanged for the plugin to parse; only fallar adds the
            // error extra.
            setResult(resultCode, data);
            finish();
        }
    }
}
