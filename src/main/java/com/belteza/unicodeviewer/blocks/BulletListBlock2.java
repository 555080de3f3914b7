package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.views.BulletListView;

public class BulletListBlock2 extends RowBuilder {

    @Override
    public int getLayoutId() {
        return ResourceIds.BlockType.bullet_list_view2;
    }

    @Override
    public void bindRow(Activity context, ViewElement viewElement, ViewGroup container, View row) {
        ((BulletListView) row).setBulletListContent(viewElement);
    }
}
