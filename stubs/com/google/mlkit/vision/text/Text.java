// Stand-in for ML Kit's Text, read from Tesseract's TSV output (see TextRecognizer).
package com.google.mlkit.vision.text;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Text {

    private final List<TextBlock> bloques = new ArrayList<>();

    /** TSV columns: level, page, block, paragraph, line, word, left, top, width, height, conf, text. */
    Text(String tsv) {
        Line linea = null;
        for (String fila : tsv.split("\n")) {
            String[] c = fila.split("\t");
            if (c[0].equals("2")) bloques.add(new TextBlock());
            if (c[0].equals("4")) linea = new Line(c);
            // a line joins its block with its first word that holds text
            if (c[0].equals("5") && c.length > 11 && !c[11].isBlank()) {
                if (linea.texto.length() > 0) linea.texto.append(' ');
                else bloques.get(bloques.size() - 1).lineas.add(linea);
                linea.texto.append(c[11].trim());
            }
        }
        bloques.removeIf(b -> b.lineas.isEmpty());
    }

    public String getText() {
        return bloques.stream().flatMap(b -> b.lineas.stream()).map(Line::getText).collect(Collectors.joining("\n"));
    }

    public List<TextBlock> getTextBlocks() {
        return bloques;
    }

    public static class TextBlock {

        private final List<Line> lineas = new ArrayList<>();

        public List<Line> getLines() {
            return lineas;
        }
    }

    public static class Line {

        private final StringBuilder texto = new StringBuilder();
        private final Point[] esquinas;

        private Line(String[] c) {
            int x = Integer.parseInt(c[6]), y = Integer.parseInt(c[7]);
            int x2 = x + Integer.parseInt(c[8]), y2 = y + Integer.parseInt(c[9]);
            // Always an axis-aligned box, clockwise from top-left; ML Kit's corners can follow
            // tilted text.
            esquinas = new Point[] {new Point(x, y), new Point(x2, y), new Point(x2, y2), new Point(x, y2)};
        }

        public String getText() {
            return texto.toString();
        }

        public Point[] getCornerPoints() {
            return esquinas;
        }
    }
}
