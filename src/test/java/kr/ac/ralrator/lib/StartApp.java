/*
 * Walks the start-up path and prints what each screen shows instead of asserting it. The login id,
 * password and seat come from system properties, with built-in defaults, and an empty seat
 * property skips taking a seat. The store-page stub runs for the whole walk and supplies the store
 * version printed beside the app's own when an update offer appears.
 */
package kr.ac.ralrator.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import google.GooglePages;

/**
 * The app's start under Robolectric (README), with the library server's and the Google pages'
 * replacements: StartBg, each screen it starts, the update offer, a seat taken through its room's
 * page, a login through the side drawer, then what the main screen shows. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Did=... -Dpw=... -Dseat=...]
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The stub is built from a store data file and a PKCS #12 key store; the finally block
        // stops it even when a step throws.
        GooglePages google = GooglePages.start(new File("stubs/server/google/store-data.json"),
                new File("target/google-pages.p12"), "testpass".toCharArray());
        try {
            start(google);
        } finally {
            google.stop();
        }
    }

    private void start(GooglePages google) throws Exception {
        // Unset properties fall back to the default account and seat.
        String id = System.getProperty("id", "20241234");
        String pw = System.getProperty("pw", "pass1234");
        String seat = System.getProperty("seat", "1001");

        Main main;
        StartBg start = open(StartBg.class);
        // Advances the main looper clock 1100 ms so that StartBg has started its next screen
        // before that intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("StartBg -> " + next.getComponent().getShortClassName());
        // StartBg goes either to the permission popup or straight to Main, and both branches end
        // with main set.
        if (next.getComponent().getClassName().equals(FirstPermissionPopup.class.getName())) {
            FirstPermissionPopup popup = open(FirstPermissionPopup.class, next);
            // The popup's OK requests the permission; the grant is simulated and the result
            // delivered by hand, after which the popup starts Main.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okTextview).performClick();
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
            popup.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_NUMBERS},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            System.out.println("FirstPermissionPopup: permission granted -> Main");
            main = follow(popup, Main.class);
        } else {
            main = open(Main.class, next);
        }
        // dialogTitled gives null when no dialog with this title is showing, so the offer is
        // handled only when it appears.
        android.app.Dialog update = dialogTitled("최신버전이 있습니다.\n업데이트하시겠습니까?");
        if (update != null) {
            System.out.println("Main: " + dialogTitle(update).replace("\n", " ") + " (store " + google.data().getJSONObject("apps")
                    .getString(main.getPackageName()) + ", this app " + new LCCommon().GetMyPhoneVersion(main) + ") -> 취소");
            // Declining the update keeps start-up on Main.
            press(update, R.id.dialogNegative);
        }

        if (!seat.isEmpty()) {
            // The seat page HTML that takeSeat returns is reduced to its visible text for
            // printing.
            System.out.println("Seat page: " + org.jsoup.Jsoup.parse(takeSeat(seat, id, pw, "")).text());
        }

        // login returns the Main to use afterwards, replacing the current reference.
        main = login(main, id, pw);
        System.out.println("Login: " + lastToast());
        System.out.println("Main: " + ((TextView) main.findViewById(R.id.loginText)).getText());

        ViewFlipper notices = main.findViewById(R.id.viewflipper);
        // Every notice in the flipper is printed, not only the one on display.
        for (int i = 0; i < notices.getChildCount(); i++) {
            System.out.println("  notice: " + ((TextView) notices.getChildAt(i)).getText());
        }
        TextView userMessage = main.findViewById(R.id.txtRandom);
        if (userMessage.getVisibility() == View.VISIBLE) {
            System.out.println("  message: " + userMessage.getText());
        }
        for (String title : menu(main)) {
            System.out.println("  menu: " + title);
        }
        // The seat box is printed only when shown, with its blank lines and line breaks flattened
        // onto one line.
        if (main.findViewById(R.id.linearlayoutseat).getVisibility() == View.VISIBLE) {
            System.out.println("  seat: " + ((TextView) main.findViewById(R.id.txtseatinfo)).getText().toString().replace("\n\n", ", ")
                    + " (" + ((TextView) main.findViewById(R.id.spareTime)).getText().toString().replace("\n", " ") + ")");
        }
    }
}
