/*
 * Stand-in for Groupie: a RecyclerView adapter over a list of groups, flattened into rows.
 */
package com.xwray.groupie;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> implements GroupDataObserver {
    private final List<Group> groups = new ArrayList<>();

    public void add(Group group) {
        groups.add(group);
        group.registerGroupDataObserver(this);
        notifyDataSetChanged();
    }

    public Item getItem(int position) {
        for (Group group : groups) {
            if (position < group.getItemCount()) {
                return group.getItem(position);
            }
            position -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayout();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int layoutResId) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getLayout() == layoutResId) {
                return (VH) getItem(i).createViewHolder(itemView);
            }
        }
        throw new IllegalStateException("No item for layout " + layoutResId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        getItem(position).bind(holder, position);
    }

    @Override
    public void onChanged(Group group) {
        // Every group change reloads the whole list; Groupie's adapter passes on the exact item
        // ranges.
        notifyDataSetChanged();
    }
}
