/*
 * Pairs the vertical_line4 layout id with a row binder that leaves the row untouched.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;

public class VerticalLineBlock4 extends RowBuilder {

    @Override
    public int getLayoutId() {
        return ResourceIds.BlockType.vertical_line4;
    }

    /**
     * No argument is read, so the row takes nothing from the ViewElement passed in.
     */
    @Override
    public void bindRow(Activity context, ViewElement viewElement, ViewGroup container, View row) {

    }
}
