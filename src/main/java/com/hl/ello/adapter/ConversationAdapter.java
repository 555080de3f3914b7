/*
 * Renders a chat conversation from a database cursor, with a separate row layout and view holder
 * for each message kind and direction. viewTypeFor reads the current row as a ChatMessage and
 * turns its sender and message type into an integer code. onCreateViewHolder switches on that code
 * to inflate the matching layout and holder, and bindView hands the cursor to that holder to fill
 * itself. Audio holders are released when recycled, and one MultiSelector, created with selection
 * off, is shared only with outgoing image rows.
 */
package com.hl.ello.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hl.ello.R;
import com.hl.ello.holder.AudioGroupViewHolder;
import com.hl.ello.holder.AudioViewHolder;
import com.hl.ello.holder.IncomingVideoViewHolder;
import com.hl.ello.holder.ChatImageViewHolder;
import com.hl.ello.holder.OutgoingVideoViewHolder;
import com.hl.ello.holder.ContactViewHolder;
import com.hl.ello.holder.CursorBinder;
import com.hl.ello.holder.DocumentViewHolder;
import com.hl.ello.holder.FileGroupViewHolder;
import com.hl.ello.holder.FileViewHolder;
import com.hl.ello.holder.IncomingTextViewHolder;
import com.hl.ello.holder.MediaThumbListViewHolder;
import com.hl.ello.holder.MediaThumbViewHolder;
import com.hl.ello.holder.DownloadViewHolder;
import com.hl.ello.holder.OutgoingImageViewHolder;
import com.hl.ello.holder.TextStatusAltViewHolder;
import com.hl.ello.holder.TextStatusViewHolder;
import com.hl.ello.holder.VcardViewHolder;
import com.hl.ello.model.ChatMessage;

public class ConversationAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {


    /**
     * Type codes come in pairs: each outgoing kind is even and its incoming partner is the next
     * odd number, from text (0, 1) up to contact cards (16, 17). 18 is the one code shared by both
     * directions.
     */
    private static final int INCOMING_TEXT = 1;
    public static final int OUTGOING_TEXT = 0;

    private static final int INCOMING_IMAGE = 3;
    private static final int OUTGOING_IMAGE = 2;

    private static final int INCOMING_DOCUMENT = 11;
    private static final int OUTGOING_DOCUMENT = 10;

    private static final int INCOMING_VCARD = 17;
    private static final int OUTGOING_VCARD = 16;

    private static final int INCOMING_LOCATION = 15;
    private static final int OUTGOING_LOCATION = 14;

    /**
     * Audio and voice notes get separate codes but, in onCreateViewHolder, the same layouts and
     * holder classes.
     */
    private static final int OUTGOING_VIDEO   = 4;
    private static final int INCOMING_VIDEO   = 5;
    private static final int INCOMING_AUDIO   = 7;
    private static final int OUTGOING_AUDIO   = 6;
    private static final int INCOMING_APP     = 13;
    private static final int OUTGOING_APP     = 12;
    private static final int INCOMING_VOICE   = 9;
    private static final int OUTGOING_VOICE   = 8;
    private static final int COMMUNITY_CREATED = 18;


    private Activity activity;

    /**
     * Created once per adapter, so every outgoing image row shares the same selection state.
     */
    private com.bignerdranch.android.multiselector.MultiSelector mediaHelper = new com.bignerdranch.android.multiselector.MultiSelector();
    private final int maxWidth = 700;
    private final int maxHeight = 500;


    public ConversationAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.activity = activity;
        // Starts with selection mode off and nothing selected.
        this.mediaHelper.setSelectable(false);
        this.mediaHelper.clearSelections();
    }

    @Override
    protected int viewTypeFor(Cursor cursor) {
        // Reads the cursor's current row; the cursor is not moved here.
        ChatMessage chatMessage = ChatMessage.fromCursor(cursor);
        // A message without a sender was written by this user
        if (TextUtils.isEmpty(chatMessage.getFrom())) {
            // TextUtils.isEmpty treats both null and an empty string as no sender, so either one
            // makes the row outgoing. Switching on a String throws NullPointerException if
            // getMessageType() returns null.
            switch (chatMessage.getMessageType()) {
                case "TEXT":
                    return OUTGOING_TEXT;
                case "IMAGE":
                    return OUTGOING_IMAGE;
                case "VIDEO":
                    return OUTGOING_VIDEO;
                case "AUDIO":
                    return OUTGOING_AUDIO;
                case "VOICE_NOTE":
                    return OUTGOING_VOICE;
                case "FILE":
                    return OUTGOING_DOCUMENT;
                case "APP":
                    return OUTGOING_APP;
                case "LOCATION":
                    return OUTGOING_LOCATION;
                case "CONTACT":
                    return OUTGOING_VCARD;
                case "USER_JOINED":
                    // USER_JOINED maps to COMMUNITY_CREATED in both branches, so join notices look
                    // the same whoever sent them.
                    return COMMUNITY_CREATED;

            }
        } else {
            // Same mapping as above but with the odd incoming codes; for example, an IMAGE message
            // with a sender gives 3 rather than 2.
            switch (chatMessage.getMessageType()) {
                case "TEXT":
                    return INCOMING_TEXT;
                case "IMAGE":
                    return INCOMING_IMAGE;
                case "VIDEO":
                    return INCOMING_VIDEO;
                case "AUDIO":
                    return INCOMING_AUDIO;
                case "VOICE_NOTE":
                    return INCOMING_VOICE;
                case "FILE":
                    return INCOMING_DOCUMENT;
                case "APP":
                    return INCOMING_APP;
                case "LOCATION":
                    return INCOMING_LOCATION;
                case "CONTACT":
                    return INCOMING_VCARD;
                case "USER_JOINED":
                    return COMMUNITY_CREATED;
            }
        }

        // Any unrecognised message type ends up here, so such messages render as outgoing text
        // rows.
        return OUTGOING_TEXT;
    }


    /**
     * Each holder built by onCreateViewHolder must implement CursorBinder or this cast throws
     * ClassCastException. The holder reads what it needs from the cursor's current row.
     */
    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        ((CursorBinder) holder).bind(cursor);
    }

    /**
     * An audio row lets go of its player when it is recycled, and so when the list is dropped.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AudioViewHolder) ((AudioViewHolder) holder).release();
        if (holder instanceof AudioGroupViewHolder) ((AudioGroupViewHolder) holder).release();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context lets rows pick up the list's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        // Every code viewTypeFor can return has a case here, so holder is null only for codes
        // outside 0 to 18.
        switch (viewType) {
            case OUTGOING_TEXT:
                // The parent is passed so the row's layout params apply, and attachToRoot is false
                // because RecyclerView attaches the row itself.
                itemView = inflater.inflate(R.layout.ello_conversation_row_text_right, parent, false);
                holder = new TextStatusViewHolder(itemView, this.activity);
                break;
            case INCOMING_TEXT:
                itemView = inflater.inflate(R.layout.ello_conversation_row_text_left, parent, false);
                holder = new IncomingTextViewHolder(itemView, this.activity);
                break;
            case OUTGOING_IMAGE:
                itemView = inflater.inflate(R.layout.ello_conversation_row_image_right, parent, false);
                // Only this holder receives the shared MultiSelector.
                holder = new OutgoingImageViewHolder(itemView, this.activity, this.mediaHelper);
                break;
            case INCOMING_IMAGE:
                itemView = inflater.inflate(R.layout.ello_conversation_row_image_left, parent, false);
                holder = new ChatImageViewHolder(itemView, this.activity);
                break;
            case OUTGOING_DOCUMENT:
                itemView = inflater.inflate(R.layout.ello_conversation_row_document_right, parent, false);
                holder = new DocumentViewHolder(itemView, this.activity);
                break;
            case INCOMING_DOCUMENT:
                itemView = inflater.inflate(R.layout.ello_conversation_row_document_left, parent, false);
                holder = new FileGroupViewHolder(itemView, this.activity);
                break;
            case OUTGOING_VIDEO:
                itemView = inflater.inflate(R.layout.ello_conversation_row_video_right, parent, false);
                holder = new OutgoingVideoViewHolder(itemView, this.activity);
                break;
            case INCOMING_VIDEO:
                itemView = inflater.inflate(R.layout.ello_conversation_row_video_left, parent, false);
                holder = new IncomingVideoViewHolder(itemView, this.activity);
                break;
            case OUTGOING_AUDIO:
                itemView = inflater.inflate(R.layout.ello_conversation_row_audio_right, parent, false);
                holder = new AudioViewHolder(itemView, this.activity);
                break;
            case INCOMING_AUDIO:
                itemView = inflater.inflate(R.layout.ello_conversation_row_audio_left, parent, false);
                holder = new AudioGroupViewHolder(itemView, this.activity);
                break;
            // Voice notes reuse the audio layouts and holders, so onViewRecycled releases them the
            // same way as audio rows.
            case OUTGOING_VOICE:
                itemView = inflater.inflate(R.layout.ello_conversation_row_audio_right, parent, false);
                holder = new AudioViewHolder(itemView, this.activity);
                break;
            case INCOMING_VOICE:
                itemView = inflater.inflate(R.layout.ello_conversation_row_audio_left, parent, false);
                holder = new AudioGroupViewHolder(itemView, this.activity);
                break;
            case OUTGOING_APP:
                itemView = inflater.inflate(R.layout.ello_conversation_row_app_right, parent, false);
                holder = new DownloadViewHolder(itemView, this.activity);
                break;
            case INCOMING_APP:
                itemView = inflater.inflate(R.layout.ello_conversation_row_app_left, parent, false);
                holder = new FileViewHolder(itemView, this.activity);
                break;
            case OUTGOING_LOCATION:
                itemView = inflater.inflate(R.layout.ello_conversation_row_location_right, parent, false);
                holder = new MediaThumbListViewHolder(itemView, this.activity);
                break;
            case INCOMING_LOCATION:
                itemView = inflater.inflate(R.layout.ello_conversation_row_location_left, parent, false);
                holder = new MediaThumbViewHolder(itemView, this.activity);
                break;
            case OUTGOING_VCARD:
                itemView = inflater.inflate(R.layout.ello_conversation_row_contact_right, parent, false);
                holder = new VcardViewHolder(itemView, this.activity);
                break;
            case INCOMING_VCARD:
                itemView = inflater.inflate(R.layout.ello_conversation_row_contact_left, parent, false);
                holder = new ContactViewHolder(itemView, this.activity);
                break;
            // The same layout and holder serve join notices from either direction.
            case COMMUNITY_CREATED:
                itemView = inflater.inflate(R.layout.ello_conversation_row_user_joined, parent, false);
                holder = new TextStatusAltViewHolder(itemView, this.activity);
                break;

        }
        return holder;
    }
}
