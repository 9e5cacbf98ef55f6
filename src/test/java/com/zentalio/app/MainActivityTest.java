/*
 * Robolectric tests drive MainActivity's Capacitor bridge with JSON messages posted to the
 * WebView's androidBridge JavaScript interface, each naming the LectorComprobantes plugin, a
 * method and a callback id. The replies are found by polling the last JavaScript the shadow
 * WebView evaluated until it contains that id. Scan tests pass activity results back by hand: the
 * intent MainActivity starts is used to build an EscanerActivity, that activity is given a result
 * for the activity it starts, and its own result is returned to MainActivity. Recognition tests
 * write real image files with java.awt and ZXing, then check the text, line corners and QR values.
 * Every wait idles the main looper between checks.
 */
package com.zentalio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import ar.com.cybenia.gastos.EscanerActivity;
import com.getcapacitor.MessageHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity app;

    @Before
    public void arrancar() {
        // A WebView package with a version name is registered on the shadow before the activity is
        // built, so setup sees it.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void arranca() {
        assertNotNull(app.getBridge().getPlugin("LectorComprobantes"));
        // Only the last URL the shadow WebView loaded is checked, so a later navigation during
        // setup would fail this.
        assertEquals("https://localhost", shadowOf(app.getBridge().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void escanea() throws Exception {
        // A blank 40x60 JPEG stands for the scanned page; its file Uri goes back as the result
        // data with -1, which is RESULT_OK.
        File pagina = new File(app.getFilesDir(), "pagina.jpg");
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", pagina);
        String ruta = escanear(-1, new Intent().setData(Uri.fromFile(pagina))).getJSONObject("data").getString("ruta");
        assertTrue(ruta, ruta.matches("file://" + app.getCacheDir() + "/comprobante-.*\\.jpg"));
        // Files.mismatch returns -1 only when the files match byte for byte, so the copy must be
        // exact.
        assertEquals(-1, Files.mismatch(pagina.toPath(), new File(Uri.parse(ruta).getPath()).toPath()));
    }

    @Test
    public void escanearCanceladoOSinPagina() throws Exception {
        // Code 0 is RESULT_CANCELED; -1 with an intent that has no data is a success that brings
        // no page.
        assertEquals("Cancelado", error(escanear(0, null)));
        assertEquals("No hay imagen", error(escanear(-1, new Intent())));
    }

    @Test
    public void reconoce() throws Exception {
        // ZXing centers the square code in the 700x1000 image, leaving white space above it where
        // both text lines are drawn.
        BufferedImage imagen = MatrixToImageWriter.toBufferedImage(
            new QRCodeWriter().encode("https://afip.test/fe?p=7", BarcodeFormat.QR_CODE, 700, 1000));
        Graphics2D lapiz = imagen.createGraphics();
        lapiz.setColor(Color.BLACK);
        lapiz.setFont(lapiz.getFont().deriveFont(40f));
        lapiz.drawString("CAFE CON LECHE", 40, 80);
        lapiz.drawString("TOTAL 1234", 40, 160);
        File foto = new File(app.getCacheDir(), "foto.png");
        ImageIO.write(imagen, "png", foto);

        JSONObject leido = respuesta(enviar("reconocer", new JSONObject().put("ruta", Uri.fromFile(foto)))).getJSONObject("data");
        // startsWith leaves room for anything else the recognizer reads after these two lines.
        assertTrue(leido.toString(), leido.getString("texto").startsWith("CAFE CON LECHE\nTOTAL 1234"));
        // Index 1 expects lines to come back top to bottom.
        JSONObject total = leido.getJSONArray("lineas").getJSONObject(1);
        assertEquals("TOTAL 1234", total.getString("texto"));
        assertEquals(4, total.getJSONArray("puntos").length());
        // Corner 2 is bottom-right; ten characters in a 40-point font starting at x 40 end near x
        // 280, and the bottom edge lies near the baseline at y 160.
        JSONObject abajo = total.getJSONArray("puntos").getJSONObject(2);
        assertTrue(abajo.toString(), Math.abs(abajo.getInt("x") - 280) < 15 && Math.abs(abajo.getInt("y") - 160) < 10);
        assertEquals("https://afip.test/fe?p=7", leido.getJSONArray("qrs").getString(0));
    }

    @Test
    public void reconocerRechazaRutasInvalidas() throws Exception {
        assertEquals("No se recibió una foto válida.", error(respuesta(enviar("reconocer", new JSONObject()))));
        assertEquals("La foto debe estar guardada en este dispositivo.",
            error(respuesta(enviar("reconocer", new JSONObject().put("ruta", "http://localhost/foto.jpg")))));
        assertEquals("No se pudo abrir la foto del comprobante.",
            error(respuesta(enviar("reconocer", new JSONObject().put("ruta", "file:///no/existe.jpg")))));
    }

    /**
     * Steps must run in this order, because each result answers an activity started in the step
     * before it.
     */
    private JSONObject escanear(int resultado, Intent escaneado) throws Exception {
        String id = enviar("escanear", new JSONObject());
        // The start is polled for because the plugin may launch the scanner after the message
        // returns.
        Intent alEscaner = esperar(() -> shadowOf(app).getNextStartedActivityForResult()).intent;
        ShadowActivity escaner = shadowOf(Robolectric.buildActivity(EscanerActivity.class, alEscaner).setup().get());
        escaner.receiveResult(esperar(escaner::getNextStartedActivityForResult).intent, resultado, escaneado);
        // Without this last hand-back the escanear call never gets a reply and respuesta fails.
        shadowOf(app).receiveResult(alEscaner, escaner.getResultCode(), escaner.getResultIntent());
        return respuesta(id);
    }

    /**
     * The id from System.nanoTime tells this call's reply apart from replies to earlier calls.
     */
    private String enviar(String metodo, JSONObject opciones) throws Exception {
        String id = String.valueOf(System.nanoTime());
        ((MessageHandler) shadowOf(app.getBridge().getWebView()).getJavascriptInterface("androidBridge"))
            .postMessage(new JSONObject().put("callbackId", id).put("pluginId", "LectorComprobantes")
                .put("methodName", metodo).put("options", opciones).toString());
        return id;
    }

    private JSONObject respuesta(String id) throws Exception {
        return esperar(() -> {
            String js = shadowOf(app.getBridge().getWebView()).getLastEvaluatedJavascript();
            // The JSON object runs from the first '{' to the last character, which is dropped
            // because it closes the wrapping call.
            return js != null && js.contains(id) ? new JSONObject(js.substring(js.indexOf('{'), js.length() - 1)) : null;
        });
    }

    private static String error(JSONObject respuesta) throws Exception {
        return respuesta.getJSONObject("error").getString("message");
    }

    private static <T> T esperar(Callable<T> hecho) throws Exception {
        // Up to 3000 tries 10 ms apart, about 30 seconds; idling the looper runs main-thread tasks
        // so callbacks can deliver their result.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T valor = hecho.call();
            if (valor != null) return valor;
            Thread.sleep(10);
        }
        throw new AssertionError("sin respuesta");
    }
}
