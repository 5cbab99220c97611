/*
 * Checks what Main shows after login against the library server's data: the notices flipper, the
 * menu grid, the random message, the day's alert and the seat box. It also covers the reduced
 * screen for an external account and the two-press back exit. Server data is changed before login
 * so that the screen is built from it. menu(main) and tapMenu(main, key) read and press the grid's
 * entries.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Test;


public class MainScreenTest extends AppTestBase {

    @Test
    public void libraryInformationShowsNoticesMenuAlertAndMessage() throws Exception {
        // Set before login so the library data the screen reads has the carrel flag on; the
        // expected menu below includes the carrel entry.
        server.data().getJSONObject("library").put("g_clicker_l_flag_carrel", "true");
        Main main = login("20241234", "pass1234");
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.librarylogo)).getDrawable());

        ViewFlipper notices = main.findViewById(R.id.viewflipper);
        // Two notices are shown; tapping the first opens ClickerWebView with that notice's
        // relative path as its url.
        assertEquals(2, notices.getChildCount());
        assertEquals("겨울방학 열람실 운영시간 안내", ((TextView) notices.getChildAt(0)).getText().toString());
        notices.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ClickerWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("/Board/Detail/301?n=notice", page.getStringExtra("url"));

        assertArrayEquals(new String[]{"열람실 좌석", "멀티미디어실", "스터디룸", "캐럴", "사물함", "Wi-Fi 도착인증", "QR코드",
                "도서관 홈페이지", "교육일정", "시간표", "스마트 열람증", "나의 좌석이용", "App 등록관리", "메시지",
                "자주하는 질문"}, menu(main));
        // The homepage entry starts an ACTION_VIEW intent for the library's site instead of the
        // in-app WebView.
        tapMenu(main, "homepage_true");
        Intent homepage = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, homepage.getAction());
        assertEquals("https://library.example/", homepage.getDataString());
        assertEquals("오늘도 좋은 하루 되세요.", ((TextView) main.findViewById(R.id.txtRandom)).getText().toString());

        // the day's alert: shown until confirmed, then not again that day
        Dialog alert = lastDialog();
        assertEquals("12월 24일은 도서관 휴관일입니다.", dialogTitle(alert));
        press(alert, R.id.dialogPositive);
        // The number of dialogs shown so far; reopening Main after the confirm must not show the
        // alert again.
        int shown = dialogsShown();
        open(Main.class);
        assertEquals(shown, dialogsShown());
    }

    @Test
    public void myInformationShowsTheSeatBox() throws Exception {
        // The reply to takeSeat must contain "가배정", and the seat box then shows that seat.
        assertTrue(takeSeat("1001", "20241234", "pass1234", "").contains("가배정"));
        Main main = login("20241234", "pass1234");

        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayoutseat).getVisibility());
        String info = ((TextView) main.findViewById(R.id.txtseatinfo)).getText().toString();
        // The seat text must hold the room, the seat and two HH:MM times, for example "제1열람실 좌석 :
        // 1\n\n배정시간 : 09:00~13:00".
        assertTrue(info, info.matches("제1열람실 좌석 : 1\n\n배정시간 : \\d\\d:\\d\\d~\\d\\d:\\d\\d"));
        String left = ((TextView) main.findViewById(R.id.spareTime)).getText().toString();
        // 240 minutes are left at booking; 239 is also accepted in case a minute boundary passes
        // between booking and drawing.
        assertTrue(left, left.equals("239분\n남음") || left.equals("240분\n남음"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.seatExtend).getVisibility());
    }

    @Test
    public void aSeatWithoutTimesAndARecycledMenuCellShowTheirOwnData() throws Exception {
        // An assignment whose start and stop are the string "null"; the seat box must still appear
        // and start with the room name.
        server.data().getJSONArray("assignments").put(new JSONObject().put("user", "20241234").put("seat", "1001")
                .put("start", "null").put("stop", "null"));
        Main main = login("20241234", "pass1234");
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayoutseat).getVisibility());
        String info = ((TextView) main.findViewById(R.id.txtseatinfo)).getText().toString();
        assertTrue(info, info.startsWith("제1열람실"));

        GridView grid = main.findViewById(R.id.bestIcon);
        // Position 1's view is passed back as convertView for position 0, so the recycled cell
        // must be rebound to position 0's title and not keep the second entry's.
        View second = grid.getAdapter().getView(1, null, grid);
        View first = grid.getAdapter().getView(0, second, grid);
        assertEquals("열람실 좌석", ((TextView) first.findViewById(R.id.grid_item_title)).getText().toString());
    }

    @Test
    public void externalUserGetsTheReducedScreen() {
        Main main = login("guest01", "guest5678");
        // For the external account the tabs, search and library menu are hidden and no notices are
        // loaded.
        assertEquals(View.GONE, main.findViewById(R.id.mainTabLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.LibraryMenuLayout).getVisibility());
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewflipper)).getChildCount());
        String[] menu = menu(main);
        // Its menu ends with the password-change and QR-code entries.
        assertEquals("비밀번호 수정", menu[menu.length - 2]);
        assertEquals("QR코드", menu[menu.length - 1]);

        tapMenu(main, "exuser_qrcode_true");
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageZoom.class.getName(), zoom.getComponent().getClassName());
        // The external user's QR zoom gets the chart URL with the plain ID and idcardTYPE "type1".
        assertEquals("https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl=guest01&choe=UTF-8", zoom.getStringExtra("barcodeID"));
        assertEquals("type1", zoom.getStringExtra("idcardTYPE"));
    }

    @Test
    public void backKeyNeedsTwoPressesToLeave() {
        Main main = open(Main.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and keeps Main open; a second press, with no time
        // passing in between, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("'뒤로' 버튼 한번 더 누르면 종료됩니다.", lastToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
