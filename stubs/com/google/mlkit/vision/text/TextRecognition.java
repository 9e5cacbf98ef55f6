// Stand-in for ML Kit's TextRecognition (see TextRecognizer).
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {

    /**
     * Options ignored, unlike ML Kit.
     */
    public static TextRecognizer getClient(TextRecognizerOptions opciones) {
        return new TextRecognizer();
    }
}
