/*
 * Tests for the reading-room list screen, run against the stub library server that the base class
 * exposes as server. Seats are taken on the server before login, so the list loads known
 * occupancy. The tests then check row contents, a refresh after the server's data changes and
 * recovery from a failed first load. They also check where a tapped room leads: its page after
 * Wi-Fi gate confirmation, or a beacon scan after permissions and Bluetooth. Side effects are read
 * back through server.data().
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class RoomsTest extends AppTestBase {

    /**
     * Reads the text of a TextView found by id inside a list row; the cast throws if the id names
     * another view type.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Logs in, taps the menu entry keyed "seat_true" and returns the ClickerRooms screen that the
     * tap started, so each test begins on a loaded list.
     */
    private ClickerRooms openRooms(String id, String pw) {
        Main main = login(id, pw);
        tapMenu(main, "seat_true");
        return follow(main, ClickerRooms.class);
    }

    @Test
    public void roomListShowsOccupancyBarsStatusAndRefreshes() throws Exception {
        // These seats fix what the rows below assert: one seat in use in the first room, and the
        // second room full.
        takeSeat("2001", "20245678", "pass5678", "");
        takeSeat("2002", "guest01", "guest5678", "");
        takeSeat("1001", "20241234", "pass1234", "");
        ClickerRooms rooms = openRooms("20241234", "pass1234");
        assertEquals("열람실 좌석", ((TextView) rooms.findViewById(R.id.adminRoomTitle)).getText().toString());

        ListView list = rooms.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so each check reads current
        // data and not a recycled view.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("제1열람실", text(first, R.id.item_room_name));
        assertEquals("1", text(first, R.id.item_occupied));
        assertEquals("4", text(first, R.id.item_room_count));
        // Progress is the occupied share as a percentage: 1 of 4 seats gives 25.
        assertEquals(25, ((ProgressBar) first.findViewById(R.id.item_progressbar)).getProgress());
        // getCreatedFromResId names the drawable resource that the bar's progress drawable came
        // from, so the colour band is checked without comparing images.
        assertEquals(R.drawable.seekbar_bg1, shadowOf(((ProgressBar) first.findViewById(R.id.item_progressbar)).getProgressDrawable()).getCreatedFromResId());
        // A room that is neither full nor closed hides its status label.
        assertEquals(View.GONE, first.findViewById(R.id.item_room_status).getVisibility());

        View full = list.getAdapter().getView(1, null, list);
        assertEquals("Full", text(full, R.id.item_room_status));
        assertEquals(R.drawable.seekbar_bg3, shadowOf(((ProgressBar) full.findViewById(R.id.item_progressbar)).getProgressDrawable()).getCreatedFromResId());
        assertEquals("휴실중", text(list.getAdapter().getView(2, null, list), R.id.item_room_status));

        // another reader takes a seat of the first room
        server.data().getJSONArray("assignments").put(new JSONObject().put("user", "x").put("seat", "1004")
                .put("start", "20261217090000").put("stop", "20261217130000"));
        // Refresh reads the server again, and settle() lets the reload reach the list before the
        // asserts.
        rooms.findViewById(R.id.btnresearch).performClick();
        settle();
        assertEquals(3, list.getAdapter().getCount());
        // The row count stays at three while the first room's occupied count rises from 1 to 2.
        assertEquals("2", text(list.getAdapter().getView(0, null, list), R.id.item_occupied));
    }

    @Test
    public void aFailedLoadCanBeRefreshedAndOddPercentagesAreNoNumbers() {
        Main main = login("20241234", "pass1234");
        LibtechGlobal app = (LibtechGlobal) RuntimeEnvironment.getApplication();
        // Login has already used the working server, so only the room list's first load fails.
        app.GLOBAL_LIBRARY_URL = "http://127.0.0.1:9";   // the first load fails
        tapMenu(main, "seat_true");
        ClickerRooms rooms = follow(main, ClickerRooms.class);
        ListView list = rooms.findViewById(android.R.id.list);
        // After a failed load the list has no adapter at all, not an empty one.
        assertNull(list.getAdapter());
        app.GLOBAL_LIBRARY_URL = server.url();
        // The refresh button alone must fill the list once the URL is restored; the screen is not
        // reopened.
        rooms.findViewById(R.id.btnresearch).performClick();
        settle();
        assertEquals(3, list.getAdapter().getCount());

        assertFalse(rooms.isNumeric(""));
        assertFalse(rooms.isNumeric("1-2"));
    }

    @Test
    public void aRoomWithoutBeaconsTakesTheWifiPathWithTheGateAction() throws Exception {
        joinWifi("LIBRARY-WIFI", "10.0.2.15");
        // This user's server record carries needGateConfirm, which the tap below clears to "0".
        ClickerRooms rooms = openRooms("20245678", "pass5678");   // needs the gate confirmation
        tapRow(rooms.findViewById(android.R.id.list), 0);

        assertEquals("R1 출입 인증되었습니다.", lastToast());
        // Users index 1 is taken to be this user's record.
        assertEquals("0", server.data().getJSONArray("users").getJSONObject(1).getString("needGateConfirm"));
        Intent page = shadowOf(rooms).getNextStartedActivity();
        assertEquals(ClickerWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("id"));
        assertEquals("제1열람실", page.getStringExtra("customtitle"));
    }

    @Test
    public void aBeaconRoomAsksForPermissionsAndBluetoothThenScans() {
        // Bluetooth starts off, so after the permission grant the app must ask to switch it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        ClickerRooms rooms = openRooms("20241234", "pass1234");
        tapRow(rooms.findViewById(android.R.id.list), 1);

        String[] asked = shadowOf(rooms).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // Requesting does not grant, so the grant is simulated and the result callback is called
        // by hand with request code 1000 and three granted results.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        rooms.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(rooms.getString(R.string.checkBluetoothConn), dialogTitle(lastDialog()));
        press(lastDialog(), R.id.dialogPositive);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Advances the main looper clock 1500 ms so that delayed work posted after Bluetooth is
        // enabled runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent scan = shadowOf(rooms).getNextStartedActivity();
        assertEquals(SeatListBleScan.class.getName(), scan.getComponent().getClassName());
        assertEquals("2", scan.getStringExtra("id"));
        assertEquals("R2", scan.getStringExtra("beacongroup"));
        assertEquals("10.0.2.*", scan.getStringExtra("iplist"));
        assertEquals("제2열람실", scan.getStringExtra("customtitle"));
    }
}
