/*
 * Keeps one process-wide loading dialog holding a spinner. showLoading reuses it while it belongs
 * to the same context and otherwise builds a new one; hideLoading dismisses it and clears the
 * field so the next show starts fresh; isShowingDialog reports whether it is on screen.
 */
package kr.ac.ralrator.lib;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.widget.ProgressBar;

public class CDialog {
        /**
         * Static, so every screen shares this one instance and any caller's hideLoading closes it.
         */
        private static Dialog m_loadingDialog = null;

        /**
         * 로딩이미지 팝업을 보여줌.
         *
         * @param context 팝업을 띄울 Context
         */
        public static void showLoading(Context context) {
            //프로그레스 다이얼로그가 없거나 다른 화면(이미 닫혔을 수 있음)의 것이면 새로 만듦
            if (m_loadingDialog == null
                    || ((ContextWrapper) m_loadingDialog.getContext()).getBaseContext() != context) {
                m_loadingDialog = new Dialog(context, R.style.TransDialog);
                ProgressBar pb = new ProgressBar(context);
                ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
                m_loadingDialog.addContentView(pb, params);
                // Being cancelable, the back key dismisses it without clearing the field, after
                // which isShowingDialog returns false.
                m_loadingDialog.setCancelable(true);
            }
            m_loadingDialog.show();
        }

        /**
         * 로딩 이미지 팝업을 없앰.
         */
        public static void hideLoading() {
            if(m_loadingDialog !=null){
                m_loadingDialog.dismiss();
                // Cleared after dismissing so the next showLoading builds a new dialog.
                m_loadingDialog = null;
                Log.i("tag", "다이얼로그 != null");
            }else{
                Log.i("tag", "다이얼로그 == null");
            }
        }

        /**
         * 로딩 이미지가 실행중인지 아닌지 체크
         *
         * @return 실행중이면 true
         */
        public static Boolean isShowingDialog() {
            // False both when no dialog exists and when one exists but is not on screen.
            Boolean isShowed = false;
            if (m_loadingDialog != null) {
                if (m_loadingDialog.isShowing() == true) {
                    isShowed = true;
                }
            }
            return isShowed;
        }
    }
