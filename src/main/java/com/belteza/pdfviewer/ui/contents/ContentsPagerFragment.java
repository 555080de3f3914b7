/*
 * Builds the tabbed contents view: a ViewPager filled by a SectionPagerAdapter given the hosting
 * activity, with a RecyclerTabLayout of tabs bound to that pager. The cast of getActivity means
 * only a PDFContentsActivity can host it; any other host fails with ClassCastException.
 */
package com.belteza.pdfviewer.ui.contents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.pdfviewer.R;
import com.belteza.pdfviewer.adapter.SectionPagerAdapter;
import com.belteza.pdfviewer.adapter.SectionTabAdapter;
import com.belteza.pdfviewer.ui.activities.PDFContentsActivity;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

public class ContentsPagerFragment extends Fragment {

    public ContentsPagerFragment() {
    }

    public static ContentsPagerFragment newInstance() {
        return new ContentsPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contents_multi_section, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.content_sections_viewpager);
        // Keeps one page on each side of the current one built, so a neighbouring section is ready
        // when swiped to.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(new SectionPagerAdapter((PDFContentsActivity) getActivity()));
        RecyclerTabLayout recyclerTabLayout = (RecyclerTabLayout) view.findViewById(R.id.content_sections_recycler_tab_layout);
        // The tab adapter is given the pager itself, so the tabs follow its pages.
        recyclerTabLayout.setUpWithAdapter(new SectionTabAdapter(viewPager));
        recyclerTabLayout.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.pdf_contents_section_tabIndicatorColor));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
