/*
 * Binds the expandable video item layout without any bound variables. mapBindings walks the root
 * into an 11-slot array: slot 0 is the root LinearLayout, and slots 1 to 10 hold the views listed
 * in sViewsWithIds. The private constructor casts those slots into the base class fields. A
 * dirty-flag word, guarded by this object's lock, records whether a rebind is pending.
 * executeBindings only clears that flag.
 */
package com.belteza.mediaplayer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belteza.mediaplayer.R;

public class ItemExpandableVideoBinding extends ExpandableVideoItemBinding {
  
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds;
  
  static  {
    // Each view id maps to its slot in the bindings array; slot 0 is left for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.row, 1);
    sViewsWithIds.put(R.id.video_thumbnail_details, 2);
    sViewsWithIds.put(R.id.video_thumbnail, 3);
    sViewsWithIds.put(R.id.video_duration_text, 4);
    sViewsWithIds.put(R.id.video_details, 5);
    sViewsWithIds.put(R.id.video_title, 6);
    sViewsWithIds.put(R.id.video_description, 7);
    sViewsWithIds.put(R.id.read_book_link, 8);
    sViewsWithIds.put(R.id.vertical_dots, 9);
    sViewsWithIds.put(R.id.expand_collapse_toggle_icon, 10);
  }
  
  private final LinearLayout mRootLinear;
  
    /**
     * Starts with every bit set, so a binding counts as pending even before invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    public ItemExpandableVideoBinding(DataBindingComponent bindingComponent, View root) {
    // 11 slots: the root plus the ten ids mapped above, the highest of which is 10.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private ItemExpandableVideoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observable local fields. Casts follow the base constructor's parameter order, not slot
    // order; for example, slot 10 supplies expandCollapseToggleIcon.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[10]
        , (TextView) bindings[8]
        , (RelativeLayout) bindings[1]
        , (AppCompatImageView) bindings[9]
        , (TextView) bindings[7]
        , (RelativeLayout) bindings[5]
        , (TextView) bindings[4]
        , (ImageView) bindings[3]
        , (RelativeLayout) bindings[2]
        , (TextView) bindings[6]
        );
    this.mRootLinear = (LinearLayout) bindings[0];
    // The root's tag is set to null, and setRootTag then records this binding on the root.
    this.mRootLinear.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  protected void executeBindings() {
    synchronized(this) {
        // No variables exist to bind, so the flags are read and reset; resetting makes
        // hasPendingBindings return false.
        long dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True from construction until executeBindings has run.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  
  public void invalidateAll() {
    synchronized(this) {
        // Written under the same lock that executeBindings and hasPendingBindings use.
        mDirtyFlags = 1;
    }
    requestRebind();
  }
}
