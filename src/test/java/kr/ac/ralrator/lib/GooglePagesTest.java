/*
 * Runs the app against a GooglePages service that is started before and stopped after every test,
 * fed from a temporary copy of a JSON data file. One test changes the version listed for the app
 * between openings of Main and checks whether the update dialog appears. The other decodes the QR
 * images on the card and on its zoom screen with ZXing. Native graphics mode is used so those
 * bitmaps hold real pixels to decode.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import google.GooglePages;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GooglePagesTest extends AppTestBase {

    private GooglePages google;

    @Before
    public void startGooglePages() throws Exception {
        // The JSON is copied into a temp file that is deleted when the JVM exits, so every test
        // starts from the same content.
        File data = File.createTempFile("store-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/google/store-data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Starts the service with the copied data, a PKCS#12 keystore file and that keystore's
        // password.
        google = GooglePages.start(data, new File("target/google-pages.p12"), "testpass".toCharArray());
    }

    @After
    public void stopGooglePages() {
        // Stopped after every test, so the next test's setup starts a fresh instance.
        google.stop();
    }

    @Test
    public void aNewerStoreVersionAtStartOffersTheUpdateTheSameVersionDoesNot() throws Exception {
        Main main = open(Main.class);
        Dialog update = dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?");
        assertNotNull(update);
        press(update, R.id.dialogPositive);
        assertEquals("market://details?id=kr.ac.ralrator.lib", shadowOf(main).getNextStartedActivity().getData().toString());

        // The test treats this listed version as the app's own, so an equal listing must not raise
        // the dialog.
        google.data().getJSONObject("apps").put("kr.ac.ralrator.lib", "2024.12.17.01");
        open(Main.class);
        assertNull(dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?"));

        // a description with words before the version, and one with no version
        google.data().getJSONObject("apps").put("kr.ac.ralrator.lib", "새 버전 안내: 2024.12.20.01");
        open(Main.class);
        // Words before the version still leave 2024.12.20.01, which is newer, so the dialog is
        // offered; the negative button dismisses it before the next opening.
        assertNotNull(dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?"));
        press(dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?"), R.id.dialogNegative);
        google.data().getJSONObject("apps").put("kr.ac.ralrator.lib", "도서관 앱");
        open(Main.class);
        // A description holding no version raises no dialog.
        assertNull(dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?"));
    }

    /**
     * Copies all ARGB pixels row by row (stride = width) into one array, turns them into
     * luminance, binarizes and decodes; ZXing throws when no QR code is found, which fails the
     * test.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void theCardsQrImageAndItsZoomDecodeToTheCardsQrText() throws Exception {
        // The listed version is set to the current one so that no update dialog covers the card.
        google.data().getJSONObject("apps").put("kr.ac.ralrator.lib", "2024.12.17.01");
        phoneRegistered(0);
        login("20241234", "pass1234");
        NativeIDcard card = open(NativeIDcard.class);
        // The drawn image must decode back to exactly the card's QRId text.
        assertEquals(card.QRId, decode(card.findViewById(R.id.profileQRImg)));

        card.findViewById(R.id.profileQRImg).performClick();
        ImageZoom zoom = follow(card, ImageZoom.class);
        assertEquals(card.QRId, decode(zoom.findViewById(R.id.zoomImg)));
    }
}
