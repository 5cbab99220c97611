/*
 * Robolectric tests of login and logout against the stub library server started by AppTestBase.
 * Each test drives Main's views and waits with settle(). It then checks the toast, the dialogs,
 * the values stored in the user file and the login DB, and the server's data. Some tests follow
 * the next started Main to see the screen a restart shows.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class AccountTest extends AppTestBase {

    private final LCCommon LC = new LCCommon();

    /**
     * Unlike AppTestBase.login, this does not open the side drawer or answer any dialog, so
     * callers check the outcome themselves.
     */
    private void typeAndLogin(Main main, String id, String pw) {
        ((TextView) main.findViewById(R.id.edit_id)).setText(id);
        ((TextView) main.findViewById(R.id.edit_pw)).setText(pw);
        main.findViewById(R.id.loginBtn).performClick();
        settle();
    }

    /**
     * Scans the server's users array by id and returns null when no user matches.
     */
    private JSONObject serverUser(String id) throws Exception {
        for (int i = 0; i < server.data().getJSONArray("users").length(); i++) {
            if (server.data().getJSONArray("users").getJSONObject(i).getString("id").equals(id)) {
                return server.data().getJSONArray("users").getJSONObject(i);
            }
        }
        return null;
    }

    private String storedUserId(Main main) {
        return LC.GetUserRead(main, "userid");
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        Main main = open(Main.class);
        typeAndLogin(main, "", "");
        assertEquals("아이디를 입력해주세요.", lastToast());
        // A password of only a space counts as empty and gets the password prompt.
        typeAndLogin(main, "20241234", " ");
        assertEquals("비밀번호를 입력해주세요.", lastToast());
        typeAndLogin(main, "20241234", "wrong");
        assertEquals("입력하신 아이디 혹은 비밀번호가 일치하지 않습니다.", lastToast());
        // A refused login must leave the user file and the login DB empty.
        assertEquals("", storedUserId(main));
        assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
    }

    @Test
    public void loginStoresTheUserAndRegistersPushWhenAccepted() throws Exception {
        Main main = open(Main.class);
        typeAndLogin(main, "20241234", "pass1234");
        assertEquals("[홍길동]님 로그인에 성공하였습니다.", lastToast());
        assertEquals("20241234", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
        assertEquals("pass1234", new LoginDBAdapter(main).SelectLoginData("l_user_pw"));
        assertEquals("20241234", storedUserId(main));

        // Right after login the push question is the topmost showing dialog. Accepting it must
        // store a push id for the user on the server.
        Dialog question = lastDialog();
        assertEquals("PUSH 서비스를 등록하시겠습니까?", dialogTitle(question));
        press(question, R.id.dialogPositive);
        assertFalse(serverUser("20241234").getString("pushId").isEmpty());

        // The restarted Main shows the user's name and hides the login form.
        Main again = follow(main, Main.class);
        assertEquals("홍길동 님", ((TextView) again.findViewById(R.id.loginText)).getText().toString());
        assertFalse(again.findViewById(R.id.loginLayout).isShown());
    }

    @Test
    public void logoutWithASeatReleasesTheSeatFirst() throws Exception {
        // The seat is taken at the server first, so logout has something to release.
        takeSeat("1002", "20241234", "pass1234", "");
        Main main = login("20241234", "pass1234");
        main.findViewById(R.id.logoutBtn).performClick();
        Dialog confirm = lastDialog();
        assertEquals("로그아웃 시, 배정받은 좌석이 반납됩니다.\n로그아웃하시겠습니까?", dialogTitle(confirm));
        press(confirm, R.id.dialogPositive);

        // Confirming must empty the server's assignments before the local login data is cleared.
        assertEquals(0, server.data().getJSONArray("assignments").length());
        assertEquals("배정 취소되었습니다.", lastToast());
        assertEquals("", storedUserId(main));
        assertEquals("", new LoginDBAdapter(main).SelectLoginData("l_user_id"));
        Main after = follow(main, Main.class);
        assertEquals("로그인", ((TextView) after.findViewById(R.id.loginText)).getText().toString());
    }

    @Test
    public void logoutWithoutASeatLogsOutAtOnce() {
        Main main = login("20241234", "pass1234");
        // The dialog count is taken before the click, so an unchanged count after it proves no
        // confirmation was shown.
        int shown = dialogsShown();
        main.findViewById(R.id.logoutBtn).performClick();
        settle();
        assertEquals(shown, dialogsShown());
        assertEquals("[홍길동]님 로그아웃되었습니다.", lastToast());
        assertEquals("", storedUserId(main));
    }

    @Test
    public void loginHandedInByExtrasOrByALink() throws Exception {
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("id", "20241234").putExtra("pw", "pass1234");
        // Credentials handed in as extras are stored at once, and Main finishes so that a fresh
        // Main can follow.
        Main main = open(Main.class, extras);
        assertEquals("20241234", storedUserId(main));
        assertTrue(main.isFinishing());
        follow(main, Main.class);

        // Blanking the user file and the login DB makes the link test start logged out.
        LC.LocalFileSave(main, "", "", "", "", "", "", "", "", "", "");
        new LoginDBAdapter(main).DeleteLoginData();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ralrator://main?id=guest01&pw=guest5678"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(Main.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(RuntimeEnvironment.getApplication(), Main.class);
        main = open(Main.class, link);
        assertEquals("guest01", storedUserId(main));
        assertEquals("김손님", LC.GetUserRead(main, "username"));

        Intent cardLink = new Intent(Intent.ACTION_VIEW, Uri.parse("ralrator://idcard?id=20241234&pw=pass1234"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The idcard link must resolve to NativeIDcard.
        assertEquals(NativeIDcard.class.getName(), main.getPackageManager().resolveActivity(cardLink, 0).activityInfo.name);

        // to the smart card: it logs in the user handed in, then shows that user's card
        phoneRegistered(0);
        NativeIDcard card = open(NativeIDcard.class, new Intent(RuntimeEnvironment.getApplication(), NativeIDcard.class)
                .putExtra("id", "20241234").putExtra("pw", "pass1234"));
        // The user file is shared, so reading it through the earlier Main shows the login the card
        // screen made.
        assertEquals("20241234", storedUserId(main));
        assertEquals("홍길동", ((TextView) card.findViewById(R.id.idcard_name)).getText().toString());
    }
}
