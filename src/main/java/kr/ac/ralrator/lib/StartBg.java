/*
 * Start screen that the app restarts into. Each time it resumes it waits one second, reports an
 * app start to the server on a separate thread, and then routes by the phone permission the
 * running Android version needs. Leaving the screen cancels the pending step, so the report and
 * the routing happen only after a full second in the foreground.
 */
package kr.ac.ralrator.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;

public class StartBg extends Activity {

    LCCommon LC = new LCCommon();
    Handler mHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        Main.actList.add(this);
        LC.actLists = Main.actList;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Allowing everything on the main thread's policy stops StrictMode from flagging disk
            // or network work done on that thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainPageRead();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending one-second runnable, so a screen left quickly neither reports nor
        // navigates.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void MainPageRead(){
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                UpdateAccessCount();

            } // run
        }, 1000); // 1초 후에 실행하게 합니다.
    }

    public void UpdateAccessCount(){
        String mobileid ="";
        // mobileid is empty, so both query values are sent empty. The reply is ignored, and errors
        // are only printed.
        final String strUrl = ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_URL + "/appstart?" + "strahscode=&" + "strmobile=" + mobileid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new JSONmethod().downloadUrl(strUrl, StartBg.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


        // On SDK levels above Q, READ_PHONE_NUMBERS is checked, and on M through Q,
        // READ_PHONE_STATE. Without the permission, FirstPermissionPopup opens and this screen
        // finishes. Below M runtime permissions do not apply, so LC.GoMain is called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    //멈춤
                    Intent subintent = new Intent(this, FirstPermissionPopup.class);
                    startActivity(subintent);
                    finish();
                } else {
                    //실행
                    LC.GoMain(this);
                }
            }else{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    //멈춤
                    Intent subintent = new Intent(this, FirstPermissionPopup.class);
                    startActivity(subintent);
                    finish();
                } else {
                    //실행
                    LC.GoMain(this);
                }
            }

        } else {
            LC.GoMain(this);
        }
    }

}
