/*
 * Binds the plain video item layout without bound variables. mapBindings fills a 10-slot array,
 * with the root LinearLayout in slot 0 and nine id'd views in slots 1 to 9. Those views are cast
 * into VideoItemBinding's fields. Pending work is tracked by a locked dirty-flag word, and
 * executeBindings only resets it.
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

import com.belteza.localemanager.ui.views.LocaleTextView;
import com.belteza.mediaplayer.R;

public class ItemVideoBinding extends VideoItemBinding {
  
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds;
  
  static  {
    // Same ids and slots as the expandable item, minus the toggle icon.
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
  }
  
  private final LinearLayout mRootLinear;
  
    /**
     * All bits set so a new binding reports pending work.
     */
    private long mDirtyFlags = -1L;
    public ItemVideoBinding(DataBindingComponent bindingComponent, View root) {
    // 10 slots: the root plus nine ids, the highest being 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ItemVideoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 7, 4 and 6 are cast to LocaleTextView, so the layout must use that class for those ids
    // or the cast throws.
    super(bindingComponent, root, 0
        , (TextView) bindings[8]
        , (RelativeLayout) bindings[1]
        , (AppCompatImageView) bindings[9]
        , (LocaleTextView) bindings[7]
        , (RelativeLayout) bindings[5]
        , (LocaleTextView) bindings[4]
        , (ImageView) bindings[3]
        , (RelativeLayout) bindings[2]
        , (LocaleTextView) bindings[6]
        );
    this.mRootLinear = (LinearLayout) bindings[0];
    // Slot 0 is the root; its tag is nulled before setRootTag records this binding on it.
    this.mRootLinear.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  
  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Nothing to bind; clearing the flags ends the pending state.
        long dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  
  public void invalidateAll() {
    synchronized(this) {
        // Setting 1 under the lock marks a rebind as pending before requestRebind schedules it.
        mDirtyFlags = 1;
    }
    requestRebind();
  }
}
