/*
 * Pager adapter that creates one PDFPageFragment per page, up to a fixed count, and keeps a map of
 * the fragments that are still alive so callers can reach them by position.
 */
package com.belteza.pdfviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belteza.pdfviewer.ui.contents.PDFPageFragment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageFragmentAdapter extends FragmentStatePagerAdapter
{
    private int pageCount;
    /**
     * Filled in getItem and emptied in destroyItem, so it holds only pages whose fragments have
     * not been destroyed.
     */
    Map<Integer,PDFPageFragment> fragments=new ConcurrentHashMap<>();
    public PageFragmentAdapter(FragmentManager fm, int pageCount)
    {
        super(fm);
        this.pageCount=pageCount;
    }

    @Override
    public Fragment getItem(int position)
    {
        PDFPageFragment fragment=PDFPageFragment.newInstance(position);
        fragments.put(position,fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        fragments.remove(position);
        super.destroyItem(container, position,object);
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }

    /**
     * Returns null for a position that has not been created yet or whose fragment has been
     * destroyed.
     */
    public PDFPageFragment getFragment(int position)
    {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The title is the zero-based index, so the first page is titled "0".
        return String.valueOf(position);
    }

}
