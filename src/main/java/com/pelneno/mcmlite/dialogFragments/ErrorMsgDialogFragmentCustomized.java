/*
 * passModelValue() stores the message, button label and fromTag in the arguments, and
 * onCreateView() reads them back, so it must be called before the dialog is shown. Cancelling is
 * turned off, which leaves the single button as the only way to close it.
 */
package com.pelneno.mcmlite.dialogFragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.mcmlite.R;

/**
 * A message with one button. The button closes the dialog and hands the fromTag given to
 * passModelValue to callBack, read at click time so it may be set after show().
 */
public class ErrorMsgDialogFragmentCustomized extends DialogFragment {

    public static String TAG = "ErrorMsgDialogFragmentCustomized";
    public OnCustomizedErrorDialogOkClickListener callBack;

    public void passModelValue(Activity activity, String message, String buttonText, String fromTag) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("buttonText", buttonText);
        args.putString("fromTag", fromTag);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // With cancelling off, back presses and outside taps don't close it, so closing goes
        // through the button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_error_msg, container, false);
        // The framework keeps the arguments, so the texts come back when the dialog is recreated.
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tv_message)).setText(args.getString("message"));
        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setText(args.getString("buttonText"));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the listener finds the dialog already
                // closing.
                dismiss();
                if (callBack != null)
                    callBack.onCustomizedErrorDialogOkClick(args.getString("fromTag"));
            }
        });
        return view;
    }

    public interface OnCustomizedErrorDialogOkClickListener {
        void onCustomizedErrorDialogOkClick(String fromTag);
    }
}
