/*
 * Supplies ResourceIds.BlockType.text20 as the layout id and binds rows by handing all four
 * arguments, unchanged and in order, to TextScaleBinder.applyFontScale.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextScaleBinder;

public class Text20Binder extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.text20; }

    /**
     * Nothing is checked here; nulls reach TextScaleBinder as given.
     */
    @Override
    public void bindRow(Activity activity, ViewElement viewElement,
                        ViewGroup viewGroup, View rowView)
    {
        TextScaleBinder.applyFontScale(activity, viewElement, viewGroup, rowView);
    }
}
