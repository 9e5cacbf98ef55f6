// Stand-in for ML Kit's document scanner options, for the device's screen that is not rebuilt.
package com.google.mlkit.vision.documentscanner;

public class GmsDocumentScannerOptions {

    public static final int RESULT_FORMAT_JPEG = 101;

    public static final int SCANNER_MODE_BASE_WITH_FILTER = 2;

    public static class Builder {

        /**
         * Every setter here ignores its argument, unlike ML Kit's builder.
         */
        public Builder setGalleryImportAllowed(boolean permitido) { return this; }

        public Builder setPageLimit(int limite) { return this; }

        public Builder setResultFormats(int formato) { return this; }

        public Builder setScannerMode(int modo) { return this; }

        public GmsDocumentScannerOptions build() { return new GmsDocumentScannerOptions(); }
    }
}
