/*
 * Tests of the start screen and the first-run permission popup that need no working server. They
 * use their own runner instead of the shared base, and before each test the library URL points at
 * a closed port. They check where StartBg goes with and without the phone-number permission, what
 * the popup does on grant and refusal, and that a slow server does not hold start-up. Main's side
 * drawer and back key are checked last.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void noServer() {
        // 닫힌 포트: 서버 요청은 바로 실패
        ((LibtechGlobal) RuntimeEnvironment.getApplication()).GLOBAL_LIBRARY_URL = "http://127.0.0.1:9";
    }

    /**
     * Runs StartBg through its full lifecycle, advances the main looper 1100 ms and returns the
     * activity it started, or null if none was started.
     */
    private Intent startAndWait() {
        StartBg start = Robolectric.buildActivity(StartBg.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Requires that start-up reached the popup, presses OK in its dialog and checks that exactly
     * the phone-number permission was requested.
     */
    private FirstPermissionPopup popupAfterOk() {
        Intent next = startAndWait();
        assertEquals(FirstPermissionPopup.class.getName(), next.getComponent().getClassName());
        FirstPermissionPopup popup = Robolectric.buildActivity(FirstPermissionPopup.class, next).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okTextview).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_NUMBERS},
                shadowOf(popup).getLastRequestedPermission().requestedPermissions);
        return popup;
    }

    @Test
    public void grantedPhonePermissionOpensMain() {
        FirstPermissionPopup popup = popupAfterOk();
        popup.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_NUMBERS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // On grant the popup starts Main and finishes itself.
        assertEquals(Main.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void refusedPhonePermissionClosesWithToast() {
        FirstPermissionPopup popup = popupAfterOk();
        popup.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_NUMBERS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The toast has a custom view, so its text is read from the strtoast TextView inside it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.strtoast);
        assertEquals("필수 권한을 허용하지 않았습니다.", toast.getText().toString());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aServerThatAnswersSlowlyDoesNotHoldTheStart() throws Exception {
        // Port 0 lets the system choose a free port; try-with-resources closes the socket at the
        // end.
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) {
            // Holds each accepted connection 5 s without replying; once the socket closes, accept
            // throws, the catch swallows it and isClosed ends the loop.
            new Thread(() -> {
                while (!slow.isClosed()) {
                    try (java.net.Socket client = slow.accept()) {
                        Thread.sleep(5000);   // then hangs up without an answer
                    } catch (Exception e) {
                        // closed
                    }
                }
            }).start();
            ((LibtechGlobal) RuntimeEnvironment.getApplication()).GLOBAL_LIBRARY_URL = "http://127.0.0.1:" + slow.getLocalPort();
            long started = System.nanoTime();
            assertEquals(FirstPermissionPopup.class.getName(), startAndWait().getComponent().getClassName());
            // Start-up must reach its next screen within 3 s although the server holds each
            // request for 5 s.
            assertTrue(System.nanoTime() - started < 3_000_000_000L);
        }
    }

    @Test
    public void heldPhonePermissionGoesStraightToMainWhoseDrawerOpensAndBackCloses() {
        // With the permission already held, StartBg skips the popup.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        Intent next = startAndWait();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        View loginForm = main.findViewById(R.id.loginLayout);
        assertFalse(loginForm.isShown());
        main.findViewById(R.id.listSideBtn).performClick();
        assertTrue(loginForm.isShown());
        // Back with the drawer open closes the drawer and leaves Main running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(loginForm.isShown());
        assertFalse(main.isFinishing());
    }
}
