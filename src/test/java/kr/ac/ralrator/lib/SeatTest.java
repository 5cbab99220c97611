/*
 * Tests of the user's own seat as Main shows it. Each test takes seat 1003 on the stub server,
 * logs in and drives one seat action: cancel, extend, opening the seat page, or Wi-Fi arrival. It
 * then reads the server's first assignment to confirm the effect.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

public class SeatTest extends AppTestBase {

    /**
     * Taking the seat before login means Main's first load already shows it.
     */
    private Main withSeat() throws Exception {
        takeSeat("1003", "20241234", "pass1234", "");
        return login("20241234", "pass1234");
    }

    private JSONObject assignment() throws Exception {
        // optJSONObject gives null for a missing index instead of throwing, which is how an
        // emptied assignment list is detected.
        return server.data().getJSONArray("assignments").optJSONObject(0);
    }

    @Test
    public void cancelReleasesTheSeat() throws Exception {
        Main main = withSeat();
        main.findViewById(R.id.imgviewseat3).performClick();
        Dialog confirm = lastDialog();
        assertEquals("배정취소하시겠습니까?\n하루 3회 이상 배정취소하면 배정이 제한됩니다.", dialogTitle(confirm));
        press(confirm, R.id.dialogPositive);
        assertNull(assignment());
        assertEquals("배정 취소되었습니다.", lastToast());
    }

    @Test
    public void extendMovesTheEndTimeAndMainStays() throws Exception {
        Main main = withSeat();
        String stop = assignment().getString("stop");
        main.findViewById(R.id.seatExtend).performClick();
        Dialog ask = lastDialog();
        assertEquals("좌석을 연장하시겠습니까?", dialogTitle(ask));
        press(ask, R.id.dialogPositive);

        Dialog answer = dialogTitled("연장되었습니다.");  // the day's alert shows over it again: Main reads the library anew
        press(answer, R.id.dialogPositive);
        // Main stays open after the result dialog is dismissed.
        assertFalse(main.isFinishing());
        String extended = assignment().getString("stop");
        // Both stop values are parsed and their millisecond difference is divided by 60000; a stop
        // moved from 13:00 to 15:00 yields 120.
        assertEquals(120, (LCCommon.CalendarFromString(extended).getTimeInMillis()
                - LCCommon.CalendarFromString(stop).getTimeInMillis()) / 60000);
        // the seat box reads the new end time
        String info = ((android.widget.TextView) main.findViewById(R.id.txtseatinfo)).getText().toString();
        // The text must end with "~" and characters 8–9 and 10–11 of the new stop joined by a
        // colon, for example "~15:00" when those characters are 1500; info serves as the failure
        // message.
        assertTrue(info, info.endsWith("~" + extended.substring(8, 10) + ":" + extended.substring(10, 12)));
    }

    @Test
    public void mySeatDetailOpensTheSeatsPage() throws Exception {
        Main main = withSeat();
        main.findViewById(R.id.imgviewseat4).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ClickerWebView.class.getName(), page.getComponent().getClassName());
        // The seat page is opened with searchpoint "8" and the seat number as id.
        assertEquals("8", page.getStringExtra("searchpoint"));
        assertEquals("1003", page.getStringExtra("id"));
    }

    @Test
    public void wifiArrivalConfirmsAProvisionalSeatOnlyOnTheLibrarysWifi() throws Exception {
        Main main = withSeat();
        // A seat taken through takeSeat starts unconfirmed.
        assertFalse(assignment().getBoolean("confirmed"));

        // On any other network, arrival is refused with a dialog and the seat stays unconfirmed.
        joinWifi("CAFE", "192.168.0.10");
        tapMenu(main, "wifi_true");
        assertEquals("도서관 Wi-Fi에 연결되어 있지 않습니다.", dialogTitle(lastDialog()));
        press(lastDialog(), R.id.dialogPositive);
        assertFalse(assignment().getBoolean("confirmed"));

        joinWifi("LIBRARY-WIFI", "10.0.2.15");
        tapMenu(main, "wifi_true");
        assertEquals("가배정받은 좌석이 Wifi 도착인증되어 배정 확정되었습니다.", dialogTitle(lastDialog()));
        assertTrue(assignment().getBoolean("confirmed"));
    }
}
