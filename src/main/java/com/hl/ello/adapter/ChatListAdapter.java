/*
 * Shows one card per row of a chat cursor: each card shows the chat name, an unread-message line
 * and a round profile picture. The picture comes from the server at a path built from a phone
 * number, found by scanning the device contacts for a display name equal to the chat name.
 * CursorRecyclerAdapter moves the cursor to the row and then calls bindView, which hands the row
 * to bindChatView. A tap opens ChatActivity for the row's id, and a long press opens
 * ProfilesContextMenu for it.
 */
package com.hl.ello.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belteza.networks.ApiClient;
import com.hl.ello.AppResources;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.ui.activities.ChatActivity;
import com.hl.ello.ui.dialogs.ProfilesContextMenu;
import com.hl.ello.ui.fragments.GroupSummary;
import com.hl.ello.util.ElloCommon;

/**
 * Adapter for showing chat list cards.
 */

public class ChatListAdapter extends CursorRecyclerAdapter {
    /**
     * Serves as the Context for the contacts query and for Glide, and as the host that starts
     * ChatActivity and shows the menu; the long-press handler casts it to AppCompatActivity, so it
     * must be one.
     */
    Activity activity;

    /**
     * Constructor for the adapter.
     *
     * @param activity Activity.
     * @param c cursor containing chat details.
     */
    public ChatListAdapter(Activity activity, Cursor c) {
        super(activity, c);
        this.activity = activity;
    }

    @Override
    protected int viewTypeFor(Cursor cursor) {
        // Every row uses the same card layout, so a single view type is enough.
        return 0;
    }


    /**
     * View holder class for chat card views.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView messageText;
        private ImageView dpImage;
        private View root;

        /**
         * Constructor.
         *
         * @param itemView Chat card view.
         */
        public ChatViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            nameText = (TextView) itemView.findViewById(AppResources.id.firstname);
            // The card's phone_no field is reused here to hold the unread-count line.
            messageText = (TextView) itemView.findViewById(AppResources.id.phone_no);
            dpImage = (ImageView) itemView.findViewById(AppResources.id.dp_image);
        }
    }

    /**
     * Method to create viewholder for chat card views.
     *
     * @param parent ViewGroup
     * @param viewType int
     *
     * @return ChatViewHolder representing the chat views.
     */
    public ChatViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View group = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.ello_new_group_contacts_cardview, parent, false);
        ChatViewHolder viewHolder = new ChatViewHolder(group);
        return  viewHolder;
    }

    /**
     * Method to find contact number based on name.
     * @param contactName Contact name.
     * @param context Context where provider to resolve address.
     * @return phone number.
     * @see Context
     */
    public String lookupPhoneNumber(String contactName, Context context) {


        // The query has no selection, so it returns every phone row on the device and the name
        // match happens in the loop below.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;


        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };


        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor =
                contentResolver.query(
                        uri, projection, null, null, null);


        // Column indexes are looked up once, before the loop, rather than on each row.
        int indexName =
                cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexNumber =
                cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);


        // moveToFirst() returns false when there are no contacts at all.
        try {
            if (cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(indexName);
                    String number = cursor.getString(indexNumber);
                    // The match is exact and case-sensitive, and the first matching row wins, so a
                    // contact with two numbers yields whichever one the provider lists first.
                    if (displayName.equals(contactName))
                    {
                        // Only dashes are removed, e.g. "555-123-4567" becomes "5551234567"; any
                        // further cleanup is done by the caller through normalizePhoneNumber.
                        return number.replace("-","");
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs both on the early return from a match and after the loop ends, so the cursor is
            // closed on every path that reaches the loop.
            cursor.close();
        }
        // Returned when no contact has this exact name.
        return "";
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor c) {
        // The cast holds because onCreateViewHolder only ever creates ChatViewHolder instances.
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        bindChatView(holder, c);
    }

    /**
     * Method to bind data to the viewholder.
     *
     * @param holder ChatViewHolder representing the views.
     * @param c cursor containing chat details.
     */
    public void bindChatView(ChatViewHolder holder, Cursor c) {
        // Read from the row the cursor sits on now; the listeners below capture this final object,
        // so they keep this row's values after the shared cursor moves on.
        final GroupSummary summary = GroupSummary.fromCursor(c);
        holder.nameText.setText(summary.getName());
        // A full contacts scan runs on every bind, on the thread that binds the view.
        String phoneno = lookupPhoneNumber(summary.getName(), activity);
        phoneno = ElloCommon.normalizePhoneNumber(phoneno);
        // For example, a normalized number N gives the server URL followed by
        // /uploads/profile/N.jpg.
        final String url = ApiClient.getServerUrl() + "/uploads/profile/" + phoneno + ".jpg";
        // Disk and memory caching are both off, so the picture is fetched again on each bind; a
        // failed or null load shows no_dp_image, cropped to a circle like a loaded picture.
        Glide.with(activity).load(new CommunityImageUrl(url, 300)).apply(new com.bumptech.glide.request.RequestOptions().error(AppResources.drawable.no_dp_image).fallback(AppResources.drawable.no_dp_image).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000)).into(holder.dpImage);
        // The count arrives as a String and is parsed here, so a non-numeric value throws
        // NumberFormatException; 1 gives "1 new message" and 3 gives "3 new messages".
        int unreadCount = Integer.parseInt(summary.getCount());
        if (unreadCount > 0) {
            holder.messageText.setText(String.format("%d new message%s", unreadCount, unreadCount == 1 ? "" : "s"));
        } else {
            // Cleared because holders are recycled; without this a row with no unread messages
            // would show the count of an earlier row.
            holder.messageText.setText("");
        }
        // Listeners are set again on each bind, replacing those left from the holder's previous
        // row.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                // The id travels as a String extra under the key PROFILE_ID.
                intent.putExtra("PROFILE_ID", String.valueOf(summary.getId()));
                ElloCommon.startActivityWithFade(activity, intent, false);
            }
        });

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The id is parsed as an int for the menu; returning true consumes the long press
                // so the click listener does not fire as well.
                ProfilesContextMenu.newInstance(Integer.parseInt(summary.getId()))
                        .show(((android.support.v7.app.AppCompatActivity) activity).getFragmentManager(), "ProfilesContextMenu");
                return true;
            }

        });
    }

    /**
     * Method to create new viewholder.
     *
     * @param viewGroup ViewGroup
     * @param i int
     *
     * @return ChatViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }
}
