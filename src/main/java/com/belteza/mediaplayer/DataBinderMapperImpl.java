/*
 * Links this module's two video item layouts to their binding classes. getLayoutId turns a layout
 * tag string into a layout resource id through LayoutTags. getDataBinder turns a resource id into
 * a local key (1 or 2) through idsByLayoutKey. It then checks that the view carries the exact
 * expected tag before constructing the binding. collectDependencies returns the mappers of the
 * other modules.
 */
package com.belteza.mediaplayer;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.belteza.mediaplayer.databinding.ItemExpandableVideoBinding;
import com.belteza.mediaplayer.databinding.ItemVideoBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for unknown keys, so 0 means the layout is not one of this
   * module's.
   */
  private static final SparseIntArray idsByLayoutKey;
  
  static  {
    idsByLayoutKey = new SparseIntArray(2);
    idsByLayoutKey.put(R.layout.item_expandable_video, 1);
    idsByLayoutKey.put(R.layout.item_video, 2);
  }
  
  @Override
  public int getLayoutId(String tag) {
    // A null tag or an unknown tag both yield 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTags.tagToId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.item_video gives 2; an id from another module gives 0, and the method
    // returns null.
    int localizedLayoutId = idsByLayoutKey.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        // A layout that belongs here but whose view has no tag is an error, not a null result.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly, including the _0 suffix; any other tag throws.
          if ("layout/item_expandable_video_0".equals(tag)) {
            return new ItemExpandableVideoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_expandable_video is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/item_video_0".equals(tag)) {
            return new ItemVideoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_video is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Checked first so views[0] is never read from an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = idsByLayoutKey.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no cases, a known layout whose first view is tagged still ends with null; only a
      // missing tag throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
     // Capacity 7 equals the number of mappers added below.
     ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
     result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
     result.add(new com.belteza.common.DataBinderMapperImpl());
     result.add(new com.belteza.localemanager.DataBinderMapperImpl());
     result.add(new com.belteza.networks.DataBinderMapperImpl());
     result.add(new com.belteza.pdfviewer.DataBinderMapperImpl());
     result.add(new com.belteza.search.DataBinderMapperImpl());
     result.add(new com.belteza.unicodeviewer.DataBinderMapperImpl());
     return result;
  }

  /**
   * As a nested holder, its map is built when tagToId is first accessed, in the first getLayoutId
   * call that gets past the null check.
   */
  private static class LayoutTags {
    static final HashMap<String, Integer> tagToId;
    
    static  {
      tagToId = new HashMap<String, Integer>(2);
      tagToId.put("layout/item_expandable_video_0", R.layout.item_expandable_video);
      tagToId.put("layout/item_video_0", R.layout.item_video);
    }
  }
}
