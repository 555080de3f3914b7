/*
 * Supplies ResourceIds.BlockType.text15 as the layout id and binds each row by passing activity,
 * element, container and row view, unchanged and in order, to TextScaleBinder.applyFontScale.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextScaleBinder;

/**
 * Text rows forward to TextScaleBinder, not to the heading rows' TextScaleApplier. Among text rows
 * only the layout id differs.
 */
public class Text15Binder extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.text15; }

    /**
     * Arguments are neither checked nor replaced here, so nulls reach TextScaleBinder as given.
     */
    @Override
    public void bindRow(Activity activity, ViewElement viewElement,
                        ViewGroup viewGroup, View rowView)
    {
        TextScaleBinder.applyFontScale(activity, viewElement, viewGroup, rowView);
    }
}
