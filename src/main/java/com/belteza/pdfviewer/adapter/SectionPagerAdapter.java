package com.belteza.pdfviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belteza.pdfviewer.ui.activities.PDFContentsActivity;
import com.belteza.pdfviewer.ui.contents.ContentsSectionFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionPagerAdapter extends FragmentStatePagerAdapter
{
    private JSONObject contents;
    /**
     * Takes the "contents" object out of the activity's JSON string; a parse error is only logged.
     */
    public SectionPagerAdapter(PDFContentsActivity activity)
    {
        super(activity.getSupportFragmentManager());
        try {
            contents= new JSONObject(activity.contents).optJSONObject("contents");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        return ContentsSectionFragment.newInstance(position);
    }

    /**
     * getCount and getPageTitle read the same "sections" array, so index positions line up with section
     * entries.
     */
    @Override
    public int getCount()
    {
        // Contents that failed to parse, or that hold no sections, give no pages.
        JSONArray sections = contents == null ? null : contents.optJSONArray("sections");
        return sections == null ? 0 : sections.length();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return contents.optJSONArray("sections").optJSONObject(position).optString("title");
    }

}
