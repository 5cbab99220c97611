/*
 * Covers the native ID card screen, opened from Main's menu or directly with extras. It shows the
 * signed-in user's data and a QR or barcode image, and it can zoom, refresh, restart itself or
 * cancel the phone's registration. Tests that need the card itself call phoneRegistered(0) first;
 * without it the screen redirects to app registration. Timed behaviour is checked by advancing the
 * main looper, then calling settle so background work finishes.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

public class IdCardTest extends AppTestBase {

    private static String text(NativeIDcard card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Signs in, taps the menu entry keyed "idcard_true" and returns the card screen that Main
     * starts.
     */
    private NativeIDcard cardFromMenu() {
        Main main = login("20241234", "pass1234");
        tapMenu(main, "idcard_true");
        return follow(main, NativeIDcard.class);
    }

    @Test
    public void menuOpensTheNativeCardWithDataZoomAndTheFiveMinuteRefresh() throws Exception {
        phoneRegistered(0);
        NativeIDcard card = cardFromMenu();
        assertEquals("스마트 열람증", text(card, R.id.title));
        assertEquals("홍길동", text(card, R.id.idcard_name));
        assertEquals("20241234", text(card, R.id.idcard_ID));
        assertEquals("컴퓨터공학과", text(card, R.id.idcard_department));
        Spannable warning = (Spannable) ((TextView) card.findViewById(R.id.warningTxt)).getText();
        // The warning text carries exactly one ForegroundColorSpan.
        assertEquals(1, warning.getSpans(0, warning.length(), ForegroundColorSpan.class).length);
        String qr = card.QRId;
        // The default card's QR text starts with the student number and a dash; the type6 card
        // below uses the number alone.
        assertTrue(qr, qr.startsWith("20241234-"));

        card.findViewById(R.id.profileQRImg).performClick();
        Intent zoom = shadowOf(card).getNextStartedActivity();
        assertEquals(ImageZoom.class.getName(), zoom.getComponent().getClassName());
        // The zoom receives a chart URL with the QR text URL-encoded in chl; a text "20241234-a b"
        // would appear there as "20241234-a+b".
        assertEquals("https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl=" + URLEncoder.encode(qr, "UTF-8") + "&choe=UTF-8",
                zoom.getStringExtra("barcodeID"));

        // Five minutes of looper time starts the refresh, and settle lets the new QR text arrive,
        // so it differs from the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        settle();
        assertNotEquals(qr, card.QRId);

        // The re-search button restarts the card with the same customtitle and finishes this
        // instance.
        card.findViewById(R.id.btnresearch).performClick();
        Intent again = shadowOf(card).getNextStartedActivity();
        assertEquals(NativeIDcard.class.getName(), again.getComponent().getClassName());
        assertEquals("스마트 열람증", again.getStringExtra("customtitle"));
        assertTrue(card.isFinishing());
        destroy(card);
        // After destroy, another five minutes must leave QRId unchanged.
        String last = card.QRId;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        settle();
        assertEquals(last, card.QRId);   // the closed card no longer refreshes
    }

    @Test
    public void stopRequestClearsThePhone() throws Exception {
        phoneRegistered(0);
        NativeIDcard card = cardFromMenu();
        // The cancel button sends the stop request; settle waits for its answer before the toast
        // and the user's cleared phone field are checked.
        card.findViewById(R.id.cancleBtn).performClick();
        settle();
        assertEquals("성공적으로 중지신청이 되었습니다.", lastToast());
        assertEquals("", server.data().getJSONArray("users").getJSONObject(0).getString("phone"));
        assertEquals(Main.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneNotRegisteredIsSentToAppRegistration() {
        // Without phoneRegistered the card toasts the user's name and starts
        // AppRequestCancleManage.
        NativeIDcard card = cardFromMenu();
        assertEquals("홍길동님의 핸드폰은 App 사용 등록이 되어있지 않습니다.\n등록을 하신 후, 다시 이용하시기 바랍니다.", lastToast());
        assertEquals(AppRequestCancleManage.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void type6BarcodeIsDrawnLocallyAndZoomed() throws Exception {
        phoneRegistered(0);
        login("20241234", "pass1234");
        // With idcardType "type6" the code text is the bare student number, drawn into a bitmap on
        // the card; the zoom gets that number rather than a chart URL and draws its own bitmap.
        NativeIDcard card = open(NativeIDcard.class, new Intent(RuntimeEnvironment.getApplication(), NativeIDcard.class)
                .putExtra("idcardType", "type6").putExtra("customtitle", "모바일 학생증"));
        assertEquals("20241234", card.QRId);
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.profileQRImg)).getDrawable()).getBitmap());

        card.findViewById(R.id.profileQRImg).performClick();
        Intent zoomIntent = shadowOf(card).getNextStartedActivity();
        assertEquals("20241234", zoomIntent.getStringExtra("barcodeID"));
        ImageZoom zoom = open(ImageZoom.class, zoomIntent);
        assertNotNull(((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.zoomImg)).getDrawable()).getBitmap());
    }
}
