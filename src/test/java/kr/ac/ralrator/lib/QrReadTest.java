/*
 * Tests the QR menu: the camera permission prompt, the reader screen fed frames through the shadow
 * camera's preview callback, and how ClickerWebView loads the scanned text. frameShowing builds
 * frames containing a QR code generated by ZXing. Library addresses and plain codes load at the
 * library server with a userId parameter, which LibraryServer.unsponge turns back into the student
 * number. A URL on another host loads exactly as given.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import clicker.LibraryServer;

public class QrReadTest extends AppTestBase {

    /** A 640x480 NV21 camera frame that shows this text's QR code. */
    private static byte[] frameShowing(String text) throws Exception {
        // NV21 holds a full-size luminance plane followed by an interleaved chroma plane of half
        // that size, so 640x480 needs 640*480*3/2 = 460,800 bytes.
        int w = 640, h = 480;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[w * h * 3 / 2];
        // A value of 128 in the chroma bytes means no colour; the loop below then overwrites every
        // luminance byte.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The 400-pixel code is centred: (640-400)/2 = 120 and (480-400)/2 = 40, so pixel
                // (120, 40) reads module (0, 0).
                int qx = x - 120, qy = y - 40;
                boolean black = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
                // Black modules get luminance 0; everything else, including the border around the
                // code, gets 255.
                frame[y * w + x] = black ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /**
     * Tapping the QR entry asks for CAMERA only; the prompt's activity is consumed so the next
     * getNextStartedActivity sees what follows the answer.
     */
    private Main mainWithCameraAsked() {
        Main main = login("20241234", "pass1234");
        tapMenu(main, "qrcode_true");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main).getNextStartedActivity();   // the permission dialog
        return main;
    }

    @Test
    public void aFrameWithAQrCodeOpensItsPage() throws Exception {
        Main main = mainWithCameraAsked();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ClickerQrRead reader = follow(main, ClickerQrRead.class);

        // The reader's private field "camera" is read by reflection so that the test can drive its
        // preview callback.
        Camera camera = org.robolectric.util.ReflectionHelpers.getField(reader, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);   // nothing in view yet
        assertNull(shadowOf(reader).getNextStartedActivity());
        // A frame showing a library URL starts a page with searchpoint "16" and the unchanged text
        // as qrcodeuid, then finishes the reader.
        shadowOf(camera).invokePreviewCallback(frameShowing(server.url() + "/Book/Detail/77"));
        Intent page = shadowOf(reader).getNextStartedActivity();
        assertEquals("16", page.getStringExtra("searchpoint"));
        assertEquals(server.url() + "/Book/Detail/77", page.getStringExtra("qrcodeuid"));
        assertTrue(reader.isFinishing());

        // a library address loads with the credentials
        ClickerWebView web = open(ClickerWebView.class, page);
        Uri url = Uri.parse(shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl());
        // The path is kept as scanned, and a userId parameter is added to the query.
        assertEquals("/Book/Detail/77", url.getPath());
        assertEquals("20241234", LibraryServer.unsponge(url.getQueryParameter("userId")));
    }

    @Test
    public void qrTextOtherThanAnAddressIsSearchedAtTheLibraryAndOtherHostsGetNoCredentials() {
        login("20241234", "pass1234");
        ClickerWebView other = open(ClickerWebView.class, new Intent(RuntimeEnvironment.getApplication(), ClickerWebView.class)
                .putExtra("searchpoint", "16").putExtra("qrcodeuid", "https://event.example/qr/5"));
        // A URL on another host loads exactly as given, with no userId added.
        assertEquals("https://event.example/qr/5", shadowOf((WebView) other.findViewById(R.id.librarywebview)).getLastLoadedUrl());

        ClickerWebView web = open(ClickerWebView.class, new Intent(RuntimeEnvironment.getApplication(), ClickerWebView.class)
                .putExtra("searchpoint", "16").putExtra("qrcodeuid", "EM0012345"));
        Uri url = Uri.parse(shadowOf((WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl());
        // Text that is not an address goes to /Rfid/SearchQR/ with the text in the path; only
        // scheme, authority and path are compared, because the query carries userId.
        assertEquals(server.url() + "/Rfid/SearchQR/EM0012345", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("20241234", LibraryServer.unsponge(url.getQueryParameter("userId")));
    }

    @Test
    public void refusedCameraShowsTheNotice() {
        Main main = mainWithCameraAsked();
        // A denial shows a dialog with the camera permission text, and no reader screen starts.
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permissionCamera), dialogTitle(lastDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
