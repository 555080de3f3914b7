/*
 * Binds a single media thumbnail and its message time from the cursor. When the attachment path is
 * null, the image is cleared and collapsed instead of loaded through Glide.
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

public class MediaThumbViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    public ImageView imageView;
    private TextView dateView;
    private Activity activity;

    /**
     * The image and date views are looked up once here; the activity is stored for scoping Glide
     * loads.
     */
    public MediaThumbViewHolder(View convertView, Activity activity) {
        super(convertView);
        this.imageView = (ImageView) convertView.findViewById(AppResources.id.image);
        this.dateView = (TextView) convertView.findViewById(AppResources.id.date);
        this.activity = activity;
    }

    @Override
    public void bind(Cursor cursor) {
        // ChatMessage.fromCursor reads the row at the cursor's current position.
        final ChatMessage chatMessage = ChatMessage.fromCursor(cursor);
        try {
            String imagePath = chatMessage.getAttachmentPath();
            if(imagePath != null) {

                Glide.with(activity)
                        .load(imagePath)
                        .into(imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                // A recycled holder keeps its old bitmap unless it is cleared here.
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
            }
            // The formatted time is shown for rows with and without an attachment.
            String dtimestamp = chatMessage.getTimestamp();
            dateView.setText(DateUtils.formatMessageTime(dtimestamp));
        } catch(Exception e) {
            Log.e("myerror", "error: "+e.getMessage(), e);
        }
    }

    }
