/*
 * Row type for the heading48 layout whose bind step passes all four arguments unchanged to
 * TextScaleApplier.applyFontScale, so this class contributes nothing beyond the layout id.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextScaleApplier;

public class HeadingBlock48 extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.heading48; }

    @Override
    public void bindRow(Activity activity, ViewElement viewElement,
                        ViewGroup viewGroup, View rowView)
    {
        TextScaleApplier.applyFontScale(activity, viewElement, viewGroup, rowView);
    }
}
