/*
 * Shows a table of contents as RecyclerView rows, one per ContentItem, with a number, a title and
 * a page number. Each row is tinted from the item's colour strings, and a tap asks the hosting
 * activity to open that item's page. The activity passed in must be a PDFContentsActivity, because
 * the click handler casts it to that type.
 */
package com.belteza.pdfviewer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.common.util.HLApplication;
import com.belteza.pdfviewer.R;
import com.belteza.pdfviewer.model.ContentItem;
import com.belteza.pdfviewer.ui.activities.PDFContentsActivity;

import java.util.List;

public class ContentsAdapter extends RecyclerView.Adapter<ContentsAdapter.ContentsViewHolder>
{
    private List<ContentItem> items;
    private Activity activity;
    public ContentsAdapter(Activity activity, List<ContentItem> items)
    {
        this.activity =activity;
        this.items=items;
    }

    /**
     * Null or empty text sets the view to GONE and leaves its old text unchanged; because recycled
     * holders are rebound with the visibility set every time, a hidden view never shows stale
     * text.
     */
    private void setTextOrHide(TextView view,String text)
    {
        int visibility;
        if(TextUtils.isEmpty(text))
        {
            visibility=View.GONE;
        }
        else
        {
            visibility= View.VISIBLE;
            view.setText(text);
        }
        view.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        // The list is read as given and not copied, so changes to it show only after the adapter
        // is notified.
        return items.size();
    }

    @Override
    public ContentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentsViewHolder(LayoutInflater.from(activity).inflate(R.layout.contents_row_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ContentsViewHolder viewHolder, int position)
    {
        final ContentItem item=items.get(position);
        setTextOrHide(viewHolder.titleNumberView,item.getNumber());
        setTextOrHide(viewHolder.titleView,item.getTitle());
        // The page is an int turned to text, so it is never empty and is always shown; for
        // example, page 0 shows "0".
        setTextOrHide(viewHolder.pageNumberView,String.valueOf(item.getPage()));
        // One color string tints all three text views, black by default. The background is read from
        // its own string and stays clear by default.
        viewHolder.titleView.setTextColor(HLApplication.parseColorOrDefault(item.getColor(),Color.BLACK));
        viewHolder.titleNumberView.setTextColor(HLApplication.parseColorOrDefault(item.getColor(),Color.BLACK));
        viewHolder.pageNumberView.setTextColor(HLApplication.parseColorOrDefault(item.getColor(),Color.BLACK));
        viewHolder.rowView.setBackgroundColor(HLApplication.parseColorOrDefault(item.getBackgroundColor(),Color.TRANSPARENT));
        // The item is captured as final, so a tap opens the page of the item bound to this row,
        // not the item at some later position. A host that is not a PDFContentsActivity throws
        // ClassCastException on the first tap.
        viewHolder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PDFContentsActivity)activity).openPage(item.getPage());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Looks up the three text views once when the row is created so binding does not search the
     * layout again; the whole row is the click and background target.
     */
    public static class ContentsViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleNumberView;
        public TextView titleView;
        public TextView pageNumberView;
        public View rowView;
        public ContentsViewHolder(View itemView)
        {
            super(itemView);
            titleNumberView=(TextView)itemView.findViewById(R.id.title_number);
            titleView=(TextView)itemView.findViewById(R.id.title);
            pageNumberView=(TextView)itemView.findViewById(R.id.page_number);
            rowView=itemView;
        }
    }
}
