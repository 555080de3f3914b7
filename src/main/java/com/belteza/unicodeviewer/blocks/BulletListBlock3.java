/*
 * Pairs the bullet_list_view3 layout id with a binder that passes each ViewElement to the row as
 * its BulletListView content.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.views.BulletListView;

public class BulletListBlock3 extends RowBuilder {

    @Override
    public int getLayoutId() {
        return ResourceIds.BlockType.bullet_list_view3;
    }

    @Override
    public void bindRow(Activity context, ViewElement viewElement, ViewGroup container, View row) {

        // The cast throws ClassCastException unless the row given here is a BulletListView.
        BulletListView bulletListView = (BulletListView) row;
        bulletListView.setBulletListContent(viewElement);
    }
}
