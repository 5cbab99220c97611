/*
 * Tests that Main's menu entries, links and search open ClickerWebView at the expected server path
 * with the user's id in the query. They also test how the page's WebViewClient routes links:
 * outside links through a direct-logon URL, files, phone and mail to outside intents, and server
 * pages in place. Loaded URLs come from the WebView shadow and started intents from the activity
 * shadow.
 */
package kr.ac.ralrator.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import clicker.LibraryServer;

public class WebViewTest extends AppTestBase {

    private static WebView webView(ClickerWebView page) {
        return page.findViewById(R.id.librarywebview);
    }

    /** The page that the web view opened for this click loads, with the user's encoded credentials. */
    private Uri pageOf(Main main, String path, String idKey) {
        // Compares scheme, authority and path with the server URL plus path, so query order does
        // not matter; the id parameter must unsponge back to the login id, and the whole Uri is
        // returned for further checks.
        ClickerWebView page = follow(main, ClickerWebView.class);
        Uri url = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(server.url() + path, url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("20241234", LibraryServer.unsponge(url.getQueryParameter(idKey)));
        return url;
    }

    @Test
    public void eachMenuAndLinkLoadsItsPageWithTheCredentials() {
        Main main = login("20241234", "pass1234");
        tapMenu(main, "media_true");
        // The id key's spelling differs by page (userid, UserId, userId, Userid), and
        // getQueryParameter matches it exactly, so each call passes that page's spelling.
        pageOf(main, "/Clicker/UserMediaSeatMobile/", "userid");
        tapMenu(main, "study_true");
        pageOf(main, "/Clicker/userroommobile", "UserId");
        tapMenu(main, "locker_true");
        pageOf(main, "/Clicker/UserLockersMobile/", "userid");
        tapMenu(main, "myclicker_true");
        pageOf(main, "/Clicker/myclickermobile", "UserId");
        tapMenu(main, "schedule_true");
        pageOf(main, "/Clicker/ScheduleMobile/", "userId");
        tapMenu(main, "timetable_true");
        // The timetable page also carries DeviceName=android.
        assertEquals("android", pageOf(main, "/Clicker/TimeTableMobile", "UserId").getQueryParameter("DeviceName"));
        // the carrel menu's page, as Main opens it (the library keeps carrels off)
        main.startActivity(new Intent(main, ClickerWebView.class).putExtra("searchpoint", new LCCommon().CarrelType));
        pageOf(main, "/Clicker/CarrelsStandByMobile/", "userid");
        tapMenu(main, "faq_true");
        // The FAQ page carries no credentials, so its full URL and title are compared as they are.
        ClickerWebView faq = follow(main, ClickerWebView.class);
        assertEquals(server.url() + "/Clicker/HtmlBoardMobile/Read/clickerhelp", shadowOf(webView(faq)).getLastLoadedUrl());
        assertEquals("자주하는 질문", ((TextView) faq.findViewById(R.id.webviewTitle)).getText().toString());

        main.findViewById(R.id.wishbookImg).performClick();
        pageOf(main, "/MyRequest", "Userid");

        EditText search = main.findViewById(R.id.findTxt);
        search.setText("한국사");
        main.findViewById(R.id.findBtn).performClick();
        assertEquals("한국사", pageOf(main, "/search/", "Userid").getQueryParameter("q"));
        search.setText("경제학");
        // The keyboard's search action must work like the button and open the search page with the
        // new text as q.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("경제학", pageOf(main, "/search/", "Userid").getQueryParameter("q"));
    }

    @Test
    public void certificationDocumentsPhoneAndMailLinksLeaveTheWebView() {
        login("20241234", "pass1234");
        // Opened directly with LibraryLink as searchpoint and a relative url, after login so that
        // the credentials exist.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ClickerWebView.class)
                .putExtra("searchpoint", new LCCommon().LibraryLink).putExtra("customtitle", "전자자료").putExtra("url", "/EResource");
        ClickerWebView page = open(ClickerWebView.class, link);
        WebView wv = webView(page);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // the user's pages load no plain-HTTP parts into an HTTPS page
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.getSettings().getMixedContentMode());

        // A link off the server leaves the web view through the server's DirectLogon, with the id
        // as UserId and the link as returnUrl.
        client.shouldOverrideUrlLoading(wv, "https://proxy.library.example/db?id=7");
        Uri logon = shadowOf(page).getNextStartedActivity().getData();
        assertEquals(server.url() + "/Account/DirectLogon", logon.getScheme() + "://" + logon.getAuthority() + logon.getPath());
        // Unlike the menu pages, this id is plain Base64.
        assertEquals("20241234", new String(Base64.decode(logon.getQueryParameter("UserId"), Base64.DEFAULT)));
        assertEquals("https://proxy.library.example/db?id=7", logon.getQueryParameter("returnUrl"));

        // A file on the server, a tel: link and a mailto: link each start an outside intent, in
        // turn ACTION_VIEW, ACTION_DIAL and ACTION_SENDTO.
        client.shouldOverrideUrlLoading(wv, server.url() + "/files/guide.pdf");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(wv, "tel:0212345678");
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(wv, "mailto:library@mail.example");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());
        // An ordinary server page loads inside the web view and starts nothing.
        client.shouldOverrideUrlLoading(wv, server.url() + "/Board/Detail/302");
        assertEquals(server.url() + "/Board/Detail/302", shadowOf(wv).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
        // back: to the page before, while the web view has one
        shadowOf(wv).pushEntryToHistory(server.url() + "/EResource");
        shadowOf(wv).pushEntryToHistory(server.url() + "/Board/Detail/302");
        // With two history entries, back goes back once instead of finishing the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(page.isFinishing());

        page.findViewById(R.id.btnresearch).performClick();
        // Refresh reloads the starting url with the Userid query, not the page last shown.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(server.url() + "/EResource?Userid="));
        page.findViewById(R.id.homeBtn).performClick();
        // The home button finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void certificationLinkWithoutLoginAsksToLogIn() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ClickerWebView.class)
                .putExtra("searchpoint", new LCCommon().LibraryLink).putExtra("url", "/EResource");
        ClickerWebView page = open(ClickerWebView.class, link);
        // Without a login, such a link only shows the log-in toast and starts no activity.
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), "https://x.example/certification");
        assertEquals("로그인 후 이용하시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
