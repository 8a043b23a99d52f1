// A small stand-in written for this project, replacing the ATM input library
// (com.earthling.atminput), which can't be had here. Typed digits fill in from the right:
// "0.00", "0.01", "0.12", "1.23".
package com.earthling.atminput;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;

public class ATMEditText extends AppCompatEditText {
    /** Thousands separated by commas. */
    public boolean Delimiter = false;
    /** Thousands separated by a space (after the comma when Delimiter is set too). */
    public boolean Spacing = false;
    /** The last two digits are cents. */
    public boolean Decimals = true;

    public ATMEditText(Context context, AttributeSet attrs) {
        super(context, attrs, androidx.appcompat.R.attr.editTextStyle);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = format(s.toString());
                if (!formatted.equals(s.toString())) {
                    // The number key listener filters out "." and ",", so it is set aside here.
                    InputFilter[] filters = s.getFilters();
                    s.setFilters(new InputFilter[0]);
                    s.replace(0, s.length(), formatted);
                    s.setFilters(filters);
                }
                setSelection(s.length());
            }
        });
    }

    private String format(String text) {
        String digits = text.replaceAll("\\D", "");
        BigDecimal amount = new BigDecimal(digits.isEmpty() ? "0" : digits).movePointLeft(Decimals ? 2 : 0);
        String plain = amount.toPlainString();
        int point = plain.indexOf('.');
        String whole = point < 0 ? plain : plain.substring(0, point);
        String separator = (Delimiter ? "," : "") + (Spacing ? " " : "");
        StringBuilder sb = new StringBuilder(whole);
        for (int i = whole.length() - 3; i > 0 && !separator.isEmpty(); i -= 3) {
            sb.insert(i, separator);
        }
        return sb + (point < 0 ? "" : plain.substring(point));
    }
}
