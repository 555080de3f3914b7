/*
 * Registers this module's data-binding mapper, whose own tables are empty, so it binds no layouts
 * itself. getLayoutId returns 0 for every tag and both getDataBinder overloads return null, while
 * collectDependencies lists the five library and module mappers that hold the actual bindings.
 */
package com.belteza.unicodeviewer;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Nothing is ever put in this table, so get returns the default 0 for every layout id and the
   * tag checks below never throw.
   */
  private static final SparseIntArray viewTagRequirements;
  static {
    viewTagRequirements = new SparseIntArray(0);
  }

  /**
   * The map lives in a nested holder class so it is only created when getLayoutId first touches
   * it.
   */
  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if(viewTagRequirements.get(layoutId) > 0) {
      Object tagObj = view.getTag();
      if(tagObj == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns early, before views[0] is read.
    if (views == null || views.length == 0) {
      return null;
    }
    if(viewTagRequirements.get(layoutId) > 0) {
      Object tagObj = views[0].getTag();
      if(tagObj == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 5 matches the five mappers added below.
    List<DataBinderMapper> binders = new ArrayList<DataBinderMapper>(5);
    binders.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    binders.add(new com.belteza.common.DataBinderMapperImpl());
    binders.add(new com.belteza.localemanager.DataBinderMapperImpl());
    binders.add(new com.belteza.networks.DataBinderMapperImpl());
    binders.add(new com.belteza.search.DataBinderMapperImpl());
    return binders;
  }
}
