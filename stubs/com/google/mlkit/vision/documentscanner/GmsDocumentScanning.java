// Stand-in for ML Kit's document scanner: the IntentSender that starts the device's scanner screen.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GmsDocumentScanning {

    public static GmsDocumentScanning getClient(GmsDocumentScannerOptions opciones) {
        return new GmsDocumentScanning();
    }

    public Task<IntentSender> getStartScanIntent(Activity actividad) {
        Intent escaner = new Intent("com.google.mlkit.vision.documentscanner.ESCANEAR");
        // Always completes at once with success, unlike ML Kit's task, which can fail.
        return Tasks.forResult(PendingIntent.getActivity(actividad, 0, escaner, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
    }
}
