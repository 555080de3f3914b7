/*
 * Stand-in for Groupie (com.xwray:groupie, not served here): a group of list items.
 */
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);

    void registerGroupDataObserver(GroupDataObserver groupDataObserver);
}
