/*
 * Row type that inflates a layout resource named by the row's data string and adds it as a child
 * of the row's RelativeLayout.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;

public class LayoutBlock extends RowBuilder
{
    @Override
    public int getLayoutId() { return ResourceIds.BlockType.layout; }

    @Override
    public void bindRow(Activity activity, ViewElement viewElement,
                        ViewGroup viewGroup, View rowView)
    {
        RelativeLayout layoutView = (RelativeLayout) rowView;

        // The data string must name a layout in this app's package; getIdentifier returns 0 for an
        // unknown name, and inflating id 0 throws Resources.NotFoundException.
        int layoutResId = activity.getResources().getIdentifier(viewElement.getData(), "layout",
                activity.getPackageName());

        LayoutInflater inflater = LayoutInflater.from(activity);

        // With attachToRoot false, inflate returns the new view unattached and uses layoutView
        // only for its layout params, so addView attaches it exactly once.
        layoutView.addView(inflater.inflate(layoutResId, layoutView, false));
    }
}
