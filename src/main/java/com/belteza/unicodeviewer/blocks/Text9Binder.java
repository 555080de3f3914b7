/*
 * Supplies the text9 layout id from ResourceIds.BlockType and binds each row only through
 * TextScaleBinder.applyFontScale, matching the other numbered text binders apart from its
 * parameter names.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextScaleBinder;

/**
 * Row builder for the text9 layout; the element's text is scaled by the helper below.
 */
public class Text9Binder extends RowBuilder {

    /**
     * The id is a constant, so every instance reports the same layout.
     */
    @Override
    public int getLayoutId() {
        return ResourceIds.BlockType.text9;
    }

    @Override
    public void bindRow(Activity context, ViewElement viewElement, ViewGroup container, View row) {
        // Uses TextScaleBinder, whereas every heading block uses TextScaleApplier.
        TextScaleBinder.applyFontScale(context, viewElement, container, row);
    }
}
