/*
 * Row type that pairs the bullet_list_view1 layout with a bind step that hands the row's
 * ViewElement to the inflated BulletListView.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.views.BulletListView;

public class BulletListBlock1 extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.bullet_list_view1; }

    @Override
    public void bindRow(Activity activity, ViewElement rowContent,
                        ViewGroup viewGroup, View rowView)
    {
        ((BulletListView) rowView).setBulletListContent(rowContent);
    }
}
