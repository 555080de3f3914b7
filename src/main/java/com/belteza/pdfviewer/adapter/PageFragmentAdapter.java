package com.belteza.pdfviewer.adapter;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.s;
import android.view.ViewGroup;

import com.belteza.pdfviewer.ui.contents.PDFPageFragment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageFragmentAdapter extends s
{
    private int pageCount;
    /**
     * Holds only fragments that have been created and not yet released, keyed by position.
     */
    Map<Integer,PDFPageFragment> fragments=new ConcurrentHashMap<>();
    public PageFragmentAdapter(m fm, int pageCount)
    {
        super(fm);
        this.pageCount=pageCount;
    }

    @Override
    public h a(int position)
    {
        PDFPageFragment fragment=PDFPageFragment.newInstance(position);
        fragments.put(position,fragment);
        return fragment;
    }

    /**
     * The position is removed from the map before the superclass releases the fragment.
     */
    @Override
    public void a(ViewGroup container, int position, Object object)
    {
        fragments.remove(position);
        super.a(container, position,object);
    }

    @Override
    public int b()
    {
        return pageCount;
    }

    /**
     * Returns null for any position whose fragment is not currently held.
     */
    public PDFPageFragment getFragment(int position)
    {
        return fragments.get(position);
    }

    /**
     * The title is the position as text, for example "0" for position 0.
     */
    @Override
    public CharSequence c(int position)
    {
        return String.valueOf(position);
    }

}
