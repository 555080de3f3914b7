/*
 * Fills a TextView from a ViewElement in two steps. First it picks how the element's data becomes
 * text, then it sets a typeface from the element's language, independently of the first choice.
 */
package com.belteza.unicodeviewer.d;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.belteza.localemanager.locale.Language;
import com.belteza.localemanager.locale.LocaleHelper;
import com.belteza.unicodeviewer.c.ViewElement;

public class TextBinder {

    public static void bind(TextView textView, ViewElement viewElement) {
        CharSequence charSequence;
        // An empty or null mode, or a value matching none of the four cases, shows the data as is;
        // the codes are compared ignoring case.
        if (!TextUtils.isEmpty(viewElement.getAdditionalParse())) {
            if (Language.LANGUAGE_ARABIC.getCode().equalsIgnoreCase(viewElement.getAdditionalParse())) {
                charSequence = LocaleHelper.styleQuotedText(viewElement.getData(), LocaleHelper.getTypefaceFor(Language.LANGUAGE_ARABIC));
            } else if (Language.LANGUAGE_URDU.getCode().equalsIgnoreCase(viewElement.getAdditionalParse())) {
                charSequence = LocaleHelper.styleQuotedText(viewElement.getData(), LocaleHelper.getTypefaceFor(Language.LANGUAGE_URDU));
            } else if ("HTML".equalsIgnoreCase(viewElement.getAdditionalParse())) {
                charSequence = Html.fromHtml(viewElement.getData());
            } else if ("HONORIFICS".equalsIgnoreCase(viewElement.getAdditionalParse())) {
                charSequence = LocaleHelper.styleHonorifics(viewElement.getData());
            } else {
                charSequence = viewElement.getData();
            }
        } else {
            charSequence = viewElement.getData();
        }
        textView.setText(charSequence);

        Language language;
        // An empty code, or one Language.fromCode does not recognise, falls back to the English
        // typeface, so each call sets a typeface.
        if (!TextUtils.isEmpty(viewElement.getLanguage())
                && ((language = Language.fromCode(viewElement.getLanguage())) != null)) {
            textView.setTypeface(LocaleHelper.getTypefaceFor(language));
        } else {
            textView.setTypeface(LocaleHelper.getTypefaceFor(Language.LANGUAGE_ENGLISH));
        }
    }
}
