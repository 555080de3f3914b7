package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextScaleApplier;

/**
 * Heading row for heading46. Its bindRow matches the other heading rows and passes all four
 * arguments unchanged to TextScaleApplier.applyFontScale.
 */
public class HeadingBlock46 extends RowBuilder
{

    @Override
    public int getLayoutId()
    {
        return ResourceIds.BlockType.heading46;
    }

    @Override
    public void bindRow(Activity activity, ViewElement viewElement,
                        ViewGroup viewGroup, View rowView)
    {
        TextScaleApplier.applyFontScale(activity, viewElement, viewGroup, rowView);
    }
}
