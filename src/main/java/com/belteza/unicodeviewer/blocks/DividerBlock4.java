/*
 * Row type for the horizontal_line4 layout; its bindRow is empty, so the row shows only that
 * layout and ignores the activity, content, parent and view passed in.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;

public class DividerBlock4 extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.horizontal_line4; }

    @Override
    public void bindRow(Activity activity, ViewElement rowContent,
                        ViewGroup viewGroup, View rowView)
    {

    }
}
