/*
 * Stand-in for Groupie: one row, which is also a group of one.
 */
package com.xwray.groupie;

import android.view.View;

public abstract class Item<VH extends ViewHolder> implements Group {
    protected GroupDataObserver parentDataObserver;

    public abstract int getLayout();

    public abstract VH createViewHolder(View itemView);

    public abstract void bind(VH viewHolder, int position);

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        // Any position gives this item; Groupie's throws unless it is 0.
        return this;
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver groupDataObserver) {
        parentDataObserver = groupDataObserver;
    }
}
