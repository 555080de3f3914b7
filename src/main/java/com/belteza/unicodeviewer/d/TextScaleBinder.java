/*
 * Sets the element's text and typeface. If the element is zoomable, it then multiplies the view's
 * size by the PREF_FONT_SCALE_FACTOR preference, which defaults to 1.0.
 */
package com.belteza.unicodeviewer.d;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;

public class TextScaleBinder {
    public static void applyFontScale(Activity activity, ViewElement viewElement, ViewGroup parentView, View renderedView) {
        TextView textView = (TextView) renderedView;
        TextBinder.bind(textView, viewElement);
        if (viewElement.isZoomable()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            float scale = preferences.getFloat("PREF_FONT_SCALE_FACTOR", 1.0f);
            // The unscaled pixel size is read before resizing so the tag below records it; a
            // factor of 1.0 leaves the size unchanged.
            float textSize = textView.getTextSize();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
            textView.setTag(ResourceIds.id.tag_original_view_font_size, textSize);
        }
    }
}
