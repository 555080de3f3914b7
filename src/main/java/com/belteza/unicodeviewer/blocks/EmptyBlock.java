package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;

public class EmptyBlock extends RowBuilder
{
    /**
     * An empty, hidden view: the row takes no space and shows nothing.
     */
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.empty_row; }

    @Override
    public void bindRow(Activity activity, ViewElement rowContent,
                        ViewGroup viewGroup, View rowView)
    {

    }
}
