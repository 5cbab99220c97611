/*
 * Runs the library app's home screen: it restores the stored login, applies the stored language,
 * builds the header, side drawer and shortcut icons, and then loads two server responses that
 * shape the rest of the screen. The library information task reads feature flags and labels and
 * turns them into the menu grid through the three static MOBILE_OS arrays. The personal
 * information task fills the assigned-seat card and draws the remaining-time ring. Seat cancel and
 * extend send URL templates filled with encrypted credentials, and on success both loads run
 * again. When the library enables beacons, seat actions first pass through a permission, Bluetooth
 * adapter and location chain driven by btWorkType, which ends in a scan screen or a web view
 * fallback.
 */
package kr.ac.ralrator.lib;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.navdrawer.SimpleSideDrawer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click and editor-action listener, so every button, tab, icon and the
 * search box are handled in onClick and onEditorAction instead of in separate listener objects.
 */
public class Main extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /**
     * Static references to the most recent Main instance, overwritten in every onCreate, so other
     * code can reach the live activity and its context without having them passed in.
     */
    public static Activity aActivity;
    public static Context mContext;
    /**
     * Every Main that is created appends itself here in onCreate, and the same list object is
     * handed to LC as actLists, so both see the same activities; nothing in this class ever
     * removes an entry.
     */
    public static ArrayList<Activity> actList = new ArrayList<>();
    private LinearLayout loginLayout;
    private EditText editLoginID, editLoginPW;
    private Button loginBtn, logoutBtn;
    private ImageButton menulist;

    private ArrayList<HashMap<String, Object>> boardArray;
    private ViewFlipper noticeFlipper;
    private SimpleSideDrawer mSlidingMenu;
    /**
     * Language code read from preferences in onCreate; UIInit reads it again to label the language
     * row, so it has to be set before UIInit runs.
     */
    private String lancode;

    private LinearLayout linearlayoutseat, linearlayoutimageview;
    TextView txtSeatInfo;

    private ProgressBar mainProgressBar;
    private TextView versionNow, loginText, UserIdInfo;

    private CheckBox pushcheckbox;
    /**
     * strinfo_wifiMenu starts as null and only gets a value ("true" or "false" from the response,
     * or "false" when the key is absent) inside the library information task, before the grid
     * builder compares it.
     */
    private String strinfo_wifiMenu, strinfo_wifiMenu_title = "";

    // 좌석
    private String strinfo_seat_title = "", strinfo_media_title = "",
            strinfo_study_title = "", strinfo_locker_title = "",
            strinfo_carrel_title = "", strinfo_myclicker_title = "",
            strinfo_id_card_title = "", strinfo_push_title = "",
            strinfo_app_signin_title = "", strinfo_beacon_title = "",
            strinfo_library_title = "", strinfo_qrcode_title = "",
            strinfo_nfc_title = "", strinfo_schedule_title = "",
            strinfo_library_app_title = "", strinfo_faq_title = "",
            strinfo_timetable_title = "";
    /**
     * Seat ids taken from the personal information response; the beacon path and the fallback path
     * pick one of them when btWorkType is the favorite-seat or previous-seat type.
     */
    private String strinfo_favorite_seat_id = "", strinfo_before_seat_id = "";
    /**
     * Feature flags and labels from the library information response, stored as the strings "true"
     * or "false"; the grid builder adds one menu entry for each flag equal to "true".
     */
    private String strinfo_seat = "", strinfo_study = "", strinfo_media = "",
            strinfo_locker = "", strinfo_carrel = "", strinfo_id_card = "",
            strinfo_flag_id_card_external_app = "",
            strinfo_id_card_external_app = "", strinfo_nfc = "",
            strinfo_qr = "", strinfo_library_app = "",
            strinfo_libraryintrourl = "",
            strinfo_flag_library_external_app = "",
            strinfo_library_external_app = "", strinfo_Schedule = "";
    /**
     * Badge number for the schedule entry; it only takes a value when the response carries a
     * positive badge count, and is reset to 0 otherwise.
     */
    private int strinfo_Schedule_badge = 0;
    /**
     * strinfo_extend_btn decides whether the extend button is shown; the repeat-cancel flag and
     * message add an extra line to the cancel confirmation when the flag is "true".
     */
    private String strinfo_app_signin = "", strinfo_beacon = "",
            strinfo_faq = "", strinfo_timetable = "",
            strinfo_favorite_before_seat = "", strinfo_extend_btn = "",
            strinfo_flag_repeat_cancel_seat = "",
            strinfo_repeat_cancel_seat_msg = "";
    /**
     * Gate confirmation status exactly as the server sends it; "1" marks the user as needing gate
     * confirmation, and the value is passed unchanged to the seat room and beacon screens.
     */
    private String gateconfirm_status = "";

    /**
     * Text for the seat card. ReadMyInformation empties the title, number and time before every
     * request, while strClickerSeatID and strRoomname keep their last values until a response
     * replaces them.
     */
    private String strSeatnumbertitle = "", strSeattimetitle = "",
            strRoomname = "", strClickerSeatID = "", strSeatnumber = "",
            strSeattime = "";
    /**
     * Count reported by the personal information response, kept as the server's string.
     */
    private String strSeatRoomCount = "0"; // 좌석 카운트
    private String strIdcardType = ""; // 학생증
    /**
     * Set from the library information response; IdCardProcess opens the native id card screen
     * when this is true and the external app flag is not "true".
     */
    private boolean nativeIDcard = false;
    /**
     * True during the two seconds after a first back press; a second back press in that window
     * leaves the app.
     */
    private boolean mFlag = false;

    /**
     * Clears mFlag when its delayed message 0 arrives, which closes the double-press window.
     */
    private Handler backHandler;

    /**
     * Number of grid entries from the last build; the layout listener reads it later when it
     * resizes the grid.
     */
    int columnNum = 0;

    String stralert = "";
    /**
     * True while the side drawer is treated as closed. Each toggle from onClick or IsLogin sets it
     * to false, and the back key toggles the drawer again and sets it back to true.
     */
    Boolean settingFlag = true;

    Login login = new Login(); // 로그인 관련
    LCCommon LC = new LCCommon(); // 공통 정보
    SharedPreference prefs = new SharedPreference(); // prefs 정보
    PushMsgCheck pushMsg = new PushMsgCheck(); // push 정보

    // 팝업
    private AppDialog ShowAlert;

    // 로그인 정보 접근 to LoginDBAdapter.class
    LoginDBAdapter loginDB;

    // 블루투스 어댑터..
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Stored login credentials loaded by GetUserData. Empty strings mean no user is logged in, and
     * this gates ReadMyInformation, IsLogin and the logged-in header.
     */
    String clickerUserID = "", clickerUserPW = "";
    /**
     * Whether the permissions the beacon scan needs were granted; BluetoothConnectCheck goes
     * straight to NoBeaconProcess while it is false.
     */
    boolean btPermission = false;
    /**
     * Window focus tracking: onStop marks the app as gone to the background only when the window
     * had already lost focus, and onStart then relaunches Main once.
     */
    Boolean isWindowFocused = false, isAppWentToBg = false;

    /**
     * Three parallel arrays of 35 slots that back the menu grid: a key naming the action, the
     * label shown, and a badge text. They are static, so all Main instances share them. The grid
     * builder writes at most 19 entries, so the slots never run out.
     */
    static final String[] MOBILE_OS_Boolean = new String[35];
    static final String[] MOBILE_OS = new String[35];
    static final String[] MOBILE_OS_BADGE = new String[35];

    /**
     * Sets up the screen in a fixed order: locale and menu settings, stored credentials, login
     * passed in by intent, views, then network requests. GetUserData has to come before
     * SchemeCheck and UIInit because both read clickerUserID, and UIInit has to come before the
     * requests because their callbacks write into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On every API level above 2.2 the thread policy is replaced by one that permits all
        // operations, so strict-mode checks do not stop disk or network work started on the main
        // thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Main.mContext = this;
        Main.aActivity = this;

        // 언어설정 여부 확인
        lancode = prefs.getSharedPreference(Main.this, "lancode");
        // Only the eight codes checked below select a locale; any other stored value, an empty one
        // included, falls back to Korean.
        if (lancode.equals("en")) {
            LC.setLocale(Main.this, "en");
        } else if (lancode.equals("cn")) {
            LC.setLocale(Main.this, "cn");
        } else if (lancode.equals("jp")) {
            LC.setLocale(Main.this, "jp");
        } else if (lancode.equals("de")) {
            LC.setLocale(Main.this, "de");
        } else if (lancode.equals("fr")) {
            LC.setLocale(Main.this, "fr");
        } else if (lancode.equals("il")) {
            LC.setLocale(Main.this, "il");
        } else if (lancode.equals("ru")) {
            LC.setLocale(Main.this, "ru");
        } else if (lancode.equals("th")) {
            LC.setLocale(Main.this, "th");
        } else {
            LC.setLocale(Main.this, "ko");
        }

        // Runs after the locale has been applied.
        LC.MenuSetting(Main.this);

        // Registers this instance in the shared activity list; see actList.
        Main.actList.add(this);
        LC.actLists = Main.actList;

        GetUserData(); // SQLite에서 아이디,암호 가져오기
        SchemeCheck();
        UIInit();// UI 설정

        // With no network only a toast is shown; neither the version check nor any request runs,
        // so the grid, notices and seat card stay empty. backHandler below is still created.
        if (!LC.GetNetworkInfo(this)) {
            LC.clickerToast(this, "네트워크 연결상태를 확인하시기 바랍니다.");
        } else {
            // 버전체크
            LC.AndroidVersionCheck(this);

            LibraryClickerInfoRead();

            // 로그인 정보 유지중이면 mainpage 로그인 부분 가리기
            if (!clickerUserID.equals("")) {
                // A stored user id alone is enough to show the logged-in header, the user name and
                // the logout button; the password is not checked here.
                logoutBtn.setVisibility(View.VISIBLE);
                loginText.setText(LC.GetUserRead(Main.this, "username") + " 님");
                UserIdInfo.setText(LC.GetUserRead(Main.this, "username"));
                loginLayout.setVisibility(View.GONE);

                // The device registration check runs at most once per process:
                // UserClickerUidCheck_AsyncTask sets AppSingInCheck on any response it can parse.
                if (!((LibtechGlobal) getApplication()).AppSingInCheck) {
                    UserClickerUidCheck();
                }

                // Users whose level appears in the external user code string lose the tabs, notice
                // strip, search box and library menu. contains does a substring match against that
                // string.
                if (((LibtechGlobal) getApplication()).GLOBAL_EXTERNAL_USER_CODE
                        .contains(LC.GetUserRead(Main.this, "userlevel"))) {

                    LinearLayout findTabs = (LinearLayout) findViewById(R.id.mainTabLayout);
                    findTabs.setVisibility(View.GONE);

                    noticeFlipper.setVisibility(View.GONE);

                    LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
                    LinearLayout LibraryMenuLayout = (LinearLayout) findViewById(R.id.LibraryMenuLayout);
                    searchLayout.setVisibility(View.GONE);
                    LibraryMenuLayout.setVisibility(View.GONE);
                }
            }
        }

        // Created last, after the network branch; the back key handler only posts to it after a
        // first press, which cannot happen before onCreate returns.
        backHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    mFlag = false;
                }
            }
        };
    }

    // UI 설정
    private void UIInit() {
        // The drawer has to exist before any click or IsLogin call toggles it; its right-hand
        // content is the settings layout.
        mSlidingMenu = new SimpleSideDrawer(this);
        mSlidingMenu.setRightBehindContentView(R.layout.setting);

        // 상단 로그인
        loginText = (TextView) findViewById(R.id.loginText);
        UserIdInfo = (TextView) findViewById(R.id.nameText_userid);
        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
        editLoginID = (EditText) findViewById(R.id.edit_id);
        editLoginPW = (EditText) findViewById(R.id.edit_pw);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        loginBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);

        menulist = (ImageButton) findViewById(R.id.listSideBtn);
        menulist.setOnClickListener(this);

        // 좌석정보
        linearlayoutseat = (LinearLayout) findViewById(R.id.linearlayoutseat);
        linearlayoutimageview = (LinearLayout) findViewById(R.id.linearlayoutimageview);
        txtSeatInfo = (TextView) findViewById(R.id.txtseatinfo);

        // 중간 슬라이딩, 검색
        Button findBtn = (Button) findViewById(R.id.findBtn);
        findBtn.setOnClickListener(this);
        EditText findTxt = (EditText) findViewById(R.id.findTxt);
        findTxt.setOnEditorActionListener(this);

        // The language label follows the same code list as the locale choice in onCreate, with the
        // same fallback to Korean for unlisted codes.
        RelativeLayout selectLanguageLayout = (RelativeLayout) findViewById(R.id.selectLanguageLayout);
        TextView txtLanguageType = (TextView) findViewById(R.id.txtLanguageType);
        selectLanguageLayout.setOnClickListener(this);
        if (lancode.equals("en")) {
            txtLanguageType.setText(R.string.english);
        } else if (lancode.equals("jp")) {
            txtLanguageType.setText(R.string.japanese);
        } else if (lancode.equals("cn")) {
            txtLanguageType.setText(R.string.chinese);
        } else if (lancode.equals("de")) {
            txtLanguageType.setText(R.string.german);
        } else if (lancode.equals("fr")) {
            txtLanguageType.setText(R.string.france);
        } else if (lancode.equals("il")) {
            txtLanguageType.setText(R.string.hebrew);
        } else if (lancode.equals("ru")) {
            txtLanguageType.setText(R.string.rusia);
        } else if (lancode.equals("th")) {
            txtLanguageType.setText(R.string.thai);
        } else {
            txtLanguageType.setText(R.string.korean);
        }

        // 도서관 공통 메뉴
        LinearLayout mainTab1 = (LinearLayout) findViewById(R.id.mainTab1);
        LinearLayout mainTab2 = (LinearLayout) findViewById(R.id.mainTab2);
        LinearLayout mainTab3 = (LinearLayout) findViewById(R.id.mainTab3);

        mainTab1.setOnClickListener(this);
        mainTab2.setOnClickListener(this);
        mainTab3.setOnClickListener(this);

        // 각 메뉴 버튼
        ImageView guide = (ImageView) findViewById(R.id.guideImg);
        ImageView bookstatus = (ImageView) findViewById(R.id.bookstatusImg);
        ImageView wishbook = (ImageView) findViewById(R.id.wishbookImg);
        ImageView myfolder = (ImageView) findViewById(R.id.myfolderImg);
        ImageView msg = (ImageView) findViewById(R.id.msgImg);
        ImageView ebook = (ImageView) findViewById(R.id.ebookImg);
        ImageView elearning = (ImageView) findViewById(R.id.elearningImg);
        ImageView db = (ImageView) findViewById(R.id.dbImg);
        ImageView edb = (ImageView) findViewById(R.id.edbImg);
        ImageView recentSearch = (ImageView) findViewById(R.id.recentSearchImg);

        ImageView kJournal = (ImageView) findViewById(R.id.kJournalImg);
        ImageView eJournal = (ImageView) findViewById(R.id.eJournalImg);

        guide.setOnClickListener(this);
        bookstatus.setOnClickListener(this);
        wishbook.setOnClickListener(this);
        myfolder.setOnClickListener(this);
        msg.setOnClickListener(this);
        ebook.setOnClickListener(this);
        elearning.setOnClickListener(this);
        db.setOnClickListener(this);
        edb.setOnClickListener(this);
        recentSearch.setOnClickListener(this);
        kJournal.setOnClickListener(this);
        eJournal.setOnClickListener(this);

        // 업데이트 안내
        RelativeLayout upgradeLayout = (RelativeLayout) findViewById(R.id.upgradeLayout);
        upgradeLayout.setOnClickListener(this);

        // 콜센터 문의
        RelativeLayout callLayout = (RelativeLayout) findViewById(R.id.callLayout);
        callLayout.setOnClickListener(this);

        // 공지사항
        noticeFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

        // push설정
        pushcheckbox = (CheckBox) findViewById(R.id.PushCheck);
        // For a logged-in user the check box shows the stored preference, where any stored value
        // other than "false" counts as on. With no user it is disabled.
        if (!clickerUserID.equals("")) {
            if (prefs.getSharedPreference(Main.this, "push").equals("false")) {
                pushcheckbox.setChecked(false);
            } else {
                pushcheckbox.setChecked(true);
            }
        } else {
            pushcheckbox.setEnabled(false);
        }

        // The listener is attached after setChecked above, so restoring the stored state does not
        // start a push registration or cancellation.
        pushcheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        switch (buttonView.getId()) {
                            case R.id.PushCheck:
                                // Checking adds push. Unchecking stops the push service at once
                                // when the message dialog preference is "hidden", and otherwise
                                // hands the cancel to PushCheck.
                                if (isChecked == true) {
                                    pushMsg.PushCheck(Main.this, "add");
                                } else {
                                    // 종료 팝업 체크
                                    if (prefs.getSharedPreference(Main.this,
                                            "msgDialog").equals("hidden")) {
                                        pushMsg.PushService(false);
                                    } else {
                                        pushMsg.PushCheck(Main.this, "cancle");
                                    }
                                }
                        }
                    }
                });

        // 현재버전 정보
        versionNow = (TextView) findViewById(R.id.txtVerNow);
        // The version string must have at least eight characters; it is shown as groups of 4, 2
        // and 2 digits, e.g. "12345678" becomes "1234.56.78". A shorter string makes substring
        // throw.
        String VersionName = LC.GetMyPhoneVersion(this);
        String strSetVersionName = VersionName.substring(0, 4) + "."
                + VersionName.substring(4, 6) + "."
                + VersionName.substring(6, 8);
        versionNow.append(" " + strSetVersionName);

        // Filled again with the notices each time the library information task succeeds.
        boardArray = new ArrayList<HashMap<String, Object>>();
    }

    // LoginDBAdapter에서 로그인 정보 읽기
    private void GetUserData() {
        // The SQLite login table is read first; a null or blank id or password is then replaced by
        // the copy kept in LC's user store, so either source can supply the credentials.
        loginDB = new LoginDBAdapter(this);
        clickerUserID = loginDB.SelectLoginData("l_user_id");
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");

        if (LC.isNullOrWhiteSpace(clickerUserID)) {
            clickerUserID = LC.GetUserRead(Main.this, "userid");
        }
        if (LC.isNullOrWhiteSpace(clickerUserPW)) {
            clickerUserPW = LC.GetUserRead(Main.this, "userpassword");
        }
    }

    // 인텐트 extra 또는 스킴으로 전달된 계정 확인
    private void SchemeCheck() {
        // Credentials can arrive in intent extras or as id and pw query parameters of the
        // launching URI. Extras win, and the URI is only read when there are no extras.
        Bundle extras = getIntent().getExtras();
        Uri getScheme = getIntent().getData();
        Boolean LoginFlagCheck = false;

        String gateUserID = "", gateUserPW = "";

        if (extras != null) {
            if (extras.getString("id") != null) {
                gateUserID = extras.getString("id");
            }
            if (extras.getString("pw") != null) {
                gateUserPW = extras.getString("pw");
            }
            // Any extras bundle counts as a hand-off, even one without id or pw, and gateUserID
            // then stays empty.
            LoginFlagCheck = true;
        } else {
            if (getScheme != null) {
                if (getScheme.getQueryParameter("id") != null) {
                    gateUserID = getScheme.getQueryParameter("id");
                }
                if (getScheme.getQueryParameter("pw") != null) {
                    gateUserPW = getScheme.getQueryParameter("pw");
                }
                LoginFlagCheck = true;
            }
        }

        if (LoginFlagCheck == true) {
            // 전달된 아이디가 현재 로그인 아이디와 다르면 다시 로그인
            if (!clickerUserID.equals(gateUserID)) {
                Login Login = new Login();

                if (!gateUserID.equals("") && !gateUserPW.equals("")) {
                    loginDB.DeleteLoginData();
                    Login.UserLogin(Main.this, gateUserID.trim(),
                            gateUserPW.trim(), "pushno", "true");
                }

                Intent intent = new Intent(Main.this, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // finish comes before startActivity, and the rest of onCreate still runs on this
                // instance after SchemeCheck returns.
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * When onStop recorded that the app went to the background, Main is started again without a
     * history entry. The flag is cleared first, so this happens only once per trip.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (this.isAppWentToBg) {
            this.isAppWentToBg = false;
            Intent intent = new Intent(Main.this, Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    /**
     * Keeps isWindowFocused equal to the latest focus state; onStop reads it to decide whether the
     * app went to the background.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.isWindowFocused = hasFocus;

        if (hasFocus) {
            this.isWindowFocused = true;
        }
    }

    /**
     * The background flag is only set when the window had already lost focus before the stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!this.isWindowFocused) {
            this.isAppWentToBg = true;
        }
    }

    /**
     * Refreshes the seat card each time the activity comes to the foreground; on first launch this
     * runs in addition to the request started from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ReadMyInformation();
    }

    /**
     * Removes cached files and the WebView session cookies when the activity is destroyed, so the
     * next session starts without them.
     */
    @Override
    protected void onDestroy() {
        clearApplicationCache(null);

        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        super.onDestroy();
    }

    /**
     * Deletes files recursively, starting from the app cache directory when dir is null.
     * Directories are kept and only their files removed. If listFiles returns null, the loop
     * throws and the empty catch swallows it.
     */
    private void clearApplicationCache(File dir) {
        if (dir == null)
            dir = getCacheDir();
        if (dir == null)
            return;

        File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++)
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else
                    children[i].delete();
        } catch (Exception e) {
        }
    }

    // ################### Main 컨텐츠 ###################
    // 클릭 이벤트 처리
    @Override
    public void onClick(View v) {
        // One dispatcher for every view that has this activity registered as its click listener.
        switch (v.getId()) {
            // Opening the drawer clears settingFlag, so the next back press closes the drawer
            // instead of counting toward leaving the app.
            case R.id.listSideBtn:
                mSlidingMenu.toggleRightDrawer();
                settingFlag = false;
                break;

            // 로그인 버튼
            case R.id.loginBtn:
                // Both fields are trimmed, and the stored login is deleted only once both are
                // non-empty and a new login is started.
                String id = editLoginID.getText().toString().trim();
                String pw = editLoginPW.getText().toString().trim();

                if (id.equals("")) {
                    LC.clickerToast(Main.this, "아이디를 입력해주세요.");
                } else if (pw.equals("")) {
                    LC.clickerToast(Main.this, "비밀번호를 입력해주세요.");
                } else {
                    loginDB.DeleteLoginData();
                    login.UserLogin(Main.this, id, pw, "pushyes", "");
                }
                break;

            // 로그아웃 버튼
            case R.id.logoutBtn:
                // With no seat number the user is logged out at once. With an assigned seat the
                // user has to confirm, and the seat is returned first.
                if (strSeatnumber.equals("")) {
                    LogoutProcess(); // 로그아웃
                } else {
                    ShowAlert = new AppDialog.Builder(Main.this)
                            .setTitle(
                                    "로그아웃 시, 배정받은 좌석이 반납됩니다.\n로그아웃하시겠습니까?")
                            .setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // ReadingCancel builds its request URL from the
                                            // current credentials before LogoutProcess erases
                                            // them, so this order matters; the cancel result
                                            // arrives later on its own.
                                            ReadingCancel();
                                            LogoutProcess();
                                        }
                                    })
                            .setNegativeButton("취소",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            ShowAlert.cancel();
                                        }
                                    }).create();
                    ShowAlert.show();
                }
                break;

            // 퀵서치
            case R.id.findBtn:
                // The query is trimmed and URI-encoded, then appended to the library search path;
                // an empty box still opens the search page with an empty q.
                LibraryLinkConn(
                        "검색",
                        "/search/?q="
                                + Uri.encode(((EditText) findViewById(R.id.findTxt))
                                .getText().toString().trim()));
                break;

            // 업데이트
            case R.id.upgradeLayout:
                // Opens the store listing for this app's own package name.
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                marketLaunch.setData(Uri.parse("market://details?id="
                        + getPackageName()));
                startActivity(marketLaunch);
                break;

            // 콜센터
            case R.id.callLayout:
                // Sends feedback by mail. The intent type is "plain/text"; every activity that can
                // handle it is listed so a mail app can be targeted directly.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");

                // 1, List using send intent
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(sendIntent, 0);

                // 2, Select GMail Using ComponentName
                ResolveInfo best = null;
                // Keeps the last handler whose package ends in ".gm" or whose activity name
                // contains "gmail". With no match the intent is left without a target class and
                // resolves normally.
                for (final ResolveInfo info : resInfoList)
                    if (info.activityInfo.packageName.endsWith(".gm")
                            || info.activityInfo.name.toLowerCase().contains(
                            "gmail"))
                        best = info;
                if (best != null)
                    sendIntent.setClassName(best.activityInfo.packageName,
                            best.activityInfo.name);

                // 3, Put Mail to address
                sendIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"support@mail.example"});

                // 4, Set MAIL TITLE
                sendIntent
                        .putExtra(
                                Intent.EXTRA_SUBJECT,
                                ((LibtechGlobal) this.getApplication()).GLOBAL_LIBRARY_NAME
                                        + " 앱에 대한 개선사항입니다.");

                // 5, Contents
                sendIntent
                        .putExtra(
                                Intent.EXTRA_TEXT,
                                "Device Model : "
                                        + Build.MODEL
                                        + "\nAndroid OS : "
                                        + Build.VERSION.RELEASE
                                        + "\nApplication Version : "
                                        + LC.GetMyPhoneVersion(this)
                                        + "\n소속기관 : "
                                        + ((LibtechGlobal) this
                                        .getApplication()).GLOBAL_LIBRARY_NAME
                                        + "\n\n앱 개선사항을 입력하세요.");
                // The body carries device model, OS release, app version and library name, so each
                // report identifies the environment it came from.
                startActivity(sendIntent);
                break;

            // 내예약좌석 취소처리
            case R.id.imgviewseat3:
                // When the server's repeat-cancel flag is "true", its message is added on a new
                // line under the question.
                String strSubTitle = "true".equals(strinfo_flag_repeat_cancel_seat) ? "배정취소하시겠습니까?"
                        + "\n" + strinfo_repeat_cancel_seat_msg
                        : "배정취소하시겠습니까?";

                ShowAlert = new AppDialog.Builder(this)
                        .setTitle(strSubTitle)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // ReadMyInformation starts right away, not after the
                                        // cancel has finished; the cancel task reloads everything
                                        // through LibraryClickerInfoRead once the server reports
                                        // status 0.
                                        ReadingCancel();
                                        ReadMyInformation();
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        ShowAlert.cancel();
                                    }
                                }).create();
                ShowAlert.show();
                break;

            // 내예약좌석 정보처리
            case R.id.imgviewseat4:
                // Register be beacon user check
                if (strinfo_beacon.equals("true")) {
                    // With beacons enabled, btWorkType records the requested action before the
                    // permission check, so the later beacon or fallback step knows which screen to
                    // open.
                    btWorkType = LC.MySeatInformationType;
                    this.BluetoothPermissionCheck();
                } else {
                    // Without beacons the seat details open directly in the web view for the
                    // current seat id.
                    Intent intent = new Intent(this, ClickerWebView.class);
                    intent.putExtra("searchpoint", LC.MySeatInformationType);
                    intent.putExtra("id", strClickerSeatID);
                    startActivity(intent);
                }
                break;

            // 연장처리 팝업
            case R.id.seatExtend:
                // The extension only starts after the user confirms in this dialog.
                ShowAlert = new AppDialog.Builder(this)
                        .setTitle(getString(R.string.extensionPopup))
                        .setPositiveButton(getString(R.string.check),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Register be beacon user check
                                        if (strinfo_beacon.equals("true")) {
                                            // Same beacon path as the seat details case, with the
                                            // extend type; its fallback calls DoSeatExtend with an
                                            // empty beacon id.
                                            btWorkType = LC.SeatExtendType;
                                            BluetoothPermissionCheck();
                                        } else {
                                            // Without beacons the extension is requested with no
                                            // beacon id.
                                            DoSeatExtend(strClickerSeatID, "");
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancle),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        ShowAlert.cancel();
                                    }
                                }).create();
                ShowAlert.show();
                break;

            case R.id.selectLanguageLayout:
                startActivity(new Intent(Main.this, ClickerLanguage.class));
                break;

            // 도서관 각 메뉴 버튼
            case R.id.mainTab2:
                // Tabs and icons that show personal data go through IsLogin, which shows a toast
                // and opens the drawer when no credentials are stored.
                if (IsLogin()) {
                    LibraryLinkConn(getString(R.string.bookstatus),
                            "/MyLibrary");
                }
                break;

            case R.id.mainTab3:
                if (IsLogin()) {
                    Intent intent = new Intent(Main.this, ClickerWebView.class);
                    intent.putExtra("searchpoint", LC.MyClickerType);
                    intent.putExtra("customtitle", strinfo_myclicker_title);
                    startActivity(intent);
                }
                break;

            case R.id.guideImg:
                // These paths are relative to the library site; LibraryLinkConn hands them to the
                // web view together with the title.
                LibraryLinkConn(getString(R.string.guide),
                        "/Common?html=/Users/Ralrator/Docs/subGuide01Mobile.cshtml");
                break;

            case R.id.bookstatusImg:
                if (IsLogin()) {
                    LibraryLinkConn(getString(R.string.bookstatus),
                            "/MyLibrary");
                }
                break;

            case R.id.wishbookImg:
                if (IsLogin()) {
                    LibraryLinkConn(getString(R.string.wishbook), "/MyRequest");
                }
                break;

            case R.id.myfolderImg:
                if (IsLogin()) {
                    LibraryLinkConn(getString(R.string.myfolder), "/MyFolder");
                }
                break;

            case R.id.ebookImg:
                LibraryLinkConn(getString(R.string.ebook),
                        "/Common?html=/Users/Ralrator/Docs/eBook.cshtml");
                break;

            case R.id.elearningImg:
                LibraryLinkConn(getString(R.string.video),
                        "/Common?html=/Users/Ralrator/Docs/eLearning.cshtml");
                break;

            case R.id.dbImg:
                LibraryLinkConn(
                        getString(R.string.dblist),
                        "/Common?html=/Users/Ralrator/Docs/WebDB01.cshtml");
                break;

            case R.id.edbImg:
                LibraryLinkConn(
                        getString(R.string.edblist),
                        "/Common?html=/Users/Ralrator/Docs/WebDB02.cshtml");
                break;

            case R.id.recentSearchImg:
                if (IsLogin()) {
                    LibraryLinkConn(getString(R.string.recentSearchList),
                            "/Search/SearchBookList");
                }
                break;

            case R.id.msgImg:
                if (IsLogin()) {
                    Intent intent = new Intent(Main.this, MyPushList.class);
                    startActivity(intent);
                }
                break;

            case R.id.kJournalImg:
                // Asks before opening an external app; LC.CheckPackage builds the intent for the
                // given package name, and startActivity runs whatever it returns.
                ShowAlert = new AppDialog.Builder(this)
                        .setTitle(getString(R.string.kJournal) + " 앱을 실행하시겠습니까?")
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = LC.CheckPackage(
                                                Main.this,
                                                "com.moazine.b2b.library",
                                                "도서관매거진");
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        ShowAlert.cancel();
                                    }
                                }).create();
                ShowAlert.show();
                break;

            case R.id.eJournalImg:
                ShowAlert = new AppDialog.Builder(this)
                        .setTitle(getString(R.string.eJournal) + " 앱을 실행하시겠습니까?")
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = LC.CheckPackage(
                                                Main.this,
                                                "com.moazine.b2b.zinio",
                                                "해외전자잡지");
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        ShowAlert.cancel();
                                    }
                                }).create();
                ShowAlert.show();
                break;
        }
    }

    public void ReadingCancel() {
        String return_string_url = ((LibtechGlobal) this
                .getApplicationContext()).g_clicker_seat_cancel;
        String requestedUrl = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL
                + return_string_url;
        // String.replace swaps every occurrence of a placeholder, and a placeholder missing from
        // the template is simply left out.
        requestedUrl = requestedUrl.replace("%@1", strClickerSeatID);
        requestedUrl = requestedUrl.replace("%@2", LC
                .GetSpongeEncryptString(clickerUserID));
        requestedUrl = requestedUrl.replace("%@3", LCCommon.TxtEncodeer(
                LC.GetSpongeEncryptString(clickerUserPW)));

        new ReadingCancel_AsyncTask().execute(requestedUrl);
    }

    public void DoSeatExtend(String seatID, String beaconID) {
        String strWifiConnType = "";

        // When the server asked for MAC addresses, %@4 carries the MAC. Otherwise it carries the
        // Wi-Fi SSID with its double quotes removed, or stays empty when Wi-Fi is not connected.
        if (((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address
                .equals("true")) {
            // Wifi 물리주소 정보 전송
            strWifiConnType = LC.GetWifiMacAddress(this);
        } else {
            // Wifi 정보 확인
            if (LC.CheckWifiConnection(this)) {
                strWifiConnType = new NetInfo(this).getWiFiSSID().replaceAll(
                        "\"", "");
            }
        }

        // A token is only fetched when the library information response set Flag_Token_Secure to
        // "true"; otherwise %@7 becomes an empty string.
        String phoneToken = "";
        if (((LibtechGlobal) getApplication()).Flag_Token_Secure.equals("true")) {
            phoneToken = LC.GetClickerToken(this);
        }

        String return_string_url = ((LibtechGlobal) getApplication()).g_clicker_seat_extend;
        String requestedUrl = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL
                + return_string_url;
        requestedUrl = requestedUrl.replace("%@1", seatID);
        requestedUrl = requestedUrl.replace("%@2", LC
                .GetSpongeEncryptString(clickerUserID));
        requestedUrl = requestedUrl.replace("%@3", LCCommon.TxtEncodeer(
                LC.GetSpongeEncryptString(clickerUserPW)));
        requestedUrl = requestedUrl.replace("%@4", strWifiConnType);
        requestedUrl = requestedUrl.replace("%@5", beaconID);
        requestedUrl = requestedUrl.replace("%@6", LC.GetWifiMacAddress(this));
        requestedUrl = requestedUrl.replace("%@7", phoneToken);

        new DoSeatExtend_AsyncTask().execute(requestedUrl);
    }

    // ###### Main 데이터 가져오기 ########
    // 유저 예약 좌석 및 정보 수신
    private void ReadMyInformation() {
        // The visible seat strings are reset before any request, so a missing login or a failed
        // request leaves no stale seat number or time; the logout button reads strSeatnumber to
        // decide whether to warn.
        strSeatnumbertitle = "";
        strSeattimetitle = "";
        strSeatnumber = "";
        strSeattime = "";

        // Only sent when both credentials are present. Id and password are encrypted and
        // text-encoded, %@3 becomes "false" and %@4 an empty string.
        if (!clickerUserID.equals("") && !clickerUserPW.equals("")) {
            String return_string_url = ((LibtechGlobal) this
                    .getApplicationContext()).g_clicker_my_information;

            return_string_url = return_string_url.replace("%@1", LCCommon
                    .TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
            return_string_url = return_string_url
                    .replace("%@2", LCCommon.TxtEncodeer(LC
                            .GetSpongeEncryptString(clickerUserPW)));
            return_string_url = return_string_url.replace("%@3", "false");
            return_string_url = return_string_url.replace("%@4", "");

            String requestedUrl = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL
                    + return_string_url;
            new ReadMyInformation_AsyncTask().execute(requestedUrl);
        }
    }

    // 기관정보 수신
    public void ReadLibraryUserInformation() {
        // A fixed endpoint appended to the library base URL; this request carries no credentials.
        String getAppInformation = ((LibtechGlobal) this
                .getApplicationContext()).GLOBAL_LIBRARY_URL
                + "/Clicker/GetClickerClientLibraryInformation";

        new ReadLibraryUserInformation_AsyncTask()
                .execute(getAppInformation);
    }

    /**
     * Requests the single permission with code 1000 when it is denied; when it is already granted,
     * the QR reader opens directly.
     */
    public void permissionCheck(String strPermission) {
        if (checkSelfPermission(strPermission) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{strPermission}, 1000);
        } else {
            Intent qrReadIntent = new Intent(Main.this, ClickerQrRead.class);
            startActivity(qrReadIntent);
        }
    }

    /**
     * Request code 1000 is shared by the camera request and the Bluetooth/location request, so the
     * branch is chosen by the name of the first permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            boolean allPermissionGranted = true;
            String permissionList = "";
            String reqPermissionMessage = "";

            // Denied permission names are joined with commas, e.g. two denied names A and B give
            // "A,B"; any denial clears allPermissionGranted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allPermissionGranted = false;

                    if (!LC.isNullOrWhiteSpace(permissionList)) {
                        permissionList = permissionList + ",";
                    }

                    permissionList = permissionList
                            + permissions[i].toString();
                }
            }

            // Camera: when everything is granted the QR reader opens, otherwise a notice explains
            // the camera permission.
            if (permissions[0].toLowerCase().contains("camera")) {
                if (allPermissionGranted) {
                    Intent qrReadIntent = new Intent(Main.this,
                            ClickerQrRead.class);
                    startActivity(qrReadIntent);
                } else {
                    LC.ClickerNoticeDialog(Main.this,
                            getString(R.string.permissionCamera));
                }
            } else if (permissions[0].toLowerCase().contains("location")
                    || permissions[0].toLowerCase().contains("bluetooth")) {
                // 인가 받은경우
                if (allPermissionGranted) {
                    // Granted: the flow continues to the adapter state check with btPermission
                    // set.
                    btPermission = true;
                    BluetoothConnectCheck();
                } else {
                    // Denied: the dialog names "위치" for a location permission and "근처 기기" for a
                    // Bluetooth one, joined with ", " when both were denied.
                    btPermission = false;

                    // permission list model check
                    if (permissionList.toLowerCase().contains("location")) {
                        reqPermissionMessage = "위치";
                    }

                    if (permissionList.toLowerCase().contains("bluetooth")) {
                        if (!LC.isNullOrWhiteSpace(reqPermissionMessage)) {
                            reqPermissionMessage = reqPermissionMessage + ", ";
                        }

                        reqPermissionMessage = reqPermissionMessage
                                + "근처 기기";
                    }

                    // Skipped while the activity is finishing, so no dialog is attached to a
                    // closing activity.
                    if (!isFinishing()) {
                        ShowAlert = new AppDialog.Builder(Main.this)
                                .setTitle(reqPermissionMessage
                                        + " 권한을 허용하지 않아 비콘을 스캔할 수 없습니다.\n휴대폰 설정 → 애플리케이션 관리 → "
                                        + ((LibtechGlobal) this
                                        .getApplication()).GLOBAL_LIBRARY_NAME
                                        + " → 권한 → 해당 항목을 허용해주시기 바랍니다.")
                                .setPositiveButton(
                                        "설정으로 이동",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Opens this app's settings page, where the user can
                                                // grant the permission.
                                                LC.GoAppSettingView(Main.this);
                                            }
                                        })
                                .setNegativeButton(
                                        "닫기",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Closing still calls BluetoothConnectCheck. With
                                                // btPermission false it goes on to NoBeaconProcess,
                                                // so the requested action goes ahead without a
                                                // beacon.
                                                BluetoothConnectCheck();
                                                dialog.cancel();
                                            }
                                        }).create();
                        ShowAlert.show();
                    }
                }
            }
        }
    }

    // 기관정보 및 유저정보 수신
    private void LibraryClickerInfoRead() {
        // The progress bar stays visible until the library information task succeeds and sends a
        // message to handler; no failure path hides it.
        mainProgressBar = (ProgressBar) findViewById(R.id.mainSetProgressBar);
        mainProgressBar.setVisibility(View.VISIBLE);
        // The network check and both request starts run on a new thread; with the network down,
        // LC.ActFinishDialog is called with a message instead.
        new Thread(new Runnable() {
            public void run() {
                if (!LC.GetNetworkInfo(Main.this)) {
                    LC.ActFinishDialog(
                            Main.this,
                            "네트워크 연결상태를 확인하신 후에 앱을 다시 실행해보시기 바랍니다.");
                } else {
                    // The two requests are independent and either may finish first, so the seat
                    // badge in the grid uses whatever strSeatnumber holds when the grid is built.
                    ReadLibraryUserInformation();
                    ReadMyInformation();
                }
            }
        }).start();
    }

    private void UserClickerUidCheck() {
        String url = (((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL + ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION)
                .replace("%@1", LCCommon.TxtEncodeer(LC
                        .GetSpongeEncryptString(clickerUserID)));
        url = url.replace("%@2", LCCommon.TxtEncodeer(LC
                .GetSpongeEncryptString(clickerUserPW)));
        url = url.replace("%@3",
                LC.GetSpongeEncryptString(LC.GetUsimRead(Main.this)));
        url = url.replace("%@4", LC.GetSpongeEncryptString("android"));

        new UserClickerUidCheck_AsyncTask().execute(url);
    }

    // ##### Other function #####
    private void resizeGridView(GridView gridView, int childCount,
                                int maxcolumm, String strEnterRow) {
        // More than four entries means more than one row at four per row, and then the given key
        // is stored under "enterRow" in preferences.
        if (childCount > 4) {
            prefs.putSharedPreference(Main.this, "enterRow", strEnterRow);
        }

        // The current height is taken as the height of one row and multiplied by ceil(childCount /
        // maxcolumm). Example: 14 entries at 4 per row give ceil(3.5) = 4, so a 100 px grid
        // becomes 400 px. The caller gives the grid a wrap-content height first, so the first
        // layout measures one row.
        int totalHeight = gridView.getHeight();
        int columns = (int) Math.ceil((double) childCount / maxcolumm);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight * columns;

        gridView.setLayoutParams(params);
    }

    /**
     * Draws the remaining-time ring for the assigned seat and writes the minutes left under it.
     * The hour is at characters 8–9 and the minutes at 10–11, and the strings need at least 14
     * characters.
     */
    private void DrawCircleGraph(String startTime, String stopTime) {
        // 24시는 00시로 변환
        if (startTime.substring(8, 10).equals("24")) {
            // An hour written as 24 becomes 00 before parsing, keeping characters 10–13 and the
            // same leading part.
            startTime = startTime.substring(0, 8) + "00"
                    + startTime.substring(10, 14);
        }

        // The stop time gets the same 24-to-00 rewrite as the start time.
        if (stopTime.substring(8, 10).equals("24")) {
            stopTime = stopTime.substring(0, 8) + "00"
                    + stopTime.substring(10, 14);
        }

        Calendar calendarStart = LC.CalendarFromString(startTime);
        Calendar calendarStop = LC.CalendarFromString(stopTime);
        final Calendar calCurrent = Calendar.getInstance();

        final Float totalCount, graphCount;

        // Whole minutes from the millisecond differences, truncated by long division: the full
        // length of the assignment, and the minutes left until the stop time. Past the stop time
        // graphMinute is negative.
        int totalMinute = Math.round((calendarStop.getTimeInMillis() - calendarStart
                .getTimeInMillis()) / 1000 / 60);
        int graphMinute = Math.round((calendarStop.getTimeInMillis() - calCurrent
                .getTimeInMillis()) / 1000 / 60);

        totalCount = (float) totalMinute;
        graphCount = (float) graphMinute;

        ImageView outlineImageview = (ImageView) findViewById(R.id.outlineImageView);
        ImageView GraphimageView = (ImageView) findViewById(R.id.graphImageview);
        ImageView BackgraphimageView = (ImageView) findViewById(R.id.backgroundImageView);
        ImageView lineImageView = (ImageView) findViewById(R.id.inlineImageview);

        // Four 100 dp square bitmaps, one for each layer view: remaining-time arc, background
        // ring, outer line and inner line.
        Bitmap bitmap = Bitmap.createBitmap(Main.dpToPx(Main.this, 100),
                Main.dpToPx(Main.this, 100), Bitmap.Config.ARGB_8888);
        Bitmap bitmapout = Bitmap.createBitmap(Main.dpToPx(Main.this, 100),
                Main.dpToPx(Main.this, 100), Bitmap.Config.ARGB_8888);
        Bitmap bitmaploutBack = Bitmap.createBitmap(
                Main.dpToPx(Main.this, 100), Main.dpToPx(Main.this, 100),
                Bitmap.Config.ARGB_8888);
        Bitmap bitmapLine = Bitmap.createBitmap(Main.dpToPx(Main.this, 100),
                Main.dpToPx(Main.this, 100), Bitmap.Config.ARGB_8888);

        Canvas cBitmap = new Canvas(bitmap);
        Canvas cBitmapBackColor = new Canvas(bitmaploutBack);
        Canvas cOutline = new Canvas(bitmapout);
        Canvas cline = new Canvas(bitmapLine);

        // background angle
        String growthAngleText = String.format("%.1f", (graphCount / totalCount)
                * 10f);

        // String.format uses the default locale, which may write a comma as the decimal mark;
        // swapping it for a dot lets parseFloat read it. The ratio of minutes left to total is
        // scaled to tenths, then multiplied by 36 degrees: 60 of 240 minutes gives 0.25 × 10 =
        // "2.5", and 2.5 × 36 = 90°. Rounding to one decimal moves the arc in 3.6° steps.
        growthAngleText = growthAngleText.replace(",", ".");
        // abs turns a negative ratio, which occurs after the stop time, into a positive angle.
        float growthAngle = Math.abs(Float.parseFloat(growthAngleText) * 36.0f);
        // Each paint calls setAlpha(0) before setColor. setColor takes alpha from the opaque
        // Color.rgb value, so every paint ends up fully opaque.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Main.fDpToPx(Main.this, 1));
        paint.setAlpha(0);
        paint.setColor(Color.rgb(150, 60, 186));

        Paint BackpaintColor = new Paint();
        BackpaintColor.setAntiAlias(true);
        BackpaintColor.setStyle(Paint.Style.STROKE);
        BackpaintColor.setStrokeWidth(Main.fDpToPx(Main.this, 11));
        BackpaintColor.setAlpha(0);
        BackpaintColor.setColor(Color.rgb(253, 205, 2));

        Paint Graphpaint = new Paint();
        Graphpaint.setAntiAlias(true);
        Graphpaint.setStyle(Paint.Style.STROKE);
        Graphpaint.setStrokeWidth(Main.fDpToPx(Main.this, 11));
        Graphpaint.setAlpha(0);
        Graphpaint.setColor(Color.rgb(254, 252, 244));

        Paint linepaint = new Paint();
        linepaint.setAntiAlias(true);
        linepaint.setStyle(Paint.Style.STROKE);
        linepaint.setStrokeWidth(Main.fDpToPx(Main.this, 1));
        linepaint.setAlpha(0);
        linepaint.setColor(Color.rgb(150, 60, 186));

        RectF oval, ovalOutColor, ovalOutline, ovalOutlineline;
        oval = new RectF(Main.dpToPx(Main.this, 18), Main.dpToPx(Main.this, 10),
                Main.dpToPx(Main.this, 84), Main.dpToPx(Main.this, 75));
        ovalOutColor = new RectF(Main.dpToPx(Main.this, 18),
                Main.dpToPx(Main.this, 10), Main.dpToPx(Main.this, 84),
                Main.dpToPx(Main.this, 75));
        ovalOutline = new RectF(Main.dpToPx(Main.this, 12),
                Main.dpToPx(Main.this, 4), Main.dpToPx(Main.this, 90),
                Main.dpToPx(Main.this, 81));
        ovalOutlineline = new RectF(Main.dpToPx(Main.this, 24),
                Main.dpToPx(Main.this, 16), Main.dpToPx(Main.this, 78),
                Main.dpToPx(Main.this, 70));

        // The light arc starts at the top (-90°) and sweeps 360 minus growthAngle clockwise,
        // leaving growthAngle undrawn on this layer. Example: 90° gives a 270° arc. The other
        // three layers are full circles.
        cBitmap.drawArc(oval, -90, 360 - growthAngle, false, Graphpaint);
        cBitmapBackColor.drawArc(ovalOutColor, -90, 360, false,
                BackpaintColor);
        cOutline.drawArc(ovalOutline, -90, 360, false, paint);
        cline.drawArc(ovalOutlineline, -90, 360, false, linepaint);

        GraphimageView.setImageBitmap(bitmap);
        BackgraphimageView.setImageBitmap(bitmaploutBack);
        outlineImageview.setImageBitmap(bitmapout);
        lineImageView.setImageBitmap(bitmapLine);

        TextView text = (TextView) findViewById(R.id.spareTime);
        // Shows graphMinute as is, so after the stop time the number is negative.
        text.setText(graphMinute + "분\n남음");
    }

    /**
     * Converts dp to pixels using the horizontal physical dpi over the 160 dpi baseline, not the
     * logical density, and rounds to the nearest pixel. Example: at 320 xdpi, 100 dp becomes 200
     * px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();

        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Same conversion as dpToPx; the result is rounded to a whole number before being returned as
     * a float.
     */
    public static float fDpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();

        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action starts a search; returning false leaves the rest of the action to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            LibraryLinkConn("검색", "/search/?q="
                    + Uri.encode(((EditText) findViewById(R.id.findTxt)).getText()
                    .toString().trim()));
        }

        return false;
    }

    // 로그인 체크
    private boolean IsLogin() {
        // Both credentials must be non-blank. On failure the drawer is toggled open and
        // settingFlag is cleared, so the next back press closes it.
        boolean result;
        if (LC.isNullOrWhiteSpace(clickerUserID)
                || LC.isNullOrWhiteSpace(clickerUserPW)) {
            LC.clickerToast(Main.this, "로그인 후 이용하시기 바랍니다.");
            mSlidingMenu.toggleRightDrawer();
            settingFlag = false;
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    // 로그아웃 프로세스
    private void LogoutProcess() {
        // DB users_account delete
        loginDB.DeleteLoginData();

        // Toast
        LC.clickerToast(Main.this,
                "[" + LC.GetUserRead(Main.this, "username") + "]님 로그아웃되었습니다.");

        // phone get user setting reset (all data delete)
        LC.LocalFileSave(Main.this, "", "", "", "", "", "", "", "", "", "");

        // The toast reads the user name before LocalFileSave overwrites the stored user fields
        // with ten empty values; control then passes to LC.GoMain.
        LC.GoMain(Main.this);
    }

    // 정보모듈
    private void IdCardProcess() {
        // Three routes in order of priority: an external id card app when that flag is exactly
        // "true", the native id card screen when nativeIDcard is set, and otherwise the web view
        // id card page.
        if ("true".equals(strinfo_flag_id_card_external_app)) {
            // 모바일 학생증 외부 앱 연동
            Intent idcardIntent = LC.CheckPackage(Main.this,
                    strinfo_id_card_external_app, "모바일학생증");
            Main.this.startActivity(idcardIntent);
        } else {
            if (nativeIDcard) {
                Intent IDcardIntent = new Intent(Main.this, NativeIDcard.class);
                IDcardIntent.putExtra("customtitle", strinfo_id_card_title);
                IDcardIntent.putExtra("idcardType", strIdcardType);
                Main.this.startActivity(IDcardIntent);
            } else {
                Intent intent = new Intent(Main.this, ClickerWebView.class);
                intent.putExtra("searchpoint", LC.ReadingIdcardType);
                intent.putExtra("customtitle", strinfo_id_card_title);
                startActivity(intent);
            }
        }
    }

    // ################## 업데이트 및 동작 모듈 ##################

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, back closes it and is consumed. With the drawer closed, a first
        // press shows a toast, sets mFlag and schedules message 0 after 2000 ms. A second press
        // inside that window moves the task to the back and calls LC.Exit. Other keys go to the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settingFlag == false) {
                mSlidingMenu.toggleRightDrawer();
                settingFlag = true;

                return false;
            } else {
                if (mFlag == false) {
                    LC.clickerToast(Main.this,
                            "'뒤로' 버튼 한번 더 누르면 종료됩니다.");
                    mFlag = true;

                    backHandler.sendEmptyMessageDelayed(0, 2000);
                    return false;
                } else {
                    moveTaskToBack(true);

                    // After LC.Exit the method falls through to super.onKeyDown.
                    LC.Exit();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // ################# Bluetooth Communicate modul ###################

    String btWorkType = "";
    /**
     * Any message to this handler hides the main progress bar; the library information task sends
     * one after a successful load. btWorkType, just above, holds the action chosen before each
     * Bluetooth flow (seat details, extend, favorite or previous seat, beacon menu), and
     * BeaconProcess and NoBeaconProcess branch on it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mainProgressBar.setVisibility(View.GONE);
        }
    };

    // Bluetooth permission check
    public void BluetoothPermissionCheck() {
        // From API 23 LC.IsAllowedLocationPermission answers either "ok" or a comma-separated list
        // of missing permissions. That list is split and requested with code 1000, and
        // onRequestPermissionsResult carries the flow on. Earlier versions grant permissions at
        // install, so the check goes on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String checkingPermission = LC.IsAllowedLocationPermission(this);

            if (checkingPermission.equals("ok")) {
                btPermission = true;
                BluetoothConnectCheck();
            } else {
                btPermission = false;
                requestPermissions(checkingPermission.split(","), 1000);
            }
        } else {
            btPermission = true;
            BluetoothConnectCheck();
        }
    }

    // 블루투스 통신체크
    public void BluetoothConnectCheck() {
        // A SecurityException from the adapter calls ends in a toast asking the user to retry,
        // rather than a crash.
        try {
            if (btPermission == true) {
                // An adapter that is off or turning off leads to a prompt. Confirming calls enable
                // and goes straight on to BeaconProcess; cancelling takes the non-beacon route.
                if (adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF
                        || adapter.getState() == BluetoothAdapter.STATE_OFF) {
                    ShowAlert = new AppDialog.Builder(Main.this)
                            .setTitle(getString(R.string.checkBluetoothConn))
                            .setPositiveButton(
                                    getString(R.string.check),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            adapter.enable();
                                            BeaconProcess();
                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.cancle),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            NoBeaconProcess();
                                            ShowAlert.cancel();
                                        }
                                    }).create();
                    ShowAlert.show();
                } else {
                    BeaconProcess();
                }
            } else {
                NoBeaconProcess();
            }
        } catch (SecurityException e) {
            LC.clickerToast(Main.this, "다시 실행해보시기 바랍니다.");
        }
    }

    // Coding for following android os version
    public void BeaconProcess() {
        // GPS 사용 유무 가져오기
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location services only matter from API 28. Before that gps_enabled is always true; from
        // 28 on it is false when the GPS provider is off.
        boolean gps_enabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) ? false
                : true;

        // 위치서비스 비활성화 안내
        if (!gps_enabled) {
            // With location off the user is told why, and confirming carries on without a beacon.
            ShowAlert = new AppDialog.Builder(Main.this)
                    .setTitle(
                            "안드로이드 파이(9.0) 버전 이상은 위치서비스를 활성화한 후에 비콘 스캔이 가능합니다.")
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    NoBeaconProcess();
                                }
                            }).create();
            ShowAlert.show();
        } else {
            // The next screen starts after a 1500 ms delay, posted on a handler of the current
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent beaconIntent;
                    // The beacon menu type opens the beacon check screen with its title. Every
                    // other type opens the seat scan screen, which gets a search point and a seat
                    // id and is kept out of history.
                    if (btWorkType.equals(LC.GoBeaconType)) {
                        beaconIntent = new Intent(Main.this,
                                BeaconBleCheck.class);
                        beaconIntent.putExtra("title", strinfo_beacon_title);
                    } else {
                        beaconIntent = new Intent(Main.this,
                                SeatListBleScan.class);

                        // Favorite and previous seat both open the seat details search point and
                        // differ only in which stored seat id is passed.
                        if (btWorkType.equals(LC.FavoriteSeatType)
                                || btWorkType.equals(LC.BeforeSeatType)) {
                            beaconIntent.putExtra("searchpoint",
                                    LC.MySeatInformationType);

                            if (btWorkType.equals(LC.FavoriteSeatType)) {
                                beaconIntent.putExtra("id",
                                        strinfo_favorite_seat_id);
                            } else {
                                beaconIntent.putExtra("id",
                                        strinfo_before_seat_id);
                            }
                        } else {
                            beaconIntent.putExtra("searchpoint", btWorkType);
                            beaconIntent.putExtra("id", strClickerSeatID);
                        }

                        beaconIntent
                                .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    }

                    // The gate confirmation status goes with every beacon screen.
                    beaconIntent.putExtra("gateconfirm", gateconfirm_status);
                    Main.this.startActivity(beaconIntent);
                }
            }, 1500);
        }
    }

    /**
     * Route used when no beacon scan happens: seat details opens the web view, extend sends the
     * request with no beacon id, favorite or previous seat opens seat details for that id. The
     * beacon menu type has no branch here, so nothing opens for it.
     */
    public void NoBeaconProcess() {
        if (btWorkType.equals(LC.MySeatInformationType)) {
            Intent intent = new Intent(this, ClickerWebView.class);
            intent.putExtra("searchpoint", LC.MySeatInformationType);
            intent.putExtra("id", strClickerSeatID);
            startActivity(intent);
        } else if (btWorkType.equals(LC.SeatExtendType)) {
            DoSeatExtend(strClickerSeatID, "");
        } else if (btWorkType.equals(LC.FavoriteSeatType)
                || btWorkType.equals(LC.BeforeSeatType)) {
            Intent intent = new Intent(this, ClickerWebView.class);
            intent.putExtra("searchpoint", LC.MySeatInformationType);

            if (btWorkType.equals(LC.FavoriteSeatType)) {
                intent.putExtra("id", strinfo_favorite_seat_id);
            } else {
                intent.putExtra("id", strinfo_before_seat_id);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    // 도서관 도메인 접속
    public void LibraryLinkConn(String title, String url) {
        // Every library page opens in the shared web view with the library link search point, the
        // page title, and a path relative to the library site.
        Intent intent = new Intent(Main.this, ClickerWebView.class);
        intent.putExtra("searchpoint", LC.LibraryLink);
        intent.putExtra("customtitle", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // ################### AsyncTask ###################
    // 예약취소
    private class ReadingCancel_AsyncTask extends
            AsyncTask<String, Integer, JSONObject> {
        /**
         * Assigned in doInBackground; an exception leaves it null, and onPostExecute then does
         * nothing.
         */
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONmethod jsonmethod = new JSONmethod();
                jsonobject = jsonmethod.downloadUrl(params[0], Main.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Only status "0" has an effect: everything is reloaded and a toast confirms.
                // Other statuses and a null result are passed over without a message.
                if (result != null) {
                    if (!result.isNull("l_communication_status")) {
                        if (result.get("l_communication_status").toString()
                                .equals("0")) {
                            LibraryClickerInfoRead();
                            LC.clickerToast(Main.this, "배정 취소되었습니다.");
                        }
                    }
                }
            } catch (JSONException e) {
                LC.clickerToast(Main.this,
                        "배정 취소 처리중에 문제가 발생했습니다. 다시 실행해보시기 바랍니다.");
            }
        }
    }

    // 연장처리
    private class DoSeatExtend_AsyncTask extends
            AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONmethod jsonmethod = new JSONmethod();
                jsonobject = jsonmethod.downloadUrl(params[0], Main.this);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result != null) {
                    // A response without a status key shows nothing. Success reloads and shows a
                    // fixed message; any other status shows the server's message with <br /> and
                    // <br/> turned into line breaks and closing span tags removed, e.g. "A<br
                    // />B</span>" becomes "A\nB".
                    if (!result.isNull("l_communication_status")) {
                        String textMessage;
                        if (result.get("l_communication_status").toString()
                                .equals("0")) {
                            textMessage = "연장되었습니다.";
                            LibraryClickerInfoRead();
                        } else {
                            textMessage = result.getString(
                                    "l_communication_message").replace(
                                    "<br />", "\n");
                            textMessage = textMessage.replace("<br/>", "\n");
                            textMessage = textMessage.replace("</span>", "");
                        }

                        AppDialog.Builder showpopuptext = new AppDialog.Builder(
                                Main.this);
                        showpopuptext
                                .setTitle(textMessage)
                                .setPositiveButton(
                                        "확인",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // ShowAlert is assigned from this builder before the
                                                // dialog is shown, so the button cancels this same
                                                // dialog.
                                                ShowAlert.cancel();
                                            }
                                        });
                        ShowAlert = showpopuptext.create();
                        ShowAlert.show();
                    }
                } else {
                    // A null result means the download failed, and the user is asked to try again.
                    LC.clickerToast(Main.this, "다시 연장해보시기 바랍니다.");
                }

            } catch (Exception e) {
                LC.clickerToast(Main.this,
                        "연장 처리 중에 문제가 발생했습니다. 다시 실행해보시기 바랍니다.");
            }
        }
    }

    // 유저정보수신 asynctask
    private class ReadMyInformation_AsyncTask extends
            AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONmethod jsonmethod = new JSONmethod();
                jsonobject = jsonmethod.downloadUrl(params[0], Main.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // msg is only set when the result is null; the finally block shows it as a long toast.
            String msg = "";

            try {
                if (result != null) {
                    if (!result.isNull("l_communication_status")) {
                        if (result.get("l_communication_status").toString()
                                .equals("0")) {
                            // 단말기 정보
                            result.isNull("g_clicker_user_phone_type");

                            // A missing favorite flag counts as "false". The seat ids only change
                            // when the response includes them, so earlier ids stay otherwise.
                            if (!result.isNull("g_clicker_l_flag_clicker_favorite")) {
                                // 좌석 즐겨찾기, 최근선택 좌석 확인
                                strinfo_favorite_before_seat = result
                                        .getString("g_clicker_l_flag_clicker_favorite");
                                if (!result
                                        .isNull("g_clicker_user_l_favorite_seat_id")) {
                                    strinfo_favorite_seat_id = result
                                            .getString("g_clicker_user_l_favorite_seat_id");
                                }
                                if (!result
                                        .isNull("g_clicker_user_l_before_seat_id")) {
                                    strinfo_before_seat_id = result
                                            .getString("g_clicker_user_l_before_seat_id");
                                }
                            } else {
                                strinfo_favorite_before_seat = "false";
                            }

                            // The extend button is shown and wired to this activity only for
                            // "true". A missing key records "false" but leaves the button's
                            // visibility as it was.
                            if (!result
                                    .isNull("g_clicker_l_flag_clicker_button_extend")) {
                                // 연장처리 버튼 노출 여부 판단
                                strinfo_extend_btn = result
                                        .getString("g_clicker_l_flag_clicker_button_extend");

                                TextView seat_extend = (TextView) findViewById(R.id.seatExtend);

                                if (strinfo_extend_btn.equals("true")) {
                                    seat_extend.setVisibility(View.VISIBLE);
                                    seat_extend.setOnClickListener(Main.this);
                                } else {
                                    seat_extend.setVisibility(View.GONE);
                                }
                            } else {
                                strinfo_extend_btn = "false";
                            }

                            // When the flag is missing, both the flag and its message are reset,
                            // so the cancel dialog shows no extra line.
                            if (!result
                                    .isNull("g_clicker_l_flag_repeat_cancel_seat")) {
                                // Noshow 배정제한 기능 활성/비활성 판단
                                strinfo_flag_repeat_cancel_seat = result
                                        .getString("g_clicker_l_flag_repeat_cancel_seat");

                                if (!result
                                        .isNull("g_clicker_l_repeat_cancel_seat_message")) {
                                    strinfo_repeat_cancel_seat_msg = result
                                            .getString("g_clicker_l_repeat_cancel_seat_message");
                                } else {
                                    strinfo_repeat_cancel_seat_msg = "";
                                }
                            } else {
                                strinfo_flag_repeat_cancel_seat = "false";
                                strinfo_repeat_cancel_seat_msg = "";
                            }

                            // Gate 인증필요
                            TextView gatestatus = (TextView) findViewById(R.id.gatestatus1);
                            TextView confirmNotice = (TextView) findViewById(R.id.confirmNoticeTxt);
                            // "1" shows the red gate notice; any other value hides both the status
                            // and the notice. Without the key the views and gateconfirm_status
                            // keep their earlier state.
                            if (!result
                                    .isNull("l_clicker_user_status_need_gateconfirm")) {
                                gateconfirm_status = result.get(
                                        "l_clicker_user_status_need_gateconfirm")
                                        .toString();

                                if (gateconfirm_status.equals("1")) {
                                    gatestatus.setTextColor(Color
                                            .parseColor("#fd0000"));
                                    gatestatus.setText("( 인증 필요 )");
                                    gatestatus.setVisibility(View.VISIBLE);
                                } else {
                                    gatestatus.setVisibility(View.GONE);
                                    confirmNotice.setVisibility(View.GONE);
                                }
                            }

                            // 좌석 및 기타정보 표기
                            String strinfo_status = result.get(
                                    "l_clicker_user_status_open").toString();

                            // Open status "1" means a seat is assigned. A JSON null read through
                            // get().toString() comes back as the text "null", which is why these
                            // values are compared with "null"; a room name of "null" falls back to
                            // the general status text.
                            if (strinfo_status.equals("1")) {
                                if (result.get(
                                        "l_clicker_user_status_seat_room_name")
                                        .toString().equals("null")) {
                                    strRoomname = result.get(
                                            "l_clicker_user_status").toString();
                                } else {
                                    strRoomname = result.get(
                                            "l_clicker_user_status_seat_room_name")
                                            .toString();
                                }

                                String strinfo_status_start_date_time = result
                                        .get("l_clicker_user_status_seat_time_start")
                                        .toString();
                                String strinfo_status_stop_date_time = result
                                        .get("l_clicker_user_status_seat_time_stop")
                                        .toString();

                                // Without a start time no ring is drawn, and the seat number and
                                // time stay empty from the reset in ReadMyInformation, although
                                // the seat id is still taken.
                                if (!strinfo_status_start_date_time.equals("null")) {
                                    DrawCircleGraph(strinfo_status_start_date_time,
                                            strinfo_status_stop_date_time);
                                }

                                strClickerSeatID = result.get(
                                        "l_clicker_user_status_seat_id")
                                        .toString();
                                if (!strinfo_status_start_date_time
                                        .equals("null")) {
                                    // Hours and minutes come from fixed positions: a start of hour
                                    // "09" minute "30" and a stop of "13" "30" show as
                                    // "09:30~13:30".
                                    String strinfo_startHH = strinfo_status_start_date_time
                                            .substring(8, 10);
                                    String strinfo_startMM = strinfo_status_start_date_time
                                            .substring(10, 12);
                                    String strinfo_StopHH = strinfo_status_stop_date_time
                                            .substring(8, 10);
                                    String strinfo_StopMM = strinfo_status_stop_date_time
                                            .substring(10, 12);

                                    strSeatnumbertitle = "좌석 : ";
                                    strSeattimetitle = "배정시간 :";
                                    strSeatnumber = result.get(
                                            "l_clicker_user_status_seat_number")
                                            .toString();
                                    strSeattime = strinfo_startHH + ":"
                                            + strinfo_startMM + "~"
                                            + strinfo_StopHH + ":"
                                            + strinfo_StopMM;
                                }
                            } else if (strinfo_status.equals("2")) {
                                // For statuses "2" to "4" only the status text is shown, and
                                // strClickerSeatID keeps whatever value it had before.
                                strRoomname = result.get(
                                        "l_clicker_user_status").toString();
                            } else if (strinfo_status.equals("3")) {
                                strRoomname = result.get(
                                        "l_clicker_user_status").toString();
                            } else if (strinfo_status.equals("4")) {
                                strRoomname = result.get(
                                        "l_clicker_user_status").toString();
                            } else {
                                // Any other status also clears the seat id, so MainPageListMessg
                                // hides the seat panel.
                                strRoomname = result.get(
                                        "l_clicker_user_status").toString();
                                strClickerSeatID = "";
                            }

                            // Read with get, so a missing key throws JSONException and the seat
                            // card is not refreshed.
                            strSeatRoomCount = result.get(
                                    "g_clicker_user_clicker_count").toString();

                            // Runs only after all the seat fields above are set, since it builds
                            // the card text from them.
                            MainPageListMessg();
                        } else {
                            // Any status other than "0" is treated as an unknown user, and
                            // confirming logs out.
                            AppDialog.Builder logoutPopup = new AppDialog.Builder(
                                    Main.this);

                            logoutPopup
                                    .setTitle(
                                            "이용자가 확인되지 않습니다.\n다시 로그인하시기 바랍니다.")
                                    .setPositiveButton(
                                            "확인",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    LogoutProcess();
                                                }
                                            });
                            ShowAlert = logoutPopup.create();
                            ShowAlert.show();
                        }
                    }
                } else {
                    msg = "이용자 관련 정보를 불러올 수 없습니다. 다시 로그인 후 실행해보시기 바랍니다.";
                }
            } catch (JSONException e) {
                // A missing required key lands here and shows a long error toast.
                if (!LC.isNullOrWhiteSpace("이용자 관련 정보를 불러오는 중에 문제가 발생했습니다. 다시 실행해보시기 바랍니다.")) {
                    LC.clickerLongToast(Main.this,
                            "이용자 관련 정보를 불러오는 중에 문제가 발생했습니다. 다시 실행해보시기 바랍니다.");
                }
            } finally {
                if (!LC.isNullOrWhiteSpace(msg)) {
                    LC.clickerLongToast(Main.this, msg);
                }
            }
        }

        /**
         * Hides the seat panel when the id is empty or the text "null". Otherwise it shows the
         * image row, wires cancel and details to onClick, and writes room, seat and time, e.g.
         * room "R", seat "12" and "09:30~13:30" give "R 좌석 : 12\n\n배정시간 : 09:30~13:30".
         */
        private void MainPageListMessg() {
            // 좌석정보

            if (strClickerSeatID.equals("null") || strClickerSeatID.equals("")) {
                linearlayoutseat.setVisibility(View.GONE);
            } else {
                linearlayoutimageview.setVisibility(View.VISIBLE);
                TextView imageviewseat3 = (TextView) findViewById(R.id.imgviewseat3);
                TextView imageviewseat4 = (TextView) findViewById(R.id.imgviewseat4);

                imageviewseat3.setText("배정취소");
                imageviewseat3.setOnClickListener(Main.this);
                imageviewseat4.setOnClickListener(Main.this);

                linearlayoutseat.setVisibility(View.VISIBLE);

                String msgtext = strRoomname + " 좌석 : "
                        + strSeatnumber + "\n\n배정시간 : "
                        + strSeattime;
                txtSeatInfo.setText(msgtext);
            }

        }
    }

    // 도서관 관련 정보 수신 Task
    private class ReadLibraryUserInformation_AsyncTask extends
            AsyncTask<String, Integer, JSONObject> {
        /**
         * Set to null on any exception in doInBackground.
         */
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONmethod jsonmethod = new JSONmethod();
                jsonobject = jsonmethod.downloadUrl(params[0], Main.this);
            } catch (Exception e) {
                jsonobject = null;
            }

            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The error text starts out set and is cleared only at the end of the success path or
            // when the status key is missing. A null result or a status other than "0" therefore
            // shows it in finally, and a parse error replaces it with another message.
            String msg = "기관정보를 불러올 수 없습니다. 다시 실행해보시기 바랍니다.";

            try {
                if (result != null) {
                    if (!result.isNull("l_communication_status")) {
                        if (result.get("l_communication_status").toString()
                                .equals("0")) {
                            // 공지사항
                            JSONArray NoticeBoardJson = result.getJSONArray("NoticeBoardDatas");
                            // Old notices are removed before new ones are added, so each reload
                            // shows only the current set.
                            boardArray.clear();
                            noticeFlipper.removeAllViews();

                            // A missing NoticeBoardDatas key already threw from getJSONArray above
                            // and ended the load with the parse error message. Notices are skipped
                            // for external user levels.
                            if (NoticeBoardJson != null)
                                if (!((LibtechGlobal) Main.this.getApplication()).GLOBAL_EXTERNAL_USER_CODE
                                        .contains(LC.GetUserRead(Main.this,
                                                "userlevel"))) {
                                    // At most five notices are shown, min(length, 5): eight
                                    // notices show the first five, three notices show all three.
                                    int noticeLength = NoticeBoardJson.length();

                                    if (noticeLength < 5) {
                                        noticeLength = NoticeBoardJson.length();
                                    } else {
                                        noticeLength = 5;
                                    }

                                    for (int i = 0; i < noticeLength; i++) {
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        JSONObject item = NoticeBoardJson
                                                .getJSONObject(i);
                                        // Kept final so each notice's click listener opens its own
                                        // board detail page.
                                        final String boardID = item
                                                .getString("l_id");

                                        map.put("l_id", item.getString("l_id"));
                                        map.put("l_title",
                                                item.getString("l_title"));

                                        // A failure while building one notice view is logged and
                                        // the loop goes on; the notice's map is still added to
                                        // boardArray.
                                        try {
                                            noticeFlipper.setVisibility(View.VISIBLE);

                                            TextView noticeTemp = new TextView(
                                                    Main.this);
                                            noticeTemp.setTextSize(15);

                                            noticeTemp.setText(item
                                                    .getString("l_title"));
                                            noticeTemp.setSingleLine();

                                            noticeFlipper.addView(noticeTemp);
                                            noticeTemp
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                View v) {
                                                            LibraryLinkConn(
                                                                    getString(R.string.notice),
                                                                    "/Board/Detail/"
                                                                            + boardID
                                                                            + "?n=notice");
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            Log.e("e", e.getMessage());
                                        }

                                        boardArray.add(map);
                                    }
                                }

                            // 운영서버정보
                            if (!result.isNull("g_clicker_server_code_name")) {
                                // One specific server code name sets "loginEncrypt" to "yes"; any
                                // other name, or a missing key, sets "no".
                                if (result.getString(
                                        "g_clicker_server_code_name").equals(
                                        "spongeclicker")) {
                                    prefs.putSharedPreference(Main.this,
                                            "loginEncrypt", "yes");
                                } else {
                                    prefs.putSharedPreference(Main.this,
                                            "loginEncrypt", "no");
                                }
                            } else {
                                prefs.putSharedPreference(Main.this,
                                        "loginEncrypt", "no");
                            }

                            if (!result.isNull("g_clicker_l_flag_id_card_check")) {
                                // Updated only when the key is present, so nativeIDcard otherwise
                                // keeps its earlier value.
                                nativeIDcard = result.get("g_clicker_l_flag_id_card_check").toString().equals("true");
                            }

                            // 암호화 토큰 발급처리
                            if (!result.isNull("g_clicker_l_flag_token_secure")) {
                                ((LibtechGlobal) getApplication()).Flag_Token_Secure = result
                                        .get("g_clicker_l_flag_token_secure")
                                        .toString();
                            } else {
                                ((LibtechGlobal) getApplication()).Flag_Token_Secure = "false";
                            }

                            // These four flags are read with get, which throws JSONException when
                            // a key is missing and stops the rest of the setup, the grid included.
                            strinfo_seat = result.get(
                                    "g_clicker_l_flag_reading_seat").toString();
                            strinfo_media = result.get(
                                    "g_clicker_l_flag_media_room").toString();
                            strinfo_study = result.get(
                                    "g_clicker_l_flag_study_room").toString();
                            strinfo_locker = result.get(
                                    "g_clicker_l_flag_locker_room").toString();

                            // Optional flags default to "false" when absent, so the grid tests
                            // below always compare a real value.
                            if (!result.isNull("g_clicker_l_flag_carrel")) {
                                strinfo_carrel = result
                                        .getString("g_clicker_l_flag_carrel");
                            } else {
                                strinfo_carrel = "false";
                            }

                            // 모듈화 관련 체크
                            strinfo_id_card = result.get(
                                    "g_clicker_l_flag_id_card").toString();

                            // 스마트 학생증 관련 (External/Native)
                            if (!result
                                    .isNull("g_clicker_l_flag_external_id_card")) {
                                strinfo_flag_id_card_external_app = result
                                        .getString("g_clicker_l_flag_external_id_card");
                            } else {
                                strinfo_flag_id_card_external_app = "false";
                            }

                            // 모바일 학생증 설치 판단 값
                            if (!result
                                    .isNull("g_clicker_l_id_card_external_android_app")) {
                                strinfo_id_card_external_app = result
                                        .getString("g_clicker_l_id_card_external_android_app");
                            } else {
                                strinfo_id_card_external_app = "false";
                            }

                            // The schedule flag and badge only change when the flag key exists;
                            // the badge takes a positive count and is 0 otherwise.
                            if (!result
                                    .isNull("g_clicker_l_flag_schedule_education")) {
                                strinfo_Schedule = result.get(
                                        "g_clicker_l_flag_schedule_education").toString();

                                if (!result
                                        .isNull("l_badge_count_schedule_movie")
                                        && result.getInt("l_badge_count_schedule_movie") > 0) {
                                    strinfo_Schedule_badge = result
                                            .getInt("l_badge_count_schedule_movie");
                                } else {
                                    strinfo_Schedule_badge = 0;
                                }
                            }

                            // The QR flag and title are read only inside this NFC branch, so
                            // without the NFC key they keep their earlier values.
                            if (!result.isNull("g_clicker_l_flag_nfc")) {
                                strinfo_nfc = result.get("g_clicker_l_flag_nfc")
                                        .toString();

                                strinfo_qr = result.get("g_clicker_l_flag_qr")
                                        .toString();
                                strinfo_qrcode_title = result.get(
                                        "g_clicker_l_constant_qr").toString();
                            }

                            if (!result.isNull("g_clicker_l_flag_library_app")) {
                                strinfo_library_app = result.get(
                                        "g_clicker_l_flag_library_app").toString();
                                strinfo_library_app_title = result
                                        .getString("g_clicker_l_constant_library_app");
                            } else {
                                strinfo_library_app = "false";
                            }

                            // This flag also decides whether seat details and extend go through
                            // the beacon path in onClick.
                            if (!result.isNull("g_clicker_l_flag_beacon")) {
                                strinfo_beacon = result.get(
                                        "g_clicker_l_flag_beacon").toString();
                                strinfo_beacon_title = result
                                        .getString("g_clicker_l_constant_beacon");
                            } else {
                                strinfo_beacon = "false";
                            }

                            if (!result.isNull("g_clicker_l_flag_clicker_help")) {
                                strinfo_faq = result.get(
                                        "g_clicker_l_flag_clicker_help").toString();
                                strinfo_faq_title = result
                                        .getString("g_clicker_l_constant_clicker_help");
                            } else {
                                strinfo_faq = "false";
                            }

                            if (!result
                                    .isNull("g_clicker_l_flag_clicker_timetable")) {
                                strinfo_timetable = result.get(
                                        "g_clicker_l_flag_clicker_timetable").toString();
                                strinfo_timetable_title = result.getString(
                                        "g_clicker_l_constant_clicker_timetable").toString();
                            } else {
                                strinfo_timetable = "false";
                            }

                            // Titles read with get are required keys; the carrel and schedule
                            // titles are read only when present.
                            strinfo_seat_title = result.get(
                                    "g_clicker_l_constant_reading_seat").toString();
                            strinfo_media_title = result.get(
                                    "g_clicker_l_constant_media_room").toString();
                            strinfo_study_title = result.get(
                                    "g_clicker_l_constant_study_room").toString();
                            strinfo_locker_title = result.get(
                                    "g_clicker_l_constant_locker_room").toString();

                            if (!result.isNull("g_clicker_l_constant_carrel")) {
                                strinfo_carrel_title = result.get(
                                        "g_clicker_l_constant_carrel").toString();
                            }

                            strinfo_myclicker_title = result.get(
                                    "g_clicker_l_constant_my_clicker").toString();
                            strinfo_library_title = result.get(
                                    "g_clicker_l_constant_library_home").toString();

                            // 각 모듈별 외부연계앱 사용여부
                            if (!result
                                    .isNull("g_clicker_l_flag_external_library_app")) {
                                // The external library app flag and package are kept together, and
                                // both are reset when the flag is missing.
                                strinfo_flag_library_external_app = result.get(
                                        "g_clicker_l_flag_external_library_app").toString();

                                if (!result
                                        .isNull("g_clicker_l_external_library_android_app")) {
                                    strinfo_library_external_app = result
                                            .getString("g_clicker_l_external_library_android_app");
                                } else {
                                    strinfo_library_external_app = "";
                                }
                            } else {
                                strinfo_flag_library_external_app = "false";
                                strinfo_library_external_app = "";
                            }

                            strinfo_id_card_title = result.get(
                                    "g_clicker_l_constant_id_card").toString();
                            if (!result
                                    .isNull("g_clicker_l_constant_schedule_education")) {
                                strinfo_schedule_title = result
                                        .getString("g_clicker_l_constant_schedule_education");
                            }

                            // The app registration entry is always enabled, with a fixed title.
                            strinfo_app_signin_title = "App 등록관리";
                            strinfo_app_signin = "true";

                            // Stored application-wide and read by DoSeatExtend to choose between
                            // the MAC address and the SSID.
                            if (!result
                                    .isNull("g_clicker_l_flag_return_wifi_mac_address")) {
                                ((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address = result
                                        .getString("g_clicker_l_flag_return_wifi_mac_address");
                            } else {
                                ((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address = "false";
                            }

                            // The Wi-Fi confirmation entry takes its label only when the title key
                            // is present.
                            if (!result
                                    .isNull("g_clicker_l_flag_clicker_wifi_confirm")) {
                                strinfo_wifiMenu = result
                                        .get("g_clicker_l_flag_clicker_wifi_confirm")
                                        .toString();

                                if (!result
                                        .isNull("g_clicker_l_constant_clicker_wifi_confirm")) {
                                    strinfo_wifiMenu_title = result
                                            .getString("g_clicker_l_constant_clicker_wifi_confirm");
                                }
                            } else {
                                strinfo_wifiMenu = "false";
                            }

                            // Fixed labels for the message and NFC entries.
                            strinfo_push_title = "메시지";
                            strinfo_nfc_title = "NFC";
                            // 도서관 소개 URL 정보
                            strinfo_libraryintrourl = result.get(
                                    "g_clicker_l_library_url").toString();

                            // 중앙 알림 메시지
                            if (!result.isNull("g_clicker_l_alert_message")) {
                                // The central alert appears at most once per day. It is shown only
                                // when MainPopUpCheckDate differs from today's yyyyMMdd, and
                                // confirming stores today.
                                stralert = result.getString("g_clicker_l_alert_message");
                                final String today = LC.GetToday("yyyyMMdd");

                                if (!LC.isNullOrWhiteSpace(stralert)
                                        && !((LibtechGlobal) getApplication()).MainPopUpCheckDate
                                        .equals(today)) {
                                    final String strTempAlert = stralert;
                                    AppDialog.Builder builder = new AppDialog.Builder(
                                            Main.this);
                                    builder.setTitle(strTempAlert)
                                            .setPositiveButton(
                                                    "확인",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            ((LibtechGlobal) getApplication()).MainPopUpCheckDate = today;
                                                        }
                                                    });
                                    ShowAlert = builder.create();
                                    ShowAlert.show();
                                }

                                // The user message view is only updated when the alert message key
                                // exists; otherwise it keeps its earlier state.
                                TextView findtxtRandom = (TextView) findViewById(R.id.txtRandom);
                                if (!result
                                        .isNull("g_clicker_l_clicker_user_message")) {
                                    String strRandomMsg = result
                                            .getString("g_clicker_l_clicker_user_message");
                                    findtxtRandom.setText(strRandomMsg);
                                    findtxtRandom.setTextColor(Color
                                            .parseColor("#0e592d"));
                                    findtxtRandom.setVisibility(View.VISIBLE);
                                } else {
                                    findtxtRandom.setVisibility(View.GONE);
                                }
                            }

                            // intdata is the next free slot and columnCount counts the same
                            // entries. All 35 slots are reset first, so entries from an earlier
                            // load do not remain.
                            int intdata = 0, columnCount = 0;
                            for (int j = 0; j < MOBILE_OS_Boolean.length; j++) {
                                MOBILE_OS_Boolean[j] = "false";
                                MOBILE_OS[j] = "false"; // 스트링배열 초기화
                                MOBILE_OS_BADGE[j] = ""; // 뱃지 초기화
                            }

                            // Entries are added in a fixed order, each enabled flag taking the
                            // next slot with its key and label. The seat entry gets badge "1" when
                            // strSeatnumber is set at this moment.
                            if (strinfo_seat.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "seat_true";
                                MOBILE_OS[intdata] = strinfo_seat_title;

                                // 좌석이용여부
                                if (!strSeatnumber.equals("")) {
                                    MOBILE_OS_BADGE[intdata] = "1";
                                }

                                intdata++;
                                columnCount++;
                            }
                            if (strinfo_media.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "media_true";
                                MOBILE_OS[intdata] = strinfo_media_title;
                                intdata++;
                                columnCount++;
                            }
                            if (strinfo_study.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "study_true";
                                MOBILE_OS[intdata] = strinfo_study_title;
                                intdata++;
                                columnCount++;
                            }
                            if (strinfo_carrel.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "carrel_true";
                                MOBILE_OS[intdata] = strinfo_carrel_title;
                                intdata++;
                                columnCount++;
                            }
                            if (strinfo_locker.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "locker_true";
                                MOBILE_OS[intdata] = strinfo_locker_title;
                                intdata++;
                                columnCount++;
                            }
                            if (strinfo_beacon.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "beacon_true";
                                MOBILE_OS[intdata] = strinfo_beacon_title;
                                intdata++;
                                columnCount++;
                            }
                            if (strinfo_wifiMenu.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "wifi_true";
                                MOBILE_OS[intdata] = strinfo_wifiMenu_title;
                                intdata++;
                                columnCount++;
                            }

                            if (strinfo_nfc.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "nfc_true";
                                MOBILE_OS[intdata] = strinfo_nfc_title;
                                intdata++;
                                columnCount++;
                            }

                            if (strinfo_qr.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "qrcode_true";
                                MOBILE_OS[intdata] = strinfo_qrcode_title;
                                intdata++;
                                columnCount++;
                            }
                            // The homepage entry depends on a non-empty title, not on a flag.
                            if (!strinfo_library_title.equals("")) {
                                MOBILE_OS_Boolean[intdata] = "homepage_true";
                                MOBILE_OS[intdata] = strinfo_library_title;
                                intdata++;
                                columnCount++;
                            }
                            // The schedule badge is the count as text, "0" when there is none.
                            if (strinfo_Schedule.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "schedule_true";
                                MOBILE_OS[intdata] = strinfo_schedule_title;

                                // 스케쥴 뱃지
                                MOBILE_OS_BADGE[intdata] = Integer
                                        .toString(strinfo_Schedule_badge);

                                intdata++;
                                columnCount++;
                            }
                            if (strinfo_timetable.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "timetable_true";
                                MOBILE_OS[intdata] = strinfo_timetable_title;
                                intdata++;
                                columnCount++;
                            }

                            if (strinfo_id_card.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "idcard_true";
                                MOBILE_OS[intdata] = strinfo_id_card_title;
                                intdata++;
                                columnCount++;
                            }
                            // 모듈화 관련 end

                            MOBILE_OS[intdata] = strinfo_myclicker_title;
                            // My clicker, and messages below, are always added.
                            MOBILE_OS_Boolean[intdata] = "myclicker_true";
                            intdata++;
                            columnCount++;

                            if (strinfo_app_signin.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "app_singin_true";
                                MOBILE_OS[intdata] = strinfo_app_signin_title;
                                intdata++;
                                columnCount++;
                            }

                            MOBILE_OS[intdata] = strinfo_push_title;
                            MOBILE_OS_Boolean[intdata] = "push_true";
                            intdata++;
                            columnCount++;

                            if (strinfo_faq.equals("true")) {
                                MOBILE_OS_Boolean[intdata] = "faq_true";
                                MOBILE_OS[intdata] = strinfo_faq_title;
                                intdata++;
                                columnCount++;
                            }

                            // ext user check
                            if (!LC.isNullOrWhiteSpace(LC.GetUserRead(
                                    Main.this, "userlevel"))) {
                                // Users whose level appears in the external code string also get a
                                // password edit entry and a QR entry.
                                if (((LibtechGlobal) getApplication()).GLOBAL_EXTERNAL_USER_CODE
                                        .contains(LC.GetUserRead(Main.this,
                                                "userlevel"))) {
                                    MOBILE_OS_Boolean[intdata] = "pw_edit_true";
                                    MOBILE_OS[intdata] = "비밀번호 수정";
                                    intdata++;
                                    columnCount++;

                                    MOBILE_OS_Boolean[intdata] = "exuser_qrcode_true";
                                    MOBILE_OS[intdata] = "QR코드";
                                    intdata++;
                                    columnCount++;
                                }
                            }

                            // Width fills the parent and height wraps the content, so the first
                            // layout measures one row before the grid is resized.
                            final GridView gridview = (GridView) findViewById(R.id.bestIcon);
                            LinearLayout.LayoutParams parma = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            gridview.setLayoutParams(parma);

                            // columnNum is set before the adapter so the layout listener reads the
                            // new count; "enterRow" is reset to "empty", and resizeGridView sets
                            // it again when there are more than four entries.
                            if (MOBILE_OS[0] != null) {
                                columnNum = columnCount; // for grid view setting
                                prefs.putSharedPreference(Main.this, "enterRow",
                                        "empty");
                                gridview.setAdapter(new ImageAdapter(Main.this,
                                        MOBILE_OS_Boolean, MOBILE_OS,
                                        MOBILE_OS_BADGE));
                            }

                            // 스크롤 이동 이벤트는 소비
                            gridview.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v,
                                                       MotionEvent event) {
                                    // Move events are consumed so the grid does not scroll; taps
                                    // still reach the item click listener.
                                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                                        return true;

                                    return false;
                                }
                            });

                            // grid view resize
                            ViewTreeObserver vto = gridview
                                    .getViewTreeObserver();
                            // Runs once after the next layout; both the flag and removing the
                            // listener stop it from running again. It passes four per row and the
                            // key in slot 4, the fifth entry.
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                boolean gridViewResized = false;

                                @Override
                                public void onGlobalLayout() {
                                    if (!gridViewResized) {
                                        gridViewResized = true;
                                        gridview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        // Example: 14 entries make the grid four rows tall and
                                        // store slot 4's key under "enterRow".
                                        resizeGridView(gridview, columnNum, 4,
                                                MOBILE_OS_Boolean[4]);
                                    }
                                }
                            });

                            // Clicks are dispatched on the entry key, not on the position, so the
                            // order of entries can change without breaking the actions.
                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parentView, View v,
                                        int position, long id) {
                                    // Each item's hidden title view holds the key compared below,
                                    // matching the keys written into MOBILE_OS_Boolean.
                                    TextView checkMenu = (TextView) v
                                            .findViewById(R.id.grid_item_title_gone);

                                    if (checkMenu.getText().toString()
                                            .equals("seat_true")) {
                                        Intent intent = new Intent(Main.this,
                                                ClickerRooms.class);

                                        intent.putExtra("title",
                                                strinfo_seat_title);
                                        intent.putExtra("searchpoint",
                                                LC.ReadingRoomType);
                                        intent.putExtra("gateconfirm",
                                                gateconfirm_status);
                                        intent.putExtra("beaconYN",
                                                strinfo_beacon);
                                        startActivity(intent);
                                    } else if (checkMenu.getText().toString()
                                            .equals("media_true")) {
                                        Intent intent = new Intent(Main.this,
                                                ClickerWebView.class);

                                        intent.putExtra("searchpoint",
                                                LC.MediaRoomType);
                                        intent.putExtra("customtitle",
                                                strinfo_media_title);
                                        startActivity(intent);
                                    } else if (checkMenu.getText().toString()
                                            .equals("locker_true")) {
                                        Intent intent = new Intent(Main.this,
                                                ClickerWebView.class);

                                        intent.putExtra("searchpoint",
                                                LC.LockerRoomType);
                                        intent.putExtra("customtitle",
                                                strinfo_locker_title);
                                        startActivity(intent);
                                    } else if (checkMenu.getText().toString()
                                            .equals("study_true")) {
                                        Intent intent = new Intent(Main.this,
                                                ClickerWebView.class);

                                        intent.putExtra("searchpoint",
                                                LC.StudyRoomType);
                                        intent.putExtra("customtitle",
                                                strinfo_study_title);
                                        startActivity(intent);
                                    } else if (checkMenu.getText().toString()
                                            .equals("carrel_true")) {
                                        if (IsLogin()) {
                                            Intent intent = new Intent(
                                                    Main.this,
                                                    ClickerWebView.class);

                                            intent.putExtra("searchpoint",
                                                    LC.CarrelType);
                                            intent.putExtra("customtitle",
                                                    strinfo_carrel_title);
                                            startActivity(intent);
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("homepage_true")) {
                                        // Opens the library homepage URL from the response in an
                                        // external viewer.
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(strinfo_libraryintrourl)));
                                    } else if (checkMenu.getText().toString()
                                            .equals("idcard_true")) {
                                        if (IsLogin()) {
                                            IdCardProcess();
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("push_true")) {
                                        if (IsLogin()) {
                                            Intent intent = new Intent(
                                                    Main.this, MyPushList.class);
                                            startActivity(intent);
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("pw_edit_true")) {
                                        if (IsLogin()) {
                                            LibraryLinkConn("비밀번호 수정",
                                                    "/MyLibrary/MyInformation");
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("myclicker_true")) {
                                        if (IsLogin()) {
                                            Intent intent = new Intent(
                                                    Main.this,
                                                    ClickerWebView.class);

                                            intent.putExtra("searchpoint",
                                                    LC.MyClickerType);
                                            intent.putExtra("customtitle",
                                                    strinfo_myclicker_title);
                                            startActivity(intent);
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("schedule_true")) {
                                        Intent intent = new Intent(Main.this,
                                                ClickerWebView.class);
                                        intent.putExtra("searchpoint",
                                                LC.ScheduleType);
                                        intent.putExtra("customtitle",
                                                strinfo_schedule_title);
                                        startActivity(intent);
                                    } else if (checkMenu.getText().toString()
                                            .equals("qrcode_true")) {
                                        // From API 23 the camera permission is asked first; older
                                        // versions open the reader at once.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            permissionCheck(Manifest.permission.CAMERA);
                                        } else {
                                            Intent qrReadIntent = new Intent(
                                                    Main.this,
                                                    ClickerQrRead.class);
                                            startActivity(qrReadIntent);
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("exuser_qrcode_true")) {
                                        Intent intent = new Intent(Main.this,
                                                ImageZoom.class);
                                        // The user id is URL-encoded into a QR chart image
                                        // request, and the zoom screen receives it as the image
                                        // address.
                                        String barcodeID = "https://chart.googleapis.com/chart?cht=qr&chs=300x300&chl="
                                                + URLEncoder.encode(LC.GetUserRead(
                                                Main.this, "userid"))
                                                + "&choe=UTF-8";

                                        intent.putExtra("barcodeID", barcodeID);
                                        intent.putExtra("idcardTYPE", "type1");

                                        startActivity(intent);
                                    } else if (checkMenu.getText().toString()
                                            .equals("faq_true")) {
                                        Intent intent = new Intent(Main.this,
                                                ClickerWebView.class);
                                        intent.putExtra("searchpoint",
                                                LC.FAQType);
                                        intent.putExtra("customtitle",
                                                strinfo_faq_title);
                                        startActivity(intent);
                                    } else if (checkMenu.getText().toString()
                                            .equals("timetable_true")) {
                                        if (IsLogin()) {
                                            Intent intent = new Intent(
                                                    Main.this,
                                                    ClickerWebView.class);
                                            intent.putExtra("searchpoint",
                                                    LC.TimeTableType);
                                            intent.putExtra("customtitle",
                                                    strinfo_timetable_title);
                                            startActivity(intent);
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("beacon_true")) {
                                        if (IsLogin()) {
                                            // Sets the beacon menu type so BeaconProcess opens the
                                            // beacon check screen.
                                            btWorkType = LC.GoBeaconType;
                                            BluetoothPermissionCheck();
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("wifi_true")) {
                                        if (IsLogin()) {
                                            // LC.DoWifiConfirmMenu returns the text to show;
                                            // confirming reloads the personal information so the
                                            // seat card shows the result.
                                            String wifiText = LC
                                                    .DoWifiConfirmMenu(
                                                            Main.this,
                                                            strClickerSeatID);
                                            ShowAlert = new AppDialog.Builder(
                                                    Main.this)
                                                    .setTitle(wifiText)
                                                    .setPositiveButton(
                                                            "확인",
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    ShowAlert
                                                                            .cancel();
                                                                    ReadMyInformation();
                                                                }
                                                            }).create();
                                            ShowAlert.show();
                                        }
                                    } else if (checkMenu.getText().toString()
                                            .equals("app_singin_true")) {
                                        if (IsLogin()) {
                                            Intent intent = new Intent(
                                                    Main.this,
                                                    AppRequestCancleManage.class);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });

                            // Tells handler to hide the progress bar, then clears msg so finally
                            // shows no toast.
                            handler.sendEmptyMessage(0);
                            msg = "";
                        }
                    } else {
                        // A response without a status key clears msg, so no toast is shown.
                        msg = "";
                    }
                }
            } catch (JSONException e) {
                // Any parse error, including a required key being absent, ends here with its own
                // message.
                msg = "기관 정보를 불러오는 중에 문제가 발생했습니다. 다시 실행해보시기 바랍니다.";
            } finally {
                if (!LC.isNullOrWhiteSpace(msg)) {
                    LC.clickerLongToast(Main.this, msg);
                }
            }
        }
    }

    /**
     * Checks whether this device is registered for the logged-in account and offers registration
     * when it is not.
     */
    private class UserClickerUidCheck_AsyncTask extends
            AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONmethod jsonmethod = new JSONmethod();
                jsonobject = jsonmethod.downloadUrl(params[0], Main.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result != null) {
                    String libtechAccountSuccess = result.get(
                            "libtechAccountSuccess").toString();
                    String libtechAccountPhoneUid = result.get(
                            "libtechAccountPhoneUid").toString();

                    // Success "1" with an empty phone id means no device is registered, and the
                    // user is offered registration. In both branches AppSingInCheck becomes true,
                    // so onCreate skips the check for the rest of the process.
                    if (libtechAccountSuccess.equals("1")
                            && libtechAccountPhoneUid.equals("")) {
                        ((LibtechGlobal) getApplication()).AppSingInCheck = true;

                        ShowAlert = new AppDialog.Builder(Main.this)
                                .setTitle("App 사용등록을 하시겠습니까?")
                                .setPositiveButton(
                                        "확인",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Registration sends the encrypted and encoded
                                                // credentials, the encrypted USIM value and
                                                // "android"; the success toast appears only when
                                                // IDcardRequest returns true.
                                                String userID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID));
                                                String userPW = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW));
                                                String Usim = LC.GetSpongeEncryptString(LC.GetUsimRead(Main.this));
                                                RequestIDcard requestUsimUID = new RequestIDcard();
                                                if (requestUsimUID.IDcardRequest(
                                                        Main.this, userID,
                                                        userPW, Usim, "android")) {
                                                    LC.clickerToast(Main.this,
                                                            "App 사용등록이 성공적으로 되었습니다.");
                                                }
                                            }
                                        })
                                .setNegativeButton(
                                        "취소",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface arg0,
                                                    int arg1) {
                                                ShowAlert.cancel();
                                            }
                                        }).create();
                        ShowAlert.show();
                    } else {
                        ((LibtechGlobal) getApplication()).AppSingInCheck = true;
                    }
                }
            } catch (JSONException e) {
                // A missing key is logged here and AppSingInCheck stays as it was, so the next
                // onCreate checks again.
                Log.e("e", e.toString());
            }
        }
    }
}
