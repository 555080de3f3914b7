/*
 * Fills a text status row from the cursor's current position: the message text, collapsed when
 * null or empty, and the message time. bind never changes the status icon cached in the
 * constructor.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.DateUtils;

public class TextStatusViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private TextView messageView;
    private TextView dateView;
    ImageView statusView;
    /**
     * Only the views are kept; the activity argument is not used.
     */
    public TextStatusViewHolder(View convertView, Activity activity) {
        super(convertView);

        // cache views
        messageView = (TextView) convertView.findViewById(AppResources.id.message_text);
        dateView = (TextView) convertView.findViewById(AppResources.id.date);
        statusView = (ImageView) convertView.findViewById(AppResources.id.status);

    }

    @Override
    public void bind(Cursor cursor) {

        // ChatMessage.fromCursor reads the row the cursor points at, so the caller positions the
        // cursor first.
        ChatMessage chatMessage = ChatMessage.fromCursor(cursor);
        String msg = chatMessage.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text together with hiding it keeps a reused holder free of a previous
            // row's message.
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
        // The date is set on every bind, with or without message text.
        String dtimestamp = chatMessage.getTimestamp();
        dateView.setText(DateUtils.formatMessageTime(dtimestamp));
    }
}
