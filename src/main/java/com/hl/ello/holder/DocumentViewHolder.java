/*
 * Shows a file-attachment row. bind stores the attachment path in url, shows the file name and
 * time, and then does one of two things: it shows transfer progress, or, once progress is 100, it
 * makes the whole row clickable. openFile hands url to any app that can view it through an
 * ACTION_VIEW intent, so it relies on bind having set url first.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

public class DocumentViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private TextView titleView;
    private TextView dateView;
    private ArcProgress progressView;
    private FrameLayout controlHolder;
    /**
     * Each bind sets this and openFile reads it at tap time, so a tap opens the row most recently
     * bound to this holder.
     */
    String url;

    public DocumentViewHolder(View convertView, final Activity activity) {
        super(convertView);

        // cache views
        dateView = (TextView) convertView.findViewById(AppResources.id.date);
        progressView = (ArcProgress) convertView.findViewById(AppResources.id.arc_progress);
        titleView = (TextView) convertView.findViewById(AppResources.id.title);
        controlHolder = (FrameLayout) convertView.findViewById(AppResources.id.control_btn_holder);

    }

    public void openFile() {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivityInfo(ElloCommon.getAppContext().getPackageManager(), 0) != null) {
            ElloCommon.getAppContext().startActivity(intent);
        }
    }


    @Override
    public void bind(Cursor cursor) {
        final ChatMessage chatMessage = ChatMessage.fromCursor(cursor);
        url =  chatMessage.getAttachmentPath() ;
        // Only the last path segment goes to ElloCommon.getFileName. For example, a path ending in
        // "/docs/report.pdf" yields the segment "report.pdf".
        String fileName = Uri.parse(url).getLastPathSegment();
        titleView.setText(ElloCommon.getFileName(fileName));

        String dtimestamp = chatMessage.getTimestamp();
        dateView.setText(DateUtils.formatMessageTime(dtimestamp));


        // The listener is cleared first so that a recycled holder still showing progress cannot
        // open the file of the row it showed before.
        itemView.setOnClickListener(null);
        // Any value other than exactly 100 counts as unfinished and shows the arc at that
        // percentage.
        if (chatMessage.getProgressPercent() != 100) {
            controlHolder.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(chatMessage.getProgressPercent());
        } else {
            progressView.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFile();
                }
            });
        }
    }
}
