/*
 * Binds a plain text status row from the cursor: the message text, hidden when null or empty, and
 * the formatted time. The status ImageView is looked up in the constructor, but bind does not
 * change it.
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

public class TextStatusAltViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private TextView messageView;
    private TextView dateView;
    ImageView statusView;
    /**
     * The activity parameter is accepted but not stored; only the three views are cached.
     */
    public TextStatusAltViewHolder(View convertView, Activity activity) {
        super(convertView);

        // cache views
        messageView = (TextView) convertView.findViewById(AppResources.id.message_text);
        dateView = (TextView) convertView.findViewById(AppResources.id.date);
        statusView = (ImageView) convertView.findViewById(AppResources.id.status);

    }

    @Override
    public void bind(Cursor cursor) {

        // The cursor must already point at the row to show.
        ChatMessage chatMessage = ChatMessage.fromCursor(cursor);
        String msg = chatMessage.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden so a recycled holder cannot show an earlier
            // message.
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
        // The time is shown even when the message text is empty.
        String dtimestamp = chatMessage.getTimestamp();
        dateView.setText(DateUtils.formatMessageTime(dtimestamp));
    }
}
