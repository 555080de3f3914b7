package com.hbb20;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Stand-in for the hbb20 CountryCodePicker view (not served): shows the calling code of the
 * network's country, else of the device locale's.
 */
public class CountryCodePicker extends AppCompatTextView {
    private final int countryCode;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = tm == null ? "" : tm.getNetworkCountryIso().toUpperCase(Locale.ROOT);
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        if (code == 0) {
            code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry());
        }
        countryCode = code;
        // Shows the code as fixed text; the library's view opens a country list on tap to choose
        // another.
        setText(getSelectedCountryCodeWithPlus());
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + countryCode;
    }
}
