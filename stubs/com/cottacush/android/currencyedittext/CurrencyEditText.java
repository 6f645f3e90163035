// Stand-in for com.cottacush:CurrencyEditText, which no registry reachable here serves: a small
// working money field that shows what is typed as the symbol and the locale's grouped number.
package com.cottacush.android.currencyedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyEditText extends AppCompatEditText {
    private String currencySymbol = "";
    private Locale locale = Locale.getDefault();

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
                String digits = s.toString().replaceAll("[^0-9]", "");
                String shown = digits.isEmpty() ? "" : currencySymbol + " " + NumberFormat.getNumberInstance(locale).format(Long.parseLong(digits));
                if (!shown.equals(s.toString())) {
                    removeTextChangedListener(this);
                    setText(shown);
                    setSelection(shown.length());
                    addTextChangedListener(this);
                }
            }
        });
    }

    public void setCurrencySymbol(String symbol, boolean useCurrencySymbolAsHint) {
        currencySymbol = symbol;
        if (useCurrencySymbolAsHint) {
            setHint(symbol);
        }
    }

    /** An empty tag keeps the device's locale. */
    public void setLocale(String languageTag) {
        locale = languageTag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(languageTag);
    }

    /** The typed amount as a number, 0 when the field is empty. */
    public double getNumericValue() {
        String digits = getText().toString().replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Double.parseDouble(digits);
    }
}
