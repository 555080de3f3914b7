/*
 * Row type that shows, in the image layout, a drawable whose resource name is the row's data
 * string.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;

public class ImageBlock extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.image; }

    @Override
    public void bindRow(Activity activity, ViewElement rowContent,
                        ViewGroup viewGroup, View rowView)
    {
        // getIdentifier looks the data string up as a drawable name in this app's package, so data
        // "icon" gives the id of R.drawable.icon, and an unknown name yields 0; rowView must be an
        // AppCompatImageView or the cast throws.
        int imageDrawableId = activity.getResources().getIdentifier(rowContent.getData(),
                "drawable", activity.getPackageName());
        ((AppCompatImageView) rowView).setImageResource(imageDrawableId);
    }

}
