/*
 * Shows the push-service dialog chosen by a type string and applies the user's choice. Each button
 * registers or unregisters through MyFirebaseInstanceIDService, records the choice in shared
 * preferences under push, and returns to the main screen. "new" offers cancel or confirm, while
 * "add" and "cancle" only confirm. "hide" unregisters silently, and any other type does nothing.
 */
package kr.ac.ralrator.lib;

import android.app.Activity;
import android.content.DialogInterface;

public class PushMsgCheck {

	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	
	// 푸쉬 서비스 선택
	public void PushCheck(final Activity activity, String type){

		AppDialog.Builder builder = new AppDialog.Builder(activity);
		
		if(type.equals("new")){
			builder.SetCenterText(true)
			.setTitle("PUSH 서비스를 등록하시겠습니까?")
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Declining unregisters and saves push as false without touching msgDialog.
					PushService(false);
					share.putSharedPreference(activity, "push", "false");
					LC.GoMain(activity);
				}
			})
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					PushService(true);
					share.putSharedPreference(activity, "push", "true");
					share.putSharedPreference(activity, "msgDialog", "hiddenNo");
					LC.GoMain(activity);
				}
			});
			AppDialog dlg = builder.create();
			dlg.show();
		}
		else if(type.equals("add")){
			builder.SetCenterText(true)
			.setTitle("PUSH 서비스가 설정되었습니다.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					PushService(true);
					share.putSharedPreference(activity, "push", "true");
					share.putSharedPreference(activity, "msgDialog", "hiddenNo");
					LC.GoMain(activity);
				}
			});
			AppDialog dlg = builder.create();
			dlg.show();
		}
		else if(type.equals("cancle")){
			builder.SetCenterText(true)
			.setTitle("PUSH 서비스가 해제되었습니다.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					PushService(false);
					share.putSharedPreference(activity, "push", "false");
					// Cancelling resets the hidden preference to no instead of writing msgDialog.
					share.putSharedPreference(activity, "hidden", "no");
					LC.GoMain(activity);
				}
			});
			AppDialog dlg = builder.create();
			dlg.show();
		}
		else if(type.equals("hide")){
			// No dialog is shown and no preference changes. Only the server registration is
			// removed.
			PushService(false);
		}
	}
	
	// true : 등록, false : 취소
	public void PushService(Boolean strreg){
		MyFirebaseInstanceIDService myservice = new MyFirebaseInstanceIDService();
		// The Boolean is unboxed here, so a null argument throws NullPointerException.
		if(strreg == true){
			myservice.sendRegistrationToServer();
		}else{
			myservice.sendUnRegistrationToServer("");
		}
	}
}
