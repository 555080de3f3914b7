/*
 * Shows one document page inside the viewer's pager and scales its zoomable text. newInstance
 * stores the page number in the arguments, onCreate reads it back, and onCreateView asks the
 * activity's config to inflate that page into the fragment layout. applyFontScale then walks that
 * layout for TextViews tagged ZOOMABLE and sizes them from their stored original dimensions.
 */
package com.belteza.unicodeviewer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class UnicodePageFragment extends Fragment {

	/**
	 * Set by newInstance through the arguments and passed to the config's inflatePage.
	 */
	private int pageNumber;
	/**
	 * Null until onCreateView runs, so applyFontScale needs the view to exist first.
	 */
	private ViewGroup rootLayout;

	/**
	 * Searches depth first: descendants of a child group are collected before that child itself,
	 * and a view matches only when its tag equals viewTag.
	 */
	private static List<View> findViewsByTag(ViewGroup layout, String viewTag) {
		List<View> foundViews = new ArrayList<View>();

		final int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = layout.getChildAt(i);

			if (child instanceof ViewGroup ) {
				foundViews.addAll(findViewsByTag((ViewGroup) child, viewTag));
			}

			final Object tag = child.getTag();
			if (tag != null && tag.equals(viewTag)) {
				foundViews.add(child);
			}
		}

		return foundViews;
	}

	public static UnicodePageFragment newInstance(int pageNumber) {
		UnicodePageFragment fragment = new UnicodePageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE_NUMBER", pageNumber);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The config is read again from the activity's intent rather than from the fragment's
		// arguments.
		UnicodeViewerConfig viewerData= getActivity().getIntent().getParcelableExtra("UNICODE_VIEWER");
		View view = viewerData.inflatePage(pageNumber, getActivity());
		rootLayout = (ViewGroup) inflater.inflate(ResourceIds.BlockType.fragment_unicode_viewer, container, false);
		rootLayout.addView(view);
		return rootLayout;
	}

	public void applyFontScale(float fontScale){

		// Each dimension scales from its stored original, not from its current value, so repeated
		// calls do not compound: an original size of 20px at scale 1.5 becomes 30px.
		List<View> viewList = findViewsByTag(rootLayout, "ZOOMABLE");
		for (View view : viewList) {
			if(view instanceof TextView){
				TextView textView = (TextView) view;
				// Any of the three original-value tags may be absent; that dimension is then left
				// as it is.
				if(textView.getTag(ResourceIds.id.tag_original_view_font_size) != null ){
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									((Float)textView.getTag(ResourceIds.id.tag_original_view_font_size)) * fontScale);
				}
				if(textView.getTag(ResourceIds.id.tag_original_view_width) != null ){
					textView.getLayoutParams().width = (int) (((Integer)textView.getTag(ResourceIds.id.tag_original_view_width))*fontScale);

				}
				if(textView.getTag(ResourceIds.id.tag_original_view_height) != null ){
					textView.getLayoutParams().height = (int) (((Integer)textView.getTag(ResourceIds.id.tag_original_view_height))*fontScale);

				}
			}
		}
		// Changed layout params take effect only after a new layout pass.
		rootLayout.invalidate();
		rootLayout.requestLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pageNumber = getArguments().getInt("PAGE_NUMBER");

		}
	}
}
