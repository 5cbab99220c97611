/*
 * Drives the two beacon screens, SeatListBleScan and BeaconBleCheck, under Robolectric, with
 * Bluetooth switched on before every test. Tests set up beacons in range, Wi-Fi or a taken seat
 * before they open a screen, so the scan finds them as it starts. Afterwards they check toasts,
 * dialogs, the next started activity and the server's data. Where a scan has to run out, the main
 * looper is moved on by ten seconds. The last tests check a restart from a cold start, a phone
 * with no Bluetooth, and that a closed screen leaves no scan, timer or loading dialog behind.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class BeaconTest extends AppTestBase {

    /**
     * The shadow adapter reports STATE_ON and enabled, so the screens treat Bluetooth as usable;
     * withoutBluetoothTheScreensStopLoading overrides this by marking Bluetooth unsupported.
     */
    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** SeatListBleScan as ClickerRooms starts it for the second reading room. */
    private SeatListBleScan scanFor(String searchpoint, String id) {
        login("20241234", "pass1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatListBleScan.class)
                .putExtra("searchpoint", searchpoint).putExtra("customtitle", "제2열람실").putExtra("id", id)
                .putExtra("beacongroup", "R2").putExtra("gateconfirm", "").putExtra("iplist", "10.0.2.*");
        return open(SeatListBleScan.class, intent);
    }

    @Test
    public void theRoomsBeaconConfirmedOpensTheSeatPage() {
        // The beacon goes in range before the screen opens; the expected beaconid is the fixed hex
        // prefix followed by the two numbers given here, so (2, 1) gives "...-2-1".
        beaconInRange(2, 1);
        SeatListBleScan scan = scanFor("1", "2");
        assertEquals("비콘이 확인되었습니다.", lastToast());
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(ClickerWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("24ddf4118cf1440c87cde368daf9c93e-2-1", page.getStringExtra("beaconid"));
        assertEquals("제2열람실", page.getStringExtra("customtitle"));
        // Once it has handed off to the seat page, the scan screen finishes itself.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void noBeaconWithinTheScanTimeFallsBackToTheWifiCheck() throws Exception {
        joinWifi("LIBRARY-WIFI", "10.0.2.15");
        beaconInRange(7, 7);   // not the library's
        SeatListBleScan scan = scanFor("1", "2");
        // Ten seconds of looper time lets the scan's delayed timeout run; beacon (7, 7) matched
        // nothing, so the screen falls back to the Wi-Fi check, which passes for 10.0.2.15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("도서관 Wifi 인증되었습니다.", lastToast());
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(ClickerWebView.class.getName(), page.getComponent().getClassName());
        // The Wi-Fi path sends no beaconid but still passes the room id "2".
        assertNull(page.getStringExtra("beaconid"));
        assertEquals("2", page.getStringExtra("id"));
    }

    @Test
    public void theSeatsBeaconExtendsTheSeat() throws Exception {
        takeSeat("2001", "20241234", "pass1234", "");
        // The stop time is recorded before the scan so the extension can be measured from it.
        String stop = server.data().getJSONArray("assignments").getJSONObject(0).getString("stop");
        beaconInRange(2, 11);
        // SeatExtendType as searchpoint, together with seat id 2001, puts the scan in extend mode;
        // beacon (2, 11) is the one the check list below shows as seat 1 of the second room.
        scanFor(new LCCommon().SeatExtendType, "2001");
        assertEquals("연장되었습니다.", dialogTitle(lastDialog()));
        String extended = server.data().getJSONArray("assignments").getJSONObject(0).getString("stop");
        // Both stop strings are parsed to Calendars, and the millisecond difference is divided by
        // 60000 to get minutes: a stop moved from 12:00 to 14:00 gives 7,200,000 / 60000 = 120.
        assertEquals(120, (LCCommon.CalendarFromString(extended).getTimeInMillis()
                - LCCommon.CalendarFromString(stop).getTimeInMillis()) / 60000);
    }

    @Test
    public void beaconCheckListsTheBeaconWithTheServersButton() throws Exception {
        login("20241234", "pass1234");
        joinWifi("LIBRARY-WIFI", "10.0.2.15");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeaconBleCheck.class)
                .putExtra("title", "비콘 좌석").putExtra("gateconfirm", "0");
        beaconInRange(2, 11);
        BeaconBleCheck check = open(BeaconBleCheck.class, intent);
        assertEquals("비콘 좌석", ((TextView) check.findViewById(R.id.beaconTXT)).getText().toString());

        ListView list = check.findViewById(R.id.list_ranging);
        // Passing null as convertView builds the first row fresh; its minor must read "11", the
        // second number given to beaconInRange.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("11", ((TextView) row.findViewById(R.id.recoMinor)).getText().toString());
        Button seat = row.findViewById(R.id.seatBtn);
        // For a seat beacon the button shows the room and seat on the first line and the shortcut
        // label on the second.
        assertEquals("제2열람실 1\nBeacon 좌석배정 바로가기", seat.getText().toString());
        seat.performClick();
        ClickerWebView web = follow(check, ClickerWebView.class);
        assertEquals("제2열람실 1", ((TextView) web.findViewById(R.id.webviewTitle)).getText().toString());
        // The test fetches the WebView's last loaded URL itself to read the HTML the server
        // returned.
        String page = fetch(shadowOf((android.webkit.WebView) web.findViewById(R.id.librarywebview)).getLastLoadedUrl());
        assertTrue(page.contains("<h1>제2열람실 1</h1>"));
        String link = org.jsoup.Jsoup.parse(page).selectFirst("a").attr("href");
        // The first link on the page carries the beacon id in its Beacon query parameter: the
        // prefix followed by "-2-11".
        assertEquals("24ddf4118cf1440c87cde368daf9c93e-2-11", android.net.Uri.parse(link).getQueryParameter("Beacon"));
        // The href is a path, so it is joined to the server's base URL before it is fetched.
        assertTrue(fetch(server.url() + link).contains("좌석이 배정되었습니다."));  // on the library's Wi-Fi
        assertEquals("20241234", server.data().getJSONArray("assignments").getJSONObject(0).getString("user"));
    }

    @Test
    public void comingBackToTheAppOnABeaconScreenRestartsTheTask() {
        // Masking with restart requires all three flags and ignores any others, so
        // CLEAR_TOP|CLEAR_TASK|NEW_TASK plus some other flag still passes.
        int restart = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // each is the app's only screen as it starts, so the app has just come back to the foreground
        ActivityController<BeaconBleCheck> check = Robolectric.buildActivity(BeaconBleCheck.class).setup();
        Intent main = shadowOf(check.get()).getNextStartedActivity();
        // BeaconBleCheck, built with no login and no extras, starts Main to restart the app.
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(restart, main.getFlags() & restart);
        check.pause().stop();
        SeatListBleScan scan = Robolectric.buildActivity(SeatListBleScan.class, new Intent(RuntimeEnvironment.getApplication(),
                SeatListBleScan.class).putExtra("searchpoint", "1")).setup().get();
        Intent start = shadowOf(scan).getNextStartedActivity();
        // The scan screen restarts through StartBg rather than Main.
        assertEquals(StartBg.class.getName(), start.getComponent().getClassName());
        assertEquals(restart, start.getFlags() & restart);
    }

    @Test
    public void withoutBluetoothTheScreensStopLoading() {
        login("20241234", "pass1234");
        // no scanner to start: a phone without Bluetooth (Robolectric hands out a scanner even when it is off)
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BeaconBleCheck check = open(BeaconBleCheck.class);
        // With no scanner, no loading dialog stays up and the not-found text is shown instead.
        assertFalse(CDialog.isShowingDialog());
        assertEquals(View.VISIBLE, check.findViewById(R.id.findReturnTxt).getVisibility());
        // The scan screen, opened with only a searchpoint, must also leave no loading dialog
        // showing.
        open(SeatListBleScan.class, new Intent(RuntimeEnvironment.getApplication(), SeatListBleScan.class).putExtra("searchpoint", "1"));
        assertFalse(CDialog.isShowingDialog());
    }

    @Test
    public void leavingAScanEarlyStopsItAndItsTimer() throws Exception {
        joinWifi("LIBRARY-WIFI", "10.0.2.15");
        SeatListBleScan scan = scanFor("1", "2");
        // The screen is destroyed before its ten-second timeout: advancing the looper afterwards
        // must start no seat page, and the shadow scanner must hold no scan callback.
        destroy(scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(scan).getNextStartedActivity());   // no seat page from the finished screen
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        BeaconBleCheck check = open(BeaconBleCheck.class);   // shows the loading while it scans
        check.findViewById(R.id.homeBtn).performClick();
        destroy(check);
        // The check screen is left by its home button and destroyed, and its scan callback must be
        // gone too.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // the next screen's loading is its own, not the closed screen's
        Main main = open(Main.class);
        CDialog.showLoading(main);
        // The latest dialog's context wraps the new Main, so showLoading attaches to the screen it
        // is given, not to the one closed above.
        assertSame(main, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void beaconCheckShowsNotFoundThenARoomBeaconLeadingToTheRoomsSeats() {
        login("20241234", "pass1234");
        // With no beacon set up, ten seconds let the scan end: the not-found text is visible and
        // the list is hidden.
        BeaconBleCheck none = open(BeaconBleCheck.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, none.findViewById(R.id.findReturnTxt).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.list_ranging).getVisibility());

        // Minor 1 is a room beacon rather than a seat beacon; its button leads to ClickerRooms
        // with group code R2, the same group the scan extras use.
        beaconInRange(2, 1);
        BeaconBleCheck check = open(BeaconBleCheck.class);
        ListView list = check.findViewById(R.id.list_ranging);
        Button room = list.getAdapter().getView(0, null, list).findViewById(R.id.seatBtn);
        assertEquals("제2열람실\n실별 좌석배정 바로가기", room.getText().toString());
        room.performClick();
        Intent rooms = shadowOf(check).getNextStartedActivity();
        assertEquals(ClickerRooms.class.getName(), rooms.getComponent().getClassName());
        assertEquals("R2", rooms.getStringExtra("groupcode"));
    }
}
