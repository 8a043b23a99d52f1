/*
 * Follows the same flow as the one-button dialog: passModelValue() fills the arguments that
 * onCreateView() reads, so it has to run before show(). Cancelling is off, so only the two buttons
 * close it. Each button dismisses first and then passes the fromTag to the matching callback
 * method. The fromTag lets one listener serve several dialogs and tell their answers apart.
 */
package com.pelneno.mcmlite.dialogFragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.mcmlite.R;

/**
 * A message with a positive and a negative button, and a title and sub text shown only when
 * not empty. Either button closes the dialog and hands the fromTag to callBack.
 */
public class ErrorMsgDialogFragmentCustomizedTwoButtons extends DialogFragment {

    public static String TAG = "ErrorMsgDialogFragmentCustomizedTwoButtons";
    public OnErrorOkClickListener callBack;

    /**
     * All six strings go in the arguments Bundle, so they survive when the dialog is recreated.
     */
    public void passModelValue(Activity activity, String message, String title, String subText, String positiveText, String negativeText, String fromTag) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        args.putString("subText", subText);
        args.putString("positiveText", positiveText);
        args.putString("negativeText", negativeText);
        args.putString("fromTag", fromTag);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_two_buttons, container, false);
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tv_message)).setText(args.getString("message"));
        // A null or empty title or sub text leaves its view untouched.
        showIfNotEmpty((TextView) view.findViewById(R.id.tv_title), args.getString("title"));
        showIfNotEmpty((TextView) view.findViewById(R.id.tv_sub_text), args.getString("subText"));
        Button btn_positive = view.findViewById(R.id.btn_positive);
        btn_positive.setText(args.getString("positiveText"));
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null)
                    callBack.onPositiveClick(args.getString("fromTag"));
            }
        });
        Button btn_negative = view.findViewById(R.id.btn_negative);
        btn_negative.setText(args.getString("negativeText"));
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null)
                    callBack.onNegativeClick(args.getString("fromTag"));
            }
        });
        return view;
    }

    /**
     * Package-private so the credit-pay-credit dialog can reuse it. It only ever makes the view
     * visible and never hides it, so for empty text the layout's own visibility holds.
     */
    static void showIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons pass the same fromTag; which method is called is what tells them apart.
     */
    public interface OnErrorOkClickListener {
        void onPositiveClick(String fromTag);

        void onNegativeClick(String fromTag);
    }
}
