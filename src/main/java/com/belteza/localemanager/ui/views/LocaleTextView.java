/*
 * Gives a text view a typeface chosen by the integer fontName XML attribute. The attribute value
 * is compared with the constants 1 to 12, and each match takes a specific typeface from
 * LocaleHelper. Any other value, including a missing attribute, hands the view to
 * LocaleHelper.applyDefaultTypeface instead. Only the constructors that receive an AttributeSet
 * apply a font at all.
 */
package com.belteza.localemanager.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belteza.localemanager.R;
import com.belteza.localemanager.locale.LocaleHelper;

public class LocaleTextView extends AppCompatTextView {
    /**
     * Attribute values the fontName setting is compared against. They are not final, so the
     * mapping depends on them keeping these assigned values.
     */
    private static  int FONT_1 = 1;
    private static  int FONT_2 = 2;
    private static  int FONT_3 = 3;
    private static  int FONT_4 = 4;
    private static  int FONT_5 = 5;
    private static  int FONT_6 = 6;
    private static  int FONT_7 = 7;
    private static  int FONT_8 = 8;
    private static  int FONT_9 = 9;
    private static  int FONT_10 = 10;
    private static  int FONT_11 = 11;
    private static  int FONT_12 = 12;

    /**
     * No attributes are available here, so no font is applied and the inherited typeface stays.
     */
    public LocaleTextView(Context context) {
        super(context);
    }

    public LocaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontFromAttributes(context, attrs);
    }

    public LocaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontFromAttributes(context, attrs);
    }

    /* Sets the font selected by the input attributes. */
    private void applyFontFromAttributes(Context context, AttributeSet attrs) {

        // Default style attribute and default style resource are both 0, so only the given
        // attributes and the theme supply fontName.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LocaleTextView, 0, 0);

        // A missing attribute yields 0, which matches no constant and falls to the default branch.
        int fontId = typedArray.getInt(R.styleable.LocaleTextView_fontName, 0);

        Typeface typeface;

        if (fontId == FONT_1)
            typeface = LocaleHelper.getUrduTypeface();
        else if (fontId == FONT_2)
            typeface = LocaleHelper.getNoorehudaTypeface();

        else if (fontId == FONT_3)
            typeface = LocaleHelper.getQuranTypeface();
        else if (fontId == FONT_4)
            typeface = LocaleHelper.getQuranMajeedTypeface();
        else if (fontId == FONT_5)
            typeface = LocaleHelper.getSaleemTypeface();
        else if (fontId == FONT_6)
            typeface = LocaleHelper.getDinRegularTypeface();
        else if (fontId == FONT_7)
            typeface = LocaleHelper.getDinBoldTypeface();
        else if (fontId == FONT_8)
            typeface = LocaleHelper.getOpenSansTypeface();
        else if (fontId == FONT_9)
            typeface = LocaleHelper.getOpenSansBoldTypeface();
        else if (fontId == FONT_10)
            typeface = LocaleHelper.getRobotoLightTypeface();
        else if (fontId == FONT_11)
            typeface = LocaleHelper.getBesmellahTypeface();
         else if (fontId == FONT_12)
                typeface = LocaleHelper.getManzarTypeface();
        else {
            // The return is required: typeface is unassigned on this path, so setTypeface must be
            // skipped.
            LocaleHelper.applyDefaultTypeface(this);
            return;
        }

        // Reached only when one of the twelve values matched.
        setTypeface(typeface);
    }
}
