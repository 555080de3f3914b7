/*
 * Shows a list of table-of-contents entries parsed from the hosting PDFContentsActivity's contents
 * JSON. newInstance stores a section index in the arguments and onCreate reads it back.
 * onCreateView then parses the JSON into ContentItem objects and hands them to a ContentsAdapter
 * in a vertical RecyclerView. Index -1 lists every section, each followed by its items; any other
 * index lists only that section and its items.
 */
package com.belteza.pdfviewer.ui.contents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.pdfviewer.R;
import com.belteza.pdfviewer.adapter.ContentsAdapter;
import com.belteza.pdfviewer.model.ContentItem;
import com.belteza.pdfviewer.ui.activities.PDFContentsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentsSectionFragment extends Fragment {


    private static final String ARG_SECTION_NUM = "ARG_SECTION_NUM";
    /**
     * Read from the arguments in onCreate; stays 0, the first section, when no arguments were set.
     */
    private int sectionNum;

    public ContentsSectionFragment() {
    }

    public static ContentsSectionFragment newInstance(int position) {
        ContentsSectionFragment fragment = new ContentsSectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUM, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionNum = getArguments().getInt(ARG_SECTION_NUM);
        }
    }

    /**
     * Maps one JSON entry to a ContentItem. Missing keys give optInt's 0 for the page and
     * optString's empty string for the text and colour fields, so a partial entry still yields an
     * item.
     */
    private ContentItem parseItem(JSONObject jItem) {

        ContentItem contentItem = new ContentItem();
        contentItem.setPage(jItem.optInt("page_number"));
        contentItem.setTitle(jItem.optString("title"));
        contentItem.setNumber(jItem.optString("title_number"));

        String color = jItem.optString("title_color");
        contentItem.setColor(color);

        String bgcolor = jItem.optString("background_color");
        contentItem.setBackgroundColor(bgcolor);

        return contentItem;
    }

    /**
     * Builds the flat list the adapter shows: each section's own entry comes first, then its items
     * in order. For example, sections A with items x and y, then B with no items, give A, x, y, B
     * for -1, and just B for 1.
     */
    private List<ContentItem> parseItems(String contents) {

        List<ContentItem> contentItems = new ArrayList<>();

        try {

            JSONObject jContent = new JSONObject(contents);
            // getJSONObject and getJSONArray throw JSONException when "contents" or "sections" is
            // absent. The catch below then returns an empty list.
            JSONArray jSections = jContent.getJSONObject("contents").getJSONArray("sections");


            // -1 lists every section with its items, otherwise only the given section
            if (sectionNum == -1) {

                for (int i = 0; i < jSections.length(); i++) {

                    JSONObject jSection = jSections.optJSONObject(i);
                    ContentItem contentItem = parseItem(jSection);
                    contentItems.add(contentItem);

                    JSONArray jItems = jSection.optJSONArray("items");

                    // A section without items lists only its own entry.
                    for (int j = 0; jItems != null && j < jItems.length(); j++) {
                        JSONObject jItem = jItems.optJSONObject(j);
                        ContentItem item = parseItem(jItem);
                        contentItems.add(item);
                    }
                }

            } else {

                JSONObject jSection = jSections.optJSONObject(sectionNum);
                ContentItem contentItem = parseItem(jSection);
                contentItems.add(contentItem);

                JSONArray jItems = jSection.optJSONArray("items");

                for (int i = 0; jItems != null && i < jItems.length(); i++) {
                    JSONObject jItem = jItems.optJSONObject(i);
                    ContentItem item = parseItem(jItem);
                    contentItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contentItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_contents_section, container, false);

        // Reads the contents field straight from the host activity, so this fragment needs
        // PDFContentsActivity as its host.
        List<ContentItem> contentItems = parseItems(((PDFContentsActivity) getActivity()).contents);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.contents_sections_items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the activity as its context along with the parsed list, which is empty
        // if the JSON could not be parsed.
        recyclerView.setAdapter(new ContentsAdapter(getActivity(), contentItems));

        return view;
    }

}
