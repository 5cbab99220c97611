/*
 * Shows whether this phone is registered for the account and lets the user register it or request
 * a stop. onCreate loads the saved credentials, falling back to the user file when the login DB
 * holds blanks. It then fetches the status from the server in the background. The register and
 * stop buttons pass those credentials, encrypted, to RequestIDcard. The status is re-read only
 * after a successful registration.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

// App 등록관리: 이 폰의 등록 여부를 보여주고, 등록 / 사용중지 신청을 합니다.
public class AppRequestCancleManage extends Activity implements View.OnClickListener {

    LCCommon LC = new LCCommon();
    /**
     * Plain credentials. Each request encrypts them again through AccountUrl or the register
     * handler.
     */
    String clickerUserID = "", clickerUserPW = "";
    TextView statusTxt;
    Button registerBtn, stopBtn;
    /**
     * When true, the warning set in onCreate stays on screen unless the server reports this phone
     * as registered.
     */
    boolean otherPhoneRegistered; // RequestIDcard 가 "재등록취소" 로 열었을 때

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        Main.actList.add(this);
        LC.actLists = Main.actList;

        LoginDBAdapter loginDB = new LoginDBAdapter(this);
        clickerUserID = loginDB.SelectLoginData("l_user_id");
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");
        // The login DB may hold blanks after a login that skipped it, so the user file's copies
        // are used instead.
        if (LC.isNullOrWhiteSpace(clickerUserID)) {
            clickerUserID = LC.GetUserRead(this, "userid");
        }
        if (LC.isNullOrWhiteSpace(clickerUserPW)) {
            clickerUserPW = LC.GetUserRead(this, "userpassword");
        }

        statusTxt = (TextView) findViewById(R.id.appStatusTxt);
        registerBtn = (Button) findViewById(R.id.appRegisterBtn);
        stopBtn = (Button) findViewById(R.id.appStopBtn);
        registerBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        ((Button) findViewById(R.id.homeBtn)).setOnClickListener(this);

        // Must be set before ReadAppStatus runs, because the async result reads it to decide
        // whether to overwrite the status text.
        otherPhoneRegistered = "재등록취소".equals(getIntent().getStringExtra("request"));
        if (otherPhoneRegistered) {
            statusTxt.setText("이미 다른 스마트폰이 등록 되어 있습니다.\n사용중지 신청 후 재등록하여 사용하여 주십시오.");
        }
        ReadAppStatus();
    }

    // %@1 ~ %@4 : 아이디, 비밀번호, 폰 고유번호, 단말기 정보
    private String AccountUrl(String page) {
        // The page string is a template. Each %@n placeholder is swapped for an encrypted value.
        // Id and password also pass through TxtEncodeer, but the phone id and device name do not.
        String url = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL + page;
        url = url.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
        url = url.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
        url = url.replace("%@3", LC.GetSpongeEncryptString(LC.GetUsimRead(this)));
        return url.replace("%@4", LC.GetSpongeEncryptString("android"));
    }

    private void ReadAppStatus() {
        // Runs off the main thread; the screen is updated in onPostExecute.
        new ReadAppStatus_AsyncTask().execute(AccountUrl(((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appRegisterBtn:
                String userID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID));
                String userPW = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW));
                String Usim = LC.GetSpongeEncryptString(LC.GetUsimRead(this));
                // IDcardRequest returns its outcome directly. Only on true is the success toast
                // shown and the status re-read, which then disables the register button.
                if (new RequestIDcard().IDcardRequest(this, userID, userPW, Usim, "android")) {
                    LC.clickerToast(this, "App 사용등록이 성공적으로 되었습니다.");
                    ReadAppStatus();
                }
                break;
            case R.id.appStopBtn:
                // Stopping builds its URL from the same credentials, and the status text is not
                // refreshed afterwards.
                new RequestIDcard().StopIDcard(this, AccountUrl(((LibtechGlobal) getApplication()).GLOBAL_IDCARD_STOP));
                break;
            case R.id.homeBtn:
                finish();
                break;
        }
    }

    private class ReadAppStatus_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // A null result from downloadUrl reaches onPostExecute, which treats it as a failed
            // request.
            return new JSONmethod().downloadUrl(params[0], AppRequestCancleManage.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The screen is left unchanged, with only a retry toast.
            if (result == null) {
                LC.clickerToast(AppRequestCancleManage.this, getString(R.string.tryAgain));
                return;
            }
            try {
                // Registered needs both a success flag of exactly "1" and a non-empty phone uid.
                // For example, success "1" with uid "" counts as not registered and leaves the
                // register button enabled.
                boolean registered = result.get("libtechAccountSuccess").toString().equals("1")
                        && !result.get("libtechAccountPhoneUid").toString().equals("");
                if (registered) {
                    statusTxt.setText("이 스마트폰이 App 사용 등록되어 있습니다.");
                } else if (!otherPhoneRegistered) {
                    statusTxt.setText("이 스마트폰은 App 사용 등록되어 있지 않습니다.");
                }
                registerBtn.setEnabled(!registered);
            } catch (JSONException e) {
                // A missing key throws here, so the status text and the button stay as they were.
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
    }
}
