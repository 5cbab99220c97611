/*
 * Replacement for the two Google pages that the app names by fixed https address, which cannot
 * be reached here: the QR chart (https://chart.googleapis.com/chart?cht=qr&chs=WxH&chl=TEXT)
 * answers a PNG of TEXT's QR code, made with zxing; the app's store page
 * (https://play.google.com/store/apps/details?id=PACKAGE) answers the latest version that the
 * data file keeps for PACKAGE, in the element that LCCommon.GetAndroidVersion reads. An HTTPS
 * server on 127.0.0.1:443 with a certificate made at test time; the test JVM maps both host
 * names to 127.0.0.1 (jdk.net.hosts.file) and trusts that certificate (pom.xml).
 */
package google;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import static clicker.LibraryServer.send;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GooglePages {

    private final JSONObject data;
    private final HttpsServer server;

    private GooglePages(File dataFile, File keyStore, char[] password) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:443 with the store's versions from dataFile and the key in keyStore (PKCS12). */
    public static GooglePages start(File dataFile, File keyStore, char[] password) throws Exception {
        return new GooglePages(dataFile, keyStore, password);
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state: {"apps": {package: latest version}}. */
    public JSONObject data() {
        return data;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        try {
            if (host.startsWith("chart.googleapis.com") && ex.getRequestURI().getPath().equals("/chart")
                    && "qr".equals(q.get("cht")) && q.containsKey("chl")) {
                send(ex, 200, "image/png", qrPng(q.get("chl"), q.getOrDefault("chs", "300x300")));
            } else if (host.startsWith("play.google.com") && ex.getRequestURI().getPath().equals("/store/apps/details")
                    && data.getJSONObject("apps").has(q.getOrDefault("id", ""))) {
                String page = "<html><body><h1>" + q.get("id") + "</h1><div itemprop=\"description\">"
                        + data.getJSONObject("apps").getString(q.get("id")) + "</div></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (WriterException | JSONException | RuntimeException e) {
            send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] qrPng(String text, String size) throws WriterException, IOException {
        String[] wh = size.split("x");
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
                Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), hints);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
