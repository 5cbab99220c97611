package kr.ac.ralrator.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import clicker.LibraryServer;

@RunWith(AppTestRunner.class)
/** Starts the library server replacement on a copy of its data file and points the app at it. */
public abstract class AppTestBase {

    protected static final String PHONE = "5f3a9c2e81d04b67";

    protected LibraryServer server;

    @Before
    public void startServer() throws Exception {
        File data = File.createTempFile("library-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/clicker/library-data.json").toPath(), data.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        server = LibraryServer.start(data);
        // this device's id: LCCommon.GetUsimRead falls back to it when there is no phone number
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, PHONE);
        ((LibtechGlobal) RuntimeEnvironment.getApplication()).GLOBAL_LIBRARY_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        Main.actList.clear();
    }

    /** Runs the main looper until the app's background requests have answered and nothing is left to do. */
    protected static void settle() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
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

    /** Closes the screen as Android does when the user leaves it. */
    protected static void destroy(Activity activity) {
        activity.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    protected static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.strtoast)).getText().toString();
    }

    /** The dialog shown last among those still showing, or null. */
    protected static Dialog lastDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A showing dialog with this title, or null. */
    protected static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialogTitle) != null && dialogTitle(d).equals(title)) {
                return d;
            }
        }
        return null;
    }

    protected static int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }

    protected static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString();
    }

    protected static void press(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        settle();
    }

    /** The titles of the main screen's menu grid, in order. */
    protected static String[] menu(Main main) {
        GridView grid = main.findViewById(R.id.bestIcon);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (!((TextView) item.findViewById(R.id.grid_item_title_gone)).getText().toString().equals("false")) {
                titles.add(((TextView) item.findViewById(R.id.grid_item_title)).getText().toString());
            }
        }
        return titles.toArray(new String[0]);
    }

    /** Taps the main screen's menu item whose flag (as ImageAdapter keeps it) is given. */
    protected static void tapMenu(Main main, String flag) {
        android.widget.GridView grid = main.findViewById(R.id.bestIcon);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View item = grid.getAdapter().getView(i, null, grid);
            if (((TextView) item.findViewById(R.id.grid_item_title_gone)).getText().toString().equals(flag)) {
                grid.performItemClick(item, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu " + flag);
    }

    /** Taps a row of a list screen. */
    protected static void tapRow(android.widget.ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Registers this phone for the user at the server, as App registration leaves it. */
    protected void phoneRegistered(int user) throws Exception {
        server.data().getJSONArray("users").getJSONObject(user).put("phone", PHONE).put("phoneUid", "uid-" + PHONE);
    }

    /** Puts one of the library's iBeacons in range: the next LE scan that starts finds it. */
    protected static void beaconInRange(int major, int minor) {
        byte[] adv = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, adv, 0, head.length);
        String uuid = "24ddf4118cf1440c87cde368daf9c93e";
        for (int i = 0; i < 16; i++) {
            adv[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        adv[25] = (byte) (major >> 8); adv[26] = (byte) major;
        adv[27] = (byte) (minor >> 8); adv[28] = (byte) minor;
        adv[29] = (byte) 0xC5;
        android.bluetooth.le.ScanRecord record = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                android.bluetooth.le.ScanRecord.class, "parseFromBytes",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, adv));
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0));
    }

    /** Connects the phone to a Wi-Fi network with this SSID and IPv4 address. */
    protected static void joinWifi(String ssid, String ip) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName(ip));
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
    }

    /** What the server answers for this address. */
    protected static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Takes a seat as the user does: opens its room's page as ClickerWebView loads it and follows the seat's link. */
    protected String takeSeat(String seatId, String id, String pw, String wifi) throws Exception {
        org.json.JSONArray rooms = server.data().getJSONArray("rooms");
        String room = null;
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getJSONArray("seats").toString().contains("\"" + seatId + "\"")) {
                room = rooms.getJSONObject(i).getString("id");
            }
        }
        LCCommon LC = new LCCommon();
        String page = fetch(server.url() + "/Clicker/UserSeatMobile/" + room + "?devicename=android&culture=ko-KR&WiFi=" + wifi
                + "&Beacon=&userid=" + LC.GetSpongeEncryptString(id) + "&userpass=" + LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(pw)));
        return fetch(server.url() + org.jsoup.Jsoup.parse(page).selectFirst("a[href^='/Clicker/UserSeatActionMobile/" + seatId + "?']").attr("href"));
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
        Main loggedIn = follow(main, Main.class);
        Dialog registration = dialogTitled("App 사용등록을 하시겠습니까?");
        if (registration != null) {
            press(registration, R.id.dialogNegative); // this phone's registration: not now
        }
        return loggedIn;
    }
}
