/*
 * Stand-in for com.treeview.core (not published anywhere found): a node that can sit under a TreeNode.
 * The tree is a thin layer over the Groupie stand-in.
 */
package com.treeview.core;

import com.xwray.groupie.Group;

public interface TreeChild extends Group {
}
