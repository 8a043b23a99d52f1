/*
 * Three static factories feed one private constructor, each passing null for the parts it leaves
 * out. The constructor inflates the layout, fills or hides the texts, wires both buttons and shows
 * the dialog in one go. The returned object is needed only to call dismiss later. The dialog is
 * not cancelable, so only a button can close it.
 */
package com.pelneno.mcmlite.helper;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelneno.mcmlite.R;

/**
 * A dialog shown as soon as it is built. Texts left empty are hidden. A button given a listener
 * leaves dismissing to that listener; a button without one closes the dialog itself.
 */
public class AlertMessage {

    /**
     * Each AlertMessage owns exactly one Dialog, created in the constructor.
     */
    private Dialog dialog;

    private AlertMessage(Activity activity, String title, String subText, String msg, String yesText, String noText, View.OnClickListener onYes, View.OnClickListener onNo) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside the dialog do not close it; only the buttons do.
        dialog.setCancelable(false);
        // The content view must be set before the setText and setButton calls, which look up views
        // inside it.
        dialog.setContentView(R.layout.alert_message);
        setText(R.id.tv_alert_title, title);
        setText(R.id.tv_alert_sub_text, subText);
        setText(R.id.tv_alert_message, msg);
        setButton(R.id.btn_alert_yes, yesText, onYes);
        setButton(R.id.btn_alert_no, noText, onNo);
        // The dialog is shown last, after every text and listener is in place.
        dialog.show();
    }

    /**
     * noText is null here, so the second button is hidden. The given listener must call dismiss
     * itself to close the dialog.
     */
    public static AlertMessage showOneButtonAlertWithListener(Activity activity, String msg, String btnText, View.OnClickListener onClick) {
        return new AlertMessage(activity, null, null, msg, btnText, null, onClick, null);
    }

    /**
     * onNo is null, so the "no" button gets the default listener and simply closes the dialog.
     */
    public static AlertMessage showTwoButtonAlertWithYesListener(Activity activity, String title, String msg, String yesText, String noText, View.OnClickListener onYes) {
        return new AlertMessage(activity, title, null, msg, yesText, noText, onYes, null);
    }

    public static AlertMessage showTwoButtonAlertWithSubTextYesNoListener(Activity activity, String title, String subText, String msg, String yesText, String noText, View.OnClickListener onYes, View.OnClickListener onNo) {
        return new AlertMessage(activity, title, subText, msg, yesText, noText, onYes, onNo);
    }

    /**
     * Given listeners do not close the dialog themselves, so they call this to close it.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    private void setText(int id, String text) {
        TextView textView = dialog.findViewById(id);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view.
        if (TextUtils.isEmpty(text))
            textView.setVisibility(View.GONE);
        else
            textView.setText(text);
    }

    private void setButton(int id, String text, View.OnClickListener listener) {
        setText(id, text);
        // A null listener is replaced by one that only dismisses. A given listener replaces this
        // default entirely.
        dialog.findViewById(id).setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
