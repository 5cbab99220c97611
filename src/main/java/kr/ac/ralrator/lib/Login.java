/*
 * Logs a user in against the library server. UserLogin fills a URL template held by the
 * application object with the encrypted, URL-encoded ID and password, starts an AsyncTask to fetch
 * the JSON reply, and shows a loading dialog. Back on the main thread, onPostExecute checks the
 * status code and saves the returned user ID and the typed password to the SQLite login table and
 * the local user file. It then greets the user and, when asked, opens the push-registration
 * prompt. UserLogin stores the activity and the push flag in fields so that the later callback can
 * read them.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {
	public Activity LoginActivity;
	String pushCheck = "", differentAppFlag = "";
	LCCommon LC = new LCCommon();
	PushMsgCheck pushMsg = new PushMsgCheck();
	SharedPreference share = new SharedPreference();
	
	public void UserLogin(Activity Library, String strID, String strPassword, String pushYN, String differentapp){
		LoginActivity = Library;
		pushCheck = pushYN;
		differentAppFlag = differentapp;
		// Both casts assume the activity's application is a LibtechGlobal. The query template is
		// read from g_clicker_my_information.
		String Url = ((LibtechGlobal)LoginActivity.getApplication()).GLOBAL_LIBRARY_URL;
		String ip = ((LibtechGlobal)LoginActivity.getApplicationContext()).g_clicker_my_information;
		
		String reg;
		String privacyCheck = share.getSharedPreference(LoginActivity, "loginEncrypt");
		if(privacyCheck.equals("yes")){
			reg = ip.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strID)))
					.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strPassword.replace("&","＆"))));
		}else{
			reg = ip.replace("%@1", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strID)))
					.replace("%@2", LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(strPassword.replace("&","＆"))));
		}
		// Placeholders %@1 and %@2 take the ID and the password, %@3 is always "true", and %@4 is
		// the caller's differentapp value. The filled string is then appended to the base URL.
		reg = reg.replace("%@3", "true").replace("%@4", differentapp);
		ip = Url + reg;

		UserLogin_AsyncTask task = new UserLogin_AsyncTask();
		task.strID = strID;
		task.strPassword = strPassword;
		task.execute(ip);
		// onPostExecute closes this dialog as its last step. It reaches that step on success, on a
		// rejected login, on a null reply and after a JSON parse error.
		CDialog.showLoading(LoginActivity);
	}

	private class UserLogin_AsyncTask extends AsyncTask<String, Integer, JSONObject> {	
		JSONObject jsonobject = null;
		String strID, strPassword;
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				jsonobject = new JSONmethod().downloadUrl(params[0], LoginActivity);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonobject) {
			if(jsonobject != null){
				try {
					// A status of "0" means success. If the status key is missing, getString
					// throws JSONException and the error is only logged.
					if (jsonobject.getString("l_communication_status").equals("0")) {
						String string_token = "";
						// The user name is required here. The other fields fall back to an empty
						// string when they are absent or null.
						String username = jsonobject.getString("l_clicker_user_name");
						if (!jsonobject.isNull("l_clicker_user_id")) {
							string_token = jsonobject.getString("l_clicker_user_id");
						}
						String password = strPassword;
						String usertypereal = "";
						String userlevelString = "";
						if (!jsonobject.isNull("l_clicker_user_level")) {
							usertypereal = jsonobject.getString("l_clicker_user_level");
						}
						
						if (!jsonobject.isNull("l_user_status")) {
							userlevelString = jsonobject.getString("l_user_status");
						}
						String s_kwulib_Admin = "";
						
						if (!jsonobject.isNull("g_is_clicker_admin")) {
							s_kwulib_Admin = jsonobject.getString("g_is_clicker_admin");
						}
						
						LoginDBAdapter loginDB = new LoginDBAdapter(LoginActivity);
						// The user ID returned by the server, not the typed ID, is stored as
						// l_user_id, together with the password exactly as typed.
						loginDB.InsertLoginData(string_token, password);
						loginDB.dbClose();
						
						LC.LocalFileSave(LoginActivity, string_token, password, username, "", "", "", "",
								usertypereal, userlevelString, s_kwulib_Admin);
						LC.clickerToast(LoginActivity, "["+ LC.GetUserRead(LoginActivity, "username")+"]님 로그인에 성공하였습니다.");
						
						if(pushCheck.equals("pushyes")){
							pushMsg.PushCheck(LoginActivity, "new");
						}
					} else {
						LC.clickerToast(LoginActivity, "입력하신 아이디 혹은 비밀번호가 일치하지 않습니다.");
					}
					
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data "+e.toString());
				}
			}
			
			CDialog.hideLoading();
		}
	}
}
