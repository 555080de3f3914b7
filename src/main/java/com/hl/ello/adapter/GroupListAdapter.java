package com.hl.ello.adapter;

import android.app.Activity;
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
import com.hl.ello.AppResources;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.ui.activities.chatActivityGroup;
import com.hl.ello.ui.dialogs.ProfilesContextMenu;
import com.hl.ello.ui.fragments.GroupSummary;
import com.hl.ello.util.ElloCommon;

/**
 * Adapter for showing group list cards.
 */
public class GroupListAdapter extends CursorRecyclerAdapter {
    Activity activity;

    /**
     * Constructor for the adapter.
     *
     * @param activity Activity
     * @param c cursor containing group details.
     *
     */
    public GroupListAdapter(Activity activity, Cursor c) {
        super(activity, c);
        this.activity = activity;
    }

    @Override
    protected int viewTypeFor(Cursor cursor) {
        // All group cards share one layout, so there is a single view type.
        return 0;
    }


    /**
     * View holder class for group card views.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView messageText;
        private ImageView dpImage;
        private View root;

        /**
         * Constructor.
         *
         * @param itemView Group card view.
         */
        public GroupViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            nameText = (TextView) itemView.findViewById(AppResources.id.firstname);
            // This reuses the contacts card layout; its phone_no view holds the unread-message
            // line.
            messageText = (TextView) itemView.findViewById(AppResources.id.phone_no);
            dpImage = (ImageView) itemView.findViewById(AppResources.id.dp_image);
        }
    }

    /**
     * Method to create viewholder for group card views.
     *
     * @param parent ViewGroup
     * @param viewType int
     *
     * @return GroupViewHolder representing the group card views.
     */
    public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // This is the same card layout the contact lists use, so the ids looked up in
        // GroupViewHolder must exist in it.
        View group = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.ello_new_group_contacts_cardview, parent, false);
        GroupViewHolder viewHolder = new GroupViewHolder(group);
        return  viewHolder;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor c) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        bindGroupView(holder, c);
    }

    /**
     * Method to bind data to the viewholder.
     *
     * @param holder GroupViewHolder representing the views.
     * @param c cursor containing group details.
     */
    public void bindGroupView(GroupViewHolder holder, Cursor c) {
        final GroupSummary summary = GroupSummary.fromCursor(c);
        holder.nameText.setText(summary.getName());
        // Group pictures are keyed by the server's group id (CHAT_ID), e.g. id 42 gives <server>/uploads/group/42.jpg.
        final String url = ApiClient.getServerUrl() + "/uploads/group/" + c.getString(c.getColumnIndex("CHAT_ID")) + ".jpg";
        Glide.with(activity).load(new CommunityImageUrl(url, 300)).apply(new com.bumptech.glide.request.RequestOptions().error(AppResources.drawable.no_dp_image).fallback(AppResources.drawable.no_dp_image).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000)).into(holder.dpImage);

        // getCount is a string. A non-numeric or null value makes parseInt throw and the bind
        // fails.
        int unreadCount = Integer.parseInt(summary.getCount());
        if (unreadCount > 0) {
            // For example, 1 gives "1 new message" and 3 gives "3 new messages".
            holder.messageText.setText(String.format("%d new message%s", unreadCount, unreadCount == 1 ? "" : "s"));
        } else {
            holder.messageText.setText("");
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), chatActivityGroup.class);
                // The group id is passed as a string extra under "PROFILE_ID".
                intent.putExtra("PROFILE_ID", String.valueOf(summary.getId()));
                ElloCommon.startActivityWithFade(activity, intent, false);

            }
        });

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getId must parse as an int. The host activity must be of the cast type, or a
                // ClassCastException is thrown.
                ProfilesContextMenu.newInstance(Integer.parseInt(summary.getId()))
                        .show(((android.support.v7.app.AppCompatActivity) activity).getFragmentManager(), "ProfilesContextMenu");
                // Returning true consumes the long press, so no click follows it.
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
     * @return GroupViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }
}
