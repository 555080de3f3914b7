package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.c.ViewElement;

public class EmptyBlock extends RowBuilder
{
    /**
     * Zero is never a valid Android resource id, so this row names no layout.
     */
    @Override
    public int getLayoutId() { return 0; }

    @Override
    public void bindRow(Activity activity, ViewElement rowContent,
                        ViewGroup param, View rowView)
    {

    }
}
