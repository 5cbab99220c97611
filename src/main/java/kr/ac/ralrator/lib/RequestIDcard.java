/*
 * Registers this phone for an account and cancels that registration through the library server.
 * IDcardRequest fills a URL template from the application object, downloads the JSON reply on the
 * calling thread and returns whether the server answered "ok". StopIDcard fetches a URL that the
 * caller supplies on an AsyncTask and handles the reply on the UI thread. Both methods first store
 * the given activity in callActivity, so the task and the later toast, dialog and intents use the
 * activity from the most recent call.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestIDcard {

    LCCommon LC = new LCCommon();
    SharedPreference prefs = new SharedPreference();
    public Activity callActivity;

    public Boolean IDcardRequest(Activity act, String id, String password, String version, String uid_secure) {
        callActivity = act;
        Boolean resultCheck = false;
        String requestUrl = ((LibtechGlobal) act.getApplication()).GLOBAL_LIBRARY_URL +
                ((LibtechGlobal) act.getApplication()).GLOBAL_IDCARD_REQUEST.
                        replace("%@1",encodeParam(id)).replace("%@2",encodeParam(password)).
                        replace("%@3",version).replace("%@4", LC.GetSpongeEncryptString(uid_secure));

        try {
            JSONObject json = new JSONmethod().downloadUrl(requestUrl, callActivity);
            if (json != null) {
                String success = json.getString("libtechAccountLogon");
                // Only the uid is passed on to LC.ClickerUserUidSave, but all three getString
                // calls must succeed first.
                if(success.equals("ok")==true){
                    String uid = json.getString("libtechAccountPhoneUid");
                    String account_secure = json.getString("libtechAccountPhoneValid");
                    String message = json.getString("libtechAccountErrorMessage");
                    LC.ClickerUserUidSave(callActivity, uid);
                    resultCheck=true;
                }else{
                    //실패시
                    if(!json.get("libtechAccountErrorMessage").toString().equals("null")){
                        String message = "이미 다른 스마트폰이 등록 되어 있습니다.\n사용중지 신청 후 재등록하여 사용하여 주십시오.";
                        LC.clickerToast(callActivity,message);
                        Intent request = new Intent(callActivity, AppRequestCancleManage.class);
                        request.putExtra("request", "재등록취소");
                        callActivity.startActivity(request);
                    }
                }

            }else{
                Log.e("requestIDcard", "json == null");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return resultCheck;
    }

    /**
     * UTF-8 support is required on every Java platform, so this catch exists only for the checked
     * exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * connect must be the complete request URL. execute returns at once, so the result is only
     * seen in onPostExecute.
     */
    public void StopIDcard(Activity act, String connect) {
        callActivity = act;
        Stop_asyncTask taskStop = new Stop_asyncTask();
        taskStop.execute(connect);
    }

    private class Stop_asyncTask extends AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... url) {
            try {
                // Download errors are logged and swallowed, which leaves null, and onPostExecute
                // then does nothing.
                jsonobject = new JSONmethod().downloadUrl(url[0], callActivity);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    String account_errormessage = json.getString("libtechAccountErrorMessage");


                    // A string "0" shows the server's error text in a dialog. Any other value
                    // clears the saved uid and the "UID" preference, shows a toast and calls
                    // LC.GoMain. The error message is read first, so a reply without it ends in
                    // the logged JSONException, even on success.
                    if(json.get("libtechAccountSuccess").equals("0")){
                        //실패시
                        AppDialog.Builder builder2 = new AppDialog.Builder(callActivity);
                        builder2.setTitle(account_errormessage).setPositiveButton("확인",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                });
                        builder2.create().show();
                    }else{
                        LC.ClickerUserUidSave(callActivity, "");
                        prefs.putSharedPreference(callActivity, "UID", "");
                        String message = "성공적으로 중지신청이 되었습니다.";
                        LC.clickerToast(callActivity,message);
                        LC.GoMain(callActivity);
                    }
                }
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data "+e.toString());
            }
        }
    }

}
