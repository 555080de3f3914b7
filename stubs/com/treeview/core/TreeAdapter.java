/*
 * Stand-in for com.treeview.core: the RecyclerView adapter of the tree (a Groupie GroupAdapter).
 */
package com.treeview.core;

import com.xwray.groupie.GroupAdapter;
import com.xwray.groupie.ViewHolder;

public class TreeAdapter<VH extends ViewHolder> extends GroupAdapter<VH> {
}
