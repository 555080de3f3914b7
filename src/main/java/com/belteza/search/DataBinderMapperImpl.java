/*
 * Data binding mapper for this module. It has no layouts of its own, and collectDependencies
 * returns the mappers of the base adapters library and two other modules, which carry the actual
 * lookups. Both lookup tables here are empty, so each getDataBinder call returns null and
 * getLayoutId returns 0.
 */
package com.belteza.search;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, which counts as an unknown layout.
        if (layoutIds.get(layoutId) <= 0) {
            return null;
        }
        if (view.getTag() != null) {
            return null;
        }
        // Reached only for a registered layout whose view has no tag.
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // An unknown tag is also answered with 0.
        Integer tmpVal = IdLookupHolder.idLookup.get(tag);
        return tmpVal != null ? tmpVal.intValue() : 0;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(3);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.belteza.common.DataBinderMapperImpl());
        result.add(new com.belteza.localemanager.DataBinderMapperImpl());
        return result;
    }

    /**
     * The map is built only when this holder class is first used, on the first lookup of a
     * non-null tag.
     */
    private static class IdLookupHolder {
        static final HashMap<String, Integer> idLookup = new HashMap<>(0);
    }
}
