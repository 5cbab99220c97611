/*
 * Tests of Main's settings and side links. The language picker saves a code under "lancode" and
 * reopens Main in that language. The push check box registers and clears a push id on the server
 * and stores "push". Further tests cover the user's push message list and the outbound intents for
 * magazine apps, update and mail. getNextStartedActivity removes each intent it returns, so each
 * check sees only the intent of the click just before it.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    private String pushIdOnServer() throws Exception {
        // The login user is taken to be the first user record; an empty pushId means push is off
        // at the server.
        return server.data().getJSONArray("users").getJSONObject(0).getString("pushId");
    }

    @Test
    public void languageChoiceIsSavedAndMainComesBackInIt() {
        // Opened without a login, since changing the language needs none.
        Main main = open(Main.class);
        main.findViewById(R.id.selectLanguageLayout).performClick();
        ClickerLanguage language = follow(main, ClickerLanguage.class);
        // Korean is the checked language before any choice.
        assertEquals(View.VISIBLE, language.findViewById(R.id.check_kr).getVisibility());

        language.findViewById(R.id.englishLayout).performClick();
        // The choice is written to shared preferences at once, before Main is reopened.
        assertEquals("en", new SharedPreference().getSharedPreference(language, "lancode"));
        // A choice starts a new Main rather than updating the open one, so the label and first
        // menu entry are read from the new instance.
        Main english = follow(language, Main.class);
        assertEquals("English", ((TextView) english.findViewById(R.id.txtLanguageType)).getText().toString());
        assertEquals("Reading Room Seats", menu(english)[0]);

        english.findViewById(R.id.selectLanguageLayout).performClick();
        ClickerLanguage again = follow(english, ClickerLanguage.class);
        // A second change, from English to German, goes the same path, so a saved code can be
        // replaced.
        again.findViewById(R.id.germanLayout).performClick();
        Main german = follow(again, Main.class);
        assertEquals("Deutsch", ((TextView) german.findViewById(R.id.txtLanguageType)).getText().toString());
        assertEquals("Lesesaalplätze", menu(german)[0]);
    }

    @Test
    public void pushCheckBoxTurnsPushOffAndOnAtTheServer() throws Exception {
        Main main = login("20241234", "pass1234");
        CheckBox push = main.findViewById(R.id.PushCheck);
        assertFalse(push.isChecked()); // declined at login

        // Checking the box turns push on: the server record gains a pushId and the stored flag
        // becomes "true".
        push.performClick();
        Dialog on = lastDialog();
        assertEquals("PUSH 서비스가 설정되었습니다.", dialogTitle(on));
        press(on, R.id.dialogPositive);
        assertFalse(pushIdOnServer().isEmpty());
        assertEquals("true", new SharedPreference().getSharedPreference(main, "push"));

        // Unchecking leaves pushId as an empty string on the server rather than removing it, as
        // getString would throw for a missing key.
        push.performClick();
        Dialog off = lastDialog();
        assertEquals("PUSH 서비스가 해제되었습니다.", dialogTitle(off));
        press(off, R.id.dialogPositive);
        assertEquals("", pushIdOnServer());
        assertEquals("false", new SharedPreference().getSharedPreference(main, "push"));
    }

    @Test
    public void pushMessageListShowsTheUsersMessages() {
        Main main = login("20241234", "pass1234");
        main.findViewById(R.id.msgImg).performClick();
        MyPushList list = follow(main, MyPushList.class);
        ListView rows = list.findViewById(android.R.id.list);
        // The stub server holds two messages for this user; a row shows date, title and text in
        // separate views.
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("2026-12-16 10:30", ((TextView) first.findViewById(R.id.text_pushDate)).getText().toString());
        assertEquals("좌석 반납 안내", ((TextView) first.findViewById(R.id.text_pushtitle)).getText().toString());
        assertEquals("배정시간이 30분 남았습니다.", ((TextView) first.findViewById(R.id.text_pushmessage)).getText().toString());
    }

    @Test
    public void otherAppsMagazineUpdateAndMail() {
        Main main = open(Main.class);

        // magazine app not installed: its market page
        main.findViewById(R.id.kJournalImg).performClick();
        // The magazine link asks first; only the dialog's positive button starts the market
        // intent.
        press(lastDialog(), R.id.dialogPositive);
        assertEquals("market://details?id=com.moazine.b2b.library",
                shadowOf(main).getNextStartedActivity().getData().toString());

        // installed: the app itself
        PackageInfo zinio = new PackageInfo();
        zinio.packageName = "com.moazine.b2b.zinio";
        zinio.applicationInfo = new ApplicationInfo();
        zinio.applicationInfo.packageName = zinio.packageName;
        // Installing the package alone gives no launcher activity; a ResolveInfo for the package's
        // MAIN/LAUNCHER intent is added too, so a launcher lookup finds one.
        shadowOf(main.getPackageManager()).installPackage(zinio);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(zinio.packageName);
        ResolveInfo launcherInfo = new ResolveInfo();
        launcherInfo.activityInfo = new ActivityInfo();
        launcherInfo.activityInfo.packageName = zinio.packageName;
        launcherInfo.activityInfo.name = "com.moazine.b2b.zinio.Start";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, launcherInfo);
        // This link belongs to the installed package, so the click starts its launcher activity
        // instead of a market page.
        main.findViewById(R.id.eJournalImg).performClick();
        press(lastDialog(), R.id.dialogPositive);
        assertEquals(new ComponentName(zinio.packageName, "com.moazine.b2b.zinio.Start"),
                shadowOf(main).getNextStartedActivity().getComponent());

        // The update entry opens the market page for the app's own package.
        main.findViewById(R.id.upgradeLayout).performClick();
        assertEquals("market://details?id=kr.ac.ralrator.lib", shadowOf(main).getNextStartedActivity().getData().toString());

        // The contact entry builds an ACTION_SEND mail with the support address and a fixed
        // subject.
        main.findViewById(R.id.callLayout).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Example Library 앱에 대한 개선사항입니다.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
