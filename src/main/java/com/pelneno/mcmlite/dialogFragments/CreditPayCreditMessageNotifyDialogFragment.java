/*
 * passModelValue() must be called before the dialog is shown. It puts the texts and fromTag into
 * the arguments, which onCreateView() reads, and keeps the row's ViewHolder in a field. The dialog
 * can't be cancelled by back or an outside touch, so one of its two buttons closes it. Each button
 * dismisses first and then calls callBack if one is set.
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

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.R;

/**
 * The notice shown before paying a credit-pay-credit merchant. OK hands the fromTag and the
 * tapped row's ViewHolder to callBack; cancel hands back the fromTag only.
 */
public class CreditPayCreditMessageNotifyDialogFragment extends DialogFragment {

    public static String TAG = "CreditPayCreditMessageNotifyDialogFragment";
    /**
     * Public and read at click time, so the caller may set it after creating the dialog.
     */
    public OnErrorOkClickListener callBack;
    private RecyclerView.ViewHolder holder;

    /**
     * The strings go into the arguments Bundle, which the fragment framework keeps. A ViewHolder
     * can't go in a Bundle, so it is kept in a plain field.
     */
    public void passModelValue(Activity activity, String message, String title, String subText, String positiveText, String negativeText, String fromTag, RecyclerView.ViewHolder holder) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        args.putString("subText", subText);
        args.putString("positiveText", positiveText);
        args.putString("negativeText", negativeText);
        args.putString("fromTag", fromTag);
        setArguments(args);
        this.holder = holder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside taps can't close it, so closing goes through the buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_credit_pay_credit_notify, container, false);
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tv_message)).setText(args.getString("message"));
        // The title and sub text are set and made visible only when not empty; otherwise they keep
        // whatever visibility the layout gives them.
        ErrorMsgDialogFragmentCustomizedTwoButtons.showIfNotEmpty((TextView) view.findViewById(R.id.tv_title), args.getString("title"));
        ErrorMsgDialogFragmentCustomizedTwoButtons.showIfNotEmpty((TextView) view.findViewById(R.id.tv_sub_text), args.getString("subText"));
        Button btn_positive = view.findViewById(R.id.btn_positive);
        btn_positive.setText(args.getString("positiveText"));
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even when no callback follows.
                dismiss();
                // holder is lost when the dialog is recreated, and so is callBack.
                if (callBack != null && holder != null)
                    callBack.onPositiveClick(args.getString("fromTag"), holder);
            }
        });
        Button btn_negative = view.findViewById(R.id.btn_negative);
        btn_negative.setText(args.getString("negativeText"));
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel needs only callBack, not the holder, so it still reports when the holder
                // is gone.
                if (callBack != null)
                    callBack.onNegativeClick(args.getString("fromTag"));
            }
        });
        return view;
    }

    public interface OnErrorOkClickListener {
        void onPositiveClick(String fromTag, RecyclerView.ViewHolder holder);

        void onNegativeClick(String fromTag);
    }
}
