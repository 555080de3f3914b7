/*
 * Data-binding mapper for this module, mapping layout tags to layout ids and gathering the mappers
 * of three other modules through collectDependencies. Both lookup tables are created empty, so
 * getLayoutId returns 0 for every tag. Each getDataBinder variant returns null, after first
 * requiring a tagged view whenever a layout id maps to a positive localized id.
 */
package com.belteza.pdfviewer;

import android.databinding.ViewDataBinding;
import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Created with capacity 0 and never filled, so get returns 0 for each layout id and the tag
   * checks below are skipped.
   */
  private static final SparseIntArray LOCALIZED_LAYOUT_IDS = new SparseIntArray(0);

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0 before the lookup; an unknown tag also gives 0, because the HashMap
    // returns null.
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public ViewDataBinding getDataBinder(
    DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = LOCALIZED_LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(
    DataBindingComponent bindingComponent, View[] views, int layoutId) {
    int localizedLayoutId = LOCALIZED_LAYOUT_IDS.get(layoutId);
    // Only the first view's tag is checked; a null or empty array skips the check.
    if(views != null && views.length > 0 && localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.belteza.common.DataBinderMapperImpl());
        result.add(new com.belteza.localemanager.DataBinderMapperImpl());
        return result;
    }
  /**
   * Holder class, so the key map is built only on first use by getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
