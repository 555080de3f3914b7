/*
 * Shows contacts from a cursor as cards with name, number and a round profile photo, and opens a
 * chat when a card is tapped. bindUser reads each row as a ContactItem and loads the photo from
 * the server. The click handler looks up a profile row with the same chat id through the
 * DataProvider content provider, updating it if found and inserting it if not. openChat then
 * starts ChatActivity with that row's _id.
 */
package com.hl.ello.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belteza.networks.ApiClient;
import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.ui.activities.ChatActivity;
import com.hl.ello.ui.fragments.ContactItem;
import com.hl.ello.util.ElloCommon;

public class UserContactsAdapter extends CursorRecyclerAdapter {

    Activity activity;


    /**
     * Reads column 0 of the first row as the profile id; both queries that reach here put _id
     * first in their projection. The cursor needs at least one row, and the caller closes it
     * afterwards.
     */
    private void openChat(Cursor cursor) {
        cursor.moveToFirst();
        Intent toChat = new Intent(getContext(), ChatActivity.class);
        toChat.putExtra("PROFILE_ID", String.valueOf(cursor.getInt(0)));
        ElloCommon.startActivityWithFade(activity, toChat, false);

    }


    public UserContactsAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.activity = activity;

    }

    @Override
    protected int viewTypeFor(Cursor cursor) {
        // Every row shares one view type, so a single layout serves the whole list.
        return 0;
    }

    public UserViewHolder inflateUserView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.ello_new_group_contacts_cardview, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindUser((UserViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateUserView(parent, viewType);
    }

    public void bindUser(final UserViewHolder holder, Cursor cursor) {

        final ContactItem contact = ContactItem.fromCursor(cursor);

        holder.nameText.setText(contact.getName());
        holder.phoneText.setText(contact.getNumber());

        // The photo path is built from the contact's number: a number of 12345 gives the server
        // URL followed by /uploads/profile/12345.jpg.
        String url = ApiClient.getServerUrl() + "/uploads/profile/" + contact.getNumber() + ".jpg";
        // Disk and memory caches are both skipped, so the photo is fetched again on each bind.
        // no_dp_image shows on an error or a null model, and the result is circle-cropped and
        // faded in over 1000 ms.
        Glide.with(this.activity).load(new CommunityImageUrl(url, 300))
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .error(R.drawable.no_dp_image)
                        .fallback(R.drawable.no_dp_image)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000))
                .into(holder.photoView);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NAME, CHAT_ID and PROFILE_TYPE 0 are written whether the profile row is new or
                // already exists.
                ContentValues values = new ContentValues(3);
                values.put("NAME", contact.getName());
                values.put("CHAT_ID", contact.getNumber());
                values.put("PROFILE_TYPE", 0);
                Cursor similarChatCursor = getContext().getContentResolver().query(DataProvider.profileUri, new String[]{"_id", "NAME", "CHAT_ID"}, "CHAT_ID=?", new String[]{contact.getNumber()}, null);
                // A profile that already has this CHAT_ID is updated in place rather than
                // duplicated, then opened from the same cursor.
                if (similarChatCursor.getCount() != 0) {
                    getContext().getContentResolver().update(DataProvider.profileUri, values, "CHAT_ID=?", new String[]{contact.getNumber()});
                    openChat(similarChatCursor);
                    similarChatCursor.close();

                } else {
                    // After inserting, the profile is queried again by CHAT_ID to get the _id the
                    // chat screen needs.
                    getContext().getContentResolver().insert(DataProvider.profileUri, values);
                    Cursor cursor = getContext().getContentResolver().query(DataProvider.profileUri, new String[]{"_id"}, "CHAT_ID=?", new String[]{contact.getNumber()}, null);

                    openChat(cursor);
                    cursor.close();
                }

            }
        });

    }


    /**
     * Looks up the card's views once, so each bind only sets text and loads the image.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private TextView nameText;
        private TextView phoneText;
        private ImageView photoView;
        private ImageView fullImage;


        public UserViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.firstname);
            phoneText = (TextView) itemView.findViewById(R.id.phone_no);
            photoView = (ImageView) itemView.findViewById(R.id.dp_image);
            fullImage = (ImageView) itemView.findViewById(R.id.fullimage);

        }
    }
}
