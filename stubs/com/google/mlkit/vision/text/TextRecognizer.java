// Stand-in for ML Kit's text recognizer: Tesseract (Debian's tesseract-ocr) reads the image.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class TextRecognizer {

    public Task<Text> process(InputImage imagen) {
        return Tasks.call(Runnable::run, () -> {
            // Needs a tesseract executable on the PATH, unlike ML Kit, which recognizes text on
            // the device itself.
            Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream entrada = tesseract.getOutputStream()) {
                ImageIO.write(imagen.imagen, "png", entrada);
            }
            String tsv = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) throw new IOException("Tesseract no pudo leer la imagen");
            return new Text(tsv);
        });
    }

    public void close() {}
}
