/*
 * Shows search hits from a cursor as RecyclerView rows, each drawn as a block, and opens the
 * viewer at the hit's page when a row is tapped. onCreateViewHolder inflates a row item into a
 * SearchRowHolder. bindCursor hands that holder to bindRow, which reads the current cursor row
 * into a ViewElement and lets UnicodeViewerConfig build its views inside the holder's container.
 * The activity is the inflater and view context, and its launching intent also supplies the title
 * and tag passed on when a row is tapped.
 */
package com.belteza.unicodeviewer.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.common.cursor.CursorRecyclerAdapter;
import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.ui.activities.SearchResultActivity;

public class SearchResultAdapter extends CursorRecyclerAdapter {

  private SearchResultActivity activity;
  /**
   * The same file code goes to the viewer for every row, so all hits in one adapter belong to one
   * file.
   */
  private String fileCode;

  public SearchResultAdapter(SearchResultActivity activity, String fileCode, Cursor cursor) {
    super(activity, cursor);
    this.activity = activity;
    this.fileCode = fileCode;
  }

  @Override
  protected int getCursorViewType(Cursor cursor) {
    return 0;
  }

  /**
   * attachToRoot is false because the RecyclerView attaches the item view itself.
   */
  public SearchRowHolder createRowHolder(ViewGroup parent, int viewType) {
    View searchRowView = LayoutInflater.from(activity)
        .inflate(ResourceIds.BlockType.unicode_search_row_item, parent, false);
    return new SearchRowHolder(searchRowView);
  }

  @Override
  public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
    bindRow((SearchRowHolder) holder, cursor);
  }

  public void bindRow(SearchRowHolder rowHolder, final Cursor cursor) {
    // The page number is read now and kept in a final local, because the cursor will have moved to
    // other rows by the time the click listener runs.
    final int pageNumber = cursor.getInt(cursor.getColumnIndex("PAGE_NUMBER"));

    final ViewElement viewElement = new ViewElement();
    viewElement.setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
    viewElement.setParentId(cursor.getInt(cursor.getColumnIndex("PARENT_ID")));
    viewElement.setViewType(cursor.getString(cursor.getColumnIndex("VIEW_TYPE")));
    viewElement.setData(cursor.getString(cursor.getColumnIndex("DATA")));
    viewElement.setAdditionalParse(cursor.getString(cursor.getColumnIndex("ADDITIONAL_PARSE")));
    viewElement.setWidth(cursor.getString(cursor.getColumnIndex("WIDTH")));
    viewElement.setHeight(cursor.getString(cursor.getColumnIndex("HEIGHT")));
    viewElement.setWeight(cursor.getString(cursor.getColumnIndex("WEIGHT")));
    viewElement.setPaddingTop(cursor.getInt(cursor.getColumnIndex("PADDING_TOP")));
    viewElement.setPaddingBottom(cursor.getInt(cursor.getColumnIndex("PADDING_BOTTOM")));
    viewElement.setPaddingStart(cursor.getInt(cursor.getColumnIndex("PADDING_START")));
    viewElement.setPaddingEnd(cursor.getInt(cursor.getColumnIndex("PADDING_END")));
    viewElement.setAlignParent(cursor.getString(cursor.getColumnIndex("ALIGN_PARENT")));
    viewElement.setToStartOf(cursor.getInt(cursor.getColumnIndex("TO_START_OF")));
    viewElement.setToEndOf(cursor.getInt(cursor.getColumnIndex("TO_END_OF")));
    viewElement.setBackground(cursor.getString(cursor.getColumnIndex("BACKGROUND")));
    viewElement.setBackgroundType(cursor.getString(cursor.getColumnIndex("BACKGROUND_TYPE")));
    viewElement.setLanguage(cursor.getString(cursor.getColumnIndex("LANGUAGE")));
    // A flag is true only for the exact string "Y"; any other value, or null, gives false.
    viewElement.setSupportsAudio("Y".equals(cursor.getString(cursor.getColumnIndex("SUPPORTS_AUDIO"))));
    viewElement.setAudioStartMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_START_MILLIS")));
    viewElement.setAudioEndMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_END_MILLIS")));
    viewElement.setSupportsAudioLong("Y".equals(cursor.getString(cursor.getColumnIndex("SUPPORTS_AUDIO_LONG"))));
    viewElement.setAudioLongStartMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_LONG_START_MILLIS")));
    viewElement.setAudioLongEndMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_LONG_END_MILLIS")));
    viewElement.setSearchable("Y".equals(cursor.getString(cursor.getColumnIndex("SEARCHABLE"))));

    ((ViewGroup) rowHolder.rowContainer.findViewById(ResourceIds.id.unicode_rows)).removeAllViews();
    // The line above empties unicode_rows first, because holders are recycled and would otherwise
    // still show the previous hit's views. The config then builds views for this element into the
    // container.
    UnicodeViewerConfig.create(activity).createView(activity, viewElement, rowHolder.rowContainer);

    // Each tap builds a fresh config for this adapter's file code, with the searched book's title
    // and tag, and starts the viewer at the hit's page.
    rowHolder.rowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UnicodeViewerConfig.create(activity)
            .setFileCode(fileCode)
            .setTitle(activity.getIntent().getStringExtra("TITLE"))
            .setTag(activity.getIntent().getStringExtra("TAG"))
            .setToolbarPosition(UnicodeViewerConfig.ToolbarPosition.POSITION_TOOLBAR)
            .setStartPage(pageNumber)
            .open();
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createRowHolder(parent, viewType);
  }

  /**
   * rowContainer is the search_result_row group that the element's views are drawn into. rowView
   * is the whole item view, which takes the tap.
   */
  public static class SearchRowHolder extends RecyclerView.ViewHolder {
    ViewGroup rowContainer;
    public View rowView;

    public SearchRowHolder(View itemView) {
      super(itemView);
      this.rowContainer = (ViewGroup) itemView.findViewById(ResourceIds.id.search_result_row);
      this.rowView = itemView;
    }
  }
}
