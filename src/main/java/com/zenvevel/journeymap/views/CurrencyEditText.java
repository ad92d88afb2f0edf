package com.zenvevel.journeymap.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a money amount. The digits typed are shown as an amount: the currency symbol in
 * front, followed by a space with spacing, digit groups split by "," (or by "." where the decimal
 * separator is ",") with delimiter, and the last two digits as decimals with decimals. With
 * decimals, typing 1, 2, 3, 4 shows "$12.34". No digits leave the field empty.
 */
public class CurrencyEditText extends AppCompatEditText {
    String currency = "";
    String separator = ".";
    boolean spacing;
    boolean delimiter;
    boolean decimals;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the formatted text calls this again, and then nothing changes.
                String amount = format(s.toString());
                if (!amount.equals(s.toString())) {
                    setText(amount);
                    setSelection(amount.length());
                }
            }
        });
    }

    String format(String text) {
        String digits = text.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        if (digits.isEmpty()) {
            return "";
        }
        String fraction = "";
        if (decimals) {
            while (digits.length() < 3) {
                digits = "0" + digits;
            }
            fraction = separator + digits.substring(digits.length() - 2);
            digits = digits.substring(0, digits.length() - 2);
        }
        if (delimiter) {
            String group = separator.equals(",") ? "." : ",";
            for (int i = digits.length() - 3; i > 0; i -= 3) {
                digits = digits.substring(0, i) + group + digits.substring(i);
            }
        }
        return currency + (spacing ? " " : "") + digits + fraction;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSpacing(boolean spacing) {
        this.spacing = spacing;
    }

    public void setDelimiter(boolean delimiter) {
        this.delimiter = delimiter;
    }

    public void setDecimals(boolean decimals) {
        this.decimals = decimals;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
