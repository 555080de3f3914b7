/*
 * Shows one media thumbnail with its message time. bind loads the attachment path through Glide,
 * or hides the image when the message has no attachment.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.DateUtils;

public class MediaThumbListViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    public ImageView imageView;
    private TextView dateView;
    private Activity activity;

    /**
     * The views are cached once. The activity scopes the Glide requests made in bind.
     */
    public MediaThumbListViewHolder(View convertView, Activity activity) {
        super(convertView);
        this.imageView = (ImageView) convertView.findViewById(AppResources.id.image);
        this.dateView = (TextView) convertView.findViewById(AppResources.id.date);
        this.activity = activity;
    }

    @Override
    public void bind(Cursor cursor) {
        // The cursor must already be positioned on the row to show.
        final ChatMessage chatMessage = ChatMessage.fromCursor(cursor);
        try {
            String imagePath = chatMessage.getAttachmentPath();
            if(imagePath != null) {
                Glide.with(activity)
                        .load(imagePath)
                        .into(imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the bitmap before hiding keeps a recycled holder from showing an old
                // thumbnail if it is made visible again.
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
            }
            // The time is set whether or not there is an image.
            String dtimestamp = chatMessage.getTimestamp();
            dateView.setText(DateUtils.formatMessageTime(dtimestamp));
        } catch(Exception e) {
            Log.e("myerror", "error: "+e.getMessage(), e);
        }
    }

    }
