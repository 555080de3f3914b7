/*
 * A BaseViewPager with no behaviour of its own; it forwards the code and XML constructors to the
 * base class.
 */
package com.belteza.localemanager.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.widget.pager.BaseViewPager;

public class LocaleViewPager extends BaseViewPager {
    public LocaleViewPager(Context context) {
        super(context);
    }

    public LocaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
