/*
 * Robolectric tests of the App registration screen reached from Main's menu. They register this
 * phone, request a stop, handle a phone already registered elsewhere, and check the one-time
 * registration offer after login. Results are read both from the screen and from the server's
 * first user record.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class AppRegistrationTest extends AppTestBase {

    /**
     * The first server user, whose phone fields these tests check after logging in as 20241234.
     */
    private JSONObject user() throws Exception {
        return server.data().getJSONArray("users").getJSONObject(0);
    }

    private static String status(AppRequestCancleManage screen) {
        return ((TextView) screen.findViewById(R.id.appStatusTxt)).getText().toString();
    }

    @Test
    public void registersThisPhoneThenRequestsTheStop() throws Exception {
        Main main = login("20241234", "pass1234");
        tapMenu(main, "app_singin_true");
        AppRequestCancleManage screen = follow(main, AppRequestCancleManage.class);
        assertEquals("이 스마트폰은 App 사용 등록되어 있지 않습니다.", status(screen));

        // Registering stores PHONE, the device id set by AppTestBase, as the user's phone. It also
        // re-reads the status, which disables the register button.
        screen.findViewById(R.id.appRegisterBtn).performClick();
        settle();
        assertEquals(PHONE, user().getString("phone"));
        assertEquals("이 스마트폰이 App 사용 등록되어 있습니다.", status(screen));
        assertFalse(screen.findViewById(R.id.appRegisterBtn).isEnabled());

        screen.findViewById(R.id.appStopBtn).performClick();
        settle();
        assertEquals("성공적으로 중지신청이 되었습니다.", lastToast());
        // A stop request clears the phone on the server.
        assertEquals("", user().getString("phone"));
    }

    @Test
    public void aPhoneNumberShorterThanTenDigitsIsRegisteredWhole() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // With permissions granted and a line number set, the registered phone comes from that
        // number instead of the device id. The 7-digit "5551234" is expected to arrive as
        // "05551234".
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_NUMBERS, android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("5551234");
        Main main = login("20241234", "pass1234");
        tapMenu(main, "app_singin_true");
        AppRequestCancleManage screen = follow(main, AppRequestCancleManage.class);
        screen.findViewById(R.id.appRegisterBtn).performClick();
        settle();
        assertEquals("05551234", user().getString("phone"));
    }

    @Test
    public void anotherRegisteredPhoneLeadsToTheStopRequest() throws Exception {
        // Another phone is already on record, so registration from this phone must be refused.
        user().put("phone", "another-phone").put("phoneUid", "uid-another");
        Main main = login("20241234", "pass1234");
        tapMenu(main, "app_singin_true");
        AppRequestCancleManage screen = follow(main, AppRequestCancleManage.class);
        screen.findViewById(R.id.appRegisterBtn).performClick();
        settle();
        assertEquals("이미 다른 스마트폰이 등록 되어 있습니다.\n사용중지 신청 후 재등록하여 사용하여 주십시오.", lastToast());
        // The refusal opens this same screen again with request=재등록취소, and the server keeps the
        // other phone.
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals("재등록취소", again.getStringExtra("request"));
        assertEquals("another-phone", user().getString("phone"));

        // Opened with that intent, the screen shows the other-phone warning. The stop request then
        // clears the phone.
        AppRequestCancleManage stop = open(AppRequestCancleManage.class, again);
        assertTrue(status(stop).startsWith("이미 다른 스마트폰이 등록 되어 있습니다."));
        stop.findViewById(R.id.appStopBtn).performClick();
        settle();
        assertEquals("", user().getString("phone"));
    }

    @Test
    public void aLoggedInUsersUnregisteredPhoneIsOfferedRegistrationOncePerRun() throws Exception {
        Main main = open(Main.class);
        // Logs in by hand, because AppTestBase.login would decline the registration question this
        // test wants to accept.
        main.findViewById(R.id.listSideBtn).performClick();
        ((TextView) main.findViewById(R.id.edit_id)).setText("20241234");
        ((TextView) main.findViewById(R.id.edit_pw)).setText("pass1234");
        main.findViewById(R.id.loginBtn).performClick();
        settle();
        // Declines the push question so that the restarted Main can show the registration
        // question.
        press(lastDialog(), R.id.dialogNegative);
        follow(main, Main.class);

        press(dialogTitled("App 사용등록을 하시겠습니까?"), R.id.dialogPositive);
        assertEquals("App 사용등록이 성공적으로 되었습니다.", lastToast());
        assertEquals(PHONE, user().getString("phone"));

        // A fresh Main must not show the registration question again once this phone is
        // registered.
        open(Main.class);
        assertNull(dialogTitled("App 사용등록을 하시겠습니까?"));
    }
}
