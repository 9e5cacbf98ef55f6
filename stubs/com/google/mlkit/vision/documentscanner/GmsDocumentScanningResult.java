// Stand-in for ML Kit's scan result: the device's scanner returns the page's Uri as the result data.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class GmsDocumentScanningResult {

    private final List<Page> paginas;

    private GmsDocumentScanningResult(Uri imagen) {
        paginas = List.of(new Page(imagen));
    }

    /**
     * Always one page, from the data Uri; ML Kit's result can list several.
     */
    public static GmsDocumentScanningResult fromActivityResultIntent(Intent data) {
        return data == null || data.getData() == null ? null : new GmsDocumentScanningResult(data.getData());
    }

    public List<Page> getPages() {
        return paginas;
    }

    public static class Page {

        private final Uri uri;

        private Page(Uri uri) {
            this.uri = uri;
        }

        public Uri getImageUri() {
            return uri;
        }
    }
}
