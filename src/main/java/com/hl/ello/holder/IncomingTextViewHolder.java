/*
 * Binds one incoming text message row from the cursor: the message text, the sender's name and the
 * formatted time. The sender-name row is shown only when there is message text, so an empty
 * message collapses both the text and the name.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.DateUtils;
import com.belteza.networks.ApiClient;

public class IncomingTextViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private TextView messageView;
    private TextView dateView;
    private TextView nameView;
    private ImageView avatarView;
    private LinearLayout nameInGroup;
    private Activity activity;

    /**
     * The views are cached once here; the activity is stored along with them.
     */
    public IncomingTextViewHolder(View convertView, Activity activity) {
        super(convertView);

        // cache views
        messageView = (TextView) convertView.findViewById(AppResources.id.message_text);
        dateView = (TextView) convertView.findViewById(AppResources.id.date);
        nameView = (TextView) convertView.findViewById(AppResources.id.name_in_group_tv);
        avatarView = (ImageView) convertView.findViewById(AppResources.id.dp_image);
        nameInGroup = (LinearLayout) convertView.findViewById(AppResources.id.name_in_group);
        this.activity = activity;

    }

    /**
     * A null or empty message (TextUtils.isEmpty) clears and hides the text and blanks the name.
     * One visibility value is then applied to both the name view and its container, so the two
     * always match.
     */
    @Override
    public void bind(Cursor cursor) {

        ChatMessage chatMessage = ChatMessage.fromCursor(cursor);
        String msg = chatMessage.getMessage();
        String rowId = chatMessage.getMessageId();

        // the sender name row follows the message text's visibility
        int visibility;
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            visibility = View.VISIBLE;
            messageView.setVisibility(View.VISIBLE);
            nameView.setText(chatMessage.resolveContactName());
            String path = ApiClient.getServerUrl() + "/uploads/profile/" + chatMessage.getFrom() + ".jpg";

        } else {
            messageView.setText("");
            visibility = View.GONE;
            messageView.setVisibility(View.GONE);
            nameView.setText("");
        }
        nameView.setVisibility(visibility);
        nameInGroup.setVisibility(visibility);
        // The time is set on every bind, whatever the message text.
        String dtimestamp = chatMessage.getTimestamp();
        dateView.setText(DateUtils.formatMessageTime(dtimestamp));

        // Each bind attaches a new listener that replaces any earlier one on this recycled item;
        // its handler takes no action.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
