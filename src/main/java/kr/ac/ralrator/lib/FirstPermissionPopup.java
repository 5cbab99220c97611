/*
 * Shows a permission guide dialog, then makes sure the phone permission is granted before Main
 * starts. Tapping the dialog's OK text stores firstExe=ok, closes the dialog and calls
 * CheckPermission. CheckPermission requests READ_PHONE_NUMBERS above Android 10 (Q) and
 * READ_PHONE_STATE otherwise, or starts Main at once when the permission is already granted. The
 * permission result starts Main on grant, or shows a toast and finishes on denial.
 */
package kr.ac.ralrator.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class FirstPermissionPopup extends Activity{

    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is added to this window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Main.actList.add(this);
        LC.actLists =  Main.actList;
        View dialogView = View.inflate(this, R.layout.permission_guide, null);//퍼미션 체크 레이아웃 생성

        //인스턴스 생성
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);//다이얼로그 생성
        // The dialog is shown first and its content is then replaced with the guide layout. The
        // background colour has an alpha of zero, so only the layout is drawn.
        AlertDialog pop = alertDialog.show();//팝업창 다이얼로그 오픈
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00)); //배경색

        pop.setContentView(dialogView);//뷰 생성

        //뷰 설정
        TextView okTextview = dialogView.findViewById(R.id.okTextview);


        okTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the permission outcome is known, so it stays set even
                // when the permission is later denied.
                share.putSharedPreference(FirstPermissionPopup.this,"firstExe", "ok");
                pop.dismiss();
                CheckPermission();
            }
        });



    }

    public void CheckPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if(checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED){
                // Request code 1000 must match the check in onRequestPermissionsResult.
                requestPermissions(new String[] {Manifest.permission.READ_PHONE_NUMBERS}, 1000);
            }else{
                StartMain();
            }

        }
        else {
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 1000);
            }else{
                StartMain();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1000){
            // An empty result array, as from an interrupted request, is treated the same as a
            // denial.
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                StartMain();
            }else{
                LC.clickerToast(FirstPermissionPopup.this, "필수 권한을 허용하지 않았습니다.");
                finish();
            }
        }
    }

    private void StartMain() {
        Intent intent = new Intent(FirstPermissionPopup.this, Main.class);
        startActivity(intent);
        // Finishing here keeps the Back key from returning to this popup.
        finish();
    }


}
