/*
 * A reusable popup with a title line and up to two buttons. Builder collects the title, centering
 * flag and each button's text and listener. create() then inflates R.layout.app_dialog into a new
 * AppDialog and fills it from those values. Each button runs its own listener and then dismisses
 * the dialog, so callers never close it themselves.
 */
package kr.ac.ralrator.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

// 앱 공통 팝업 (제목 + 확인/취소 버튼). 버튼을 누르면 리스너 실행 후 닫힙니다.
public class AppDialog extends Dialog {

    public AppDialog(Context context) {
        super(context);
    }

    /**
     * Holds settings until create(). Every setter returns the same Builder, so calls can be
     * chained. A button whose text is never set keeps null text and is hidden.
     */
    public static class Builder {

        private final Context context;
        /**
         * Starts as "" so create() can set the title view without a null check when setTitle is
         * never called.
         */
        private String title = "";
        private boolean centerText = false;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only touches the title's gravity; the buttons are not affected.
         */
        public Builder SetCenterText(boolean center) {
            this.centerText = center;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Resolves the string resource through the Builder's context and then delegates to the
         * String overload.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call without showing it; the caller decides when to show it.
         */
        public AppDialog create() {
            final AppDialog dialog = new AppDialog(context);
            // Window features must be requested before content is set, so this has to run before
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.app_dialog);

            TextView titleView = (TextView) dialog.findViewById(R.id.dialogTitle);
            titleView.setText(title);
            if (centerText) {
                titleView.setGravity(Gravity.CENTER);
            }

            // Both buttons go through setButton, with BUTTON_POSITIVE or BUTTON_NEGATIVE passed on
            // as the "which" argument the listener receives.
            setButton(dialog, (Button) dialog.findViewById(R.id.dialogPositive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) dialog.findViewById(R.id.dialogNegative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setButton(final AppDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button with GONE, so it takes no space in the layout. An empty
            // string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed, and the click then only dismisses. The listener
                    // runs before dismiss, so it still sees the dialog open.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
