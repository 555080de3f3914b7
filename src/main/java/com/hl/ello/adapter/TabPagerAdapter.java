package com.hl.ello.adapter;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.q;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends q {

    private final List<h> fragments = new ArrayList<h>();
    private final List<String> titles = new ArrayList<String>();


    public TabPagerAdapter(m fm) {
        super(fm);
    }

    @Override
    public h a(int position) {
        return fragments.get(position);
    }

    /**
     * Both lists grow together, so one position indexes a matching fragment and title. Adding only
     * through here keeps them equal in length.
     */
    public void addFragment(h fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
