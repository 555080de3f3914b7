package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;

public class RowLinearBlock extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.row_linear; }

    /**
     * Nothing is bound, so the row is just the row_linear layout. rowContent and viewGroup are
     * ignored.
     */
    @Override
    public void bindRow(Activity activity, ViewElement rowContent,
                        ViewGroup viewGroup, View rowView)
    {

    }
}
