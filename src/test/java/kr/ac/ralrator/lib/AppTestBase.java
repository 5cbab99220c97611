package kr.ac.ralrator.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import clicker.LibraryServer;

/** Starts the library server replacement on a copy of its data file and points the app at it. */
public abstract class AppTestBase {

    protected LibraryServer server;

    @Before
    public void startServer() throws Exception {
        File data = File.createTempFile("library-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/clicker/library-data.json").toPath(), data.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        server = LibraryServer.start(data);
        ((LibtechGlobal) RuntimeEnvironment.getApplication()).GLOBAL_LIBRARY_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        Main.actList.clear();
    }

    /** Runs the main looper until the app's background requests have answered and nothing is left to do. */
    protected static void settle() {
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity activity, Class<T> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + next);
        }
        return open(screen, next);
    }

    protected static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.strtoast)).getText().toString();
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString();
    }

    protected static void press(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        settle();
    }

    /** Logs in through Main's side drawer as a user would, and opens the Main screen that follows. */
    protected static Main login(String id, String password) {
        return login(open(Main.class), id, password);
    }

    protected static Main login(Main main, String id, String password) {
        main.findViewById(R.id.listSideBtn).performClick();
        ((TextView) main.findViewById(R.id.edit_id)).setText(id);
        ((TextView) main.findViewById(R.id.edit_pw)).setText(password);
        main.findViewById(R.id.loginBtn).performClick();
        settle();
        press(lastDialog(), R.id.dialogNegative); // push question: not now
        return follow(main, Main.class);
    }
}
