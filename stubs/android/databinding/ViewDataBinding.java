/*
 * Stand-in for the Android data-binding runtime: the base of generated binding classes.
 */
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Layouts included with a binding of their own; the bindings here pass none. */
    protected static class IncludedLayouts {
    }

    /**
     * Returns the root at index 0 and each view whose id is in viewsWithIds at that id's index.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = viewsWithIds.get(view.getId(), -1);
        if (index > 0) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Keeps the binding on its root view. */
    protected void setRootTag(View view) {
        // This overwrites the view's plain tag; the library keeps the binding under a keyed tag,
        // which leaves the plain tag free.
        view.setTag(this);
    }

    /** Bindings run on executePendingBindings; nothing is scheduled. */
    protected void requestRebind() {
    }

    protected void executeBindings() {
    }

    public boolean hasPendingBindings() {
        // Always false, so executePendingBindings never runs executeBindings; the library reports
        // true while any field is dirty.
        return false;
    }

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }
}
