/*
 * Stand-in for com.treeview.core (not published anywhere found): an expandable node whose head is a
 * Groupie ExpandableItem. The tree is a thin layer over the Groupie stand-in.
 */
package com.treeview.core;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.Group;

public class TreeNode extends ExpandableGroup {
    public TreeNode(Group expandableItem) {
        super(expandableItem);
    }

    /** Child 0 is the node's own head item. */
    public Group getChild(int position) {
        return getGroup(position);
    }

    public void toggleExpanded() {
        onToggleExpanded();
    }
}
