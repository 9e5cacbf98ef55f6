// Stand-in for ML Kit's InputImage: the opened picture, which the recognizers of stubs/ read.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class InputImage {

    /**
     * A public java.awt image, which ML Kit's InputImage does not expose; the stub recognizers
     * read it.
     */
    public final BufferedImage imagen;

    private InputImage(BufferedImage imagen) {
        this.imagen = imagen;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream entrada = context.getContentResolver().openInputStream(uri)) {
            BufferedImage imagen = entrada == null ? null : ImageIO.read(entrada);
            if (imagen == null) throw new IOException("No es una imagen: " + uri);
            return new InputImage(imagen);
        }
    }
}
