/*
 * Data-binding mapper for this module whose own lookup tables are empty, so both getDataBinder
 * overloads only run a tag check and return null, and getLayoutId returns 0 for every tag.
 * collectDependencies gives the data-binding runtime two further mappers to consult.
 */
package com.belteza.localemanager;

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
     * Created with size zero and never filled, so get returns 0 for every id and neither tag check
     * can throw.
     */
    private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if(tagRequiredIds.get(layoutId) > 0) {
            if(view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View [] view, int layoutId) {
        // A null or empty array returns early, before view[0] is read.
        if (view == null || view.length == 0) {
            return null;
        }
        if(tagRequiredIds.get(layoutId) > 0) {
            if(view[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> list = new ArrayList<DataBinderMapper>(2);
        list.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        list.add(new com.belteza.common.DataBinderMapperImpl());
        return list;
    }

    private static class LayoutIdHolder {
        /**
         * Empty map kept in a nested holder class, so every lookup misses and getLayoutId falls
         * back to 0.
         */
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
}
