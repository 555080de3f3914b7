/*
 * Stand-in for Groupie: the head item of an ExpandableGroup.
 */
package com.xwray.groupie;

public interface ExpandableItem {
    void setExpandableGroup(ExpandableGroup onToggleListener);
}
