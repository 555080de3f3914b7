/*
 * Supplies ResourceIds.BlockType.heading30 as the layout id; bindRow hands activity, element,
 * container and row to TextScaleApplier.applyFontScale unchanged and in the same order.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.d.TextScaleApplier;
import com.belteza.unicodeviewer.c.ViewElement;

/**
 * Row type for the heading30 layout. Binding only applies the saved font scale to the inflated
 * row's text.
 */
public class HeadingBlock30 extends RowBuilder {
  /**
   * Fixed constant; the only line that differs from the other heading row classes.
   */
  @Override
  public int getLayoutId() {
    return ResourceIds.BlockType.heading30;
  }

  @Override
  public void bindRow(Activity activity, ViewElement element, ViewGroup rowContainer, View row) {
    TextScaleApplier.applyFontScale(activity, element, rowContainer, row);
  }
}
