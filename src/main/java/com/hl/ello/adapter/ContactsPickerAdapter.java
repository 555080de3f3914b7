/*
 * Binds contact rows, read from the _id, CONTACT_NUMBER and CONTACT_NAME columns, to cards that
 * toggle a check mark on each tap. Selection lives in a MultiSelector keyed by the contact's _id,
 * and every toggle is reported to ContactsPickerActivity.setContactSelected, so the activity keeps
 * the running list of chosen contacts. Each card also loads a round profile picture from the
 * server by the raw phone number. CursorRecyclerAdapter positions the cursor before bindView is
 * called.
 */
package com.hl.ello.adapter;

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
import com.hl.ello.model.Contact;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.ui.activities.ContactsPickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that fills data on contacts picker activity.
 */
public class ContactsPickerAdapter extends CursorRecyclerAdapter {
    /**
     * Selected contacts tracker.
     **/
    private com.bignerdranch.android.multiselector.MultiSelector selectionState = new com.bignerdranch.android.multiselector.MultiSelector();

    /**
     * Activity hosting the contacts picker.
     */
    private ContactsPickerActivity activity;

    /**
     * Phone numbers in this list get the onChat icon when their card is bound.
     */
    private List<String> selectedNumbers = new ArrayList<>();


    /**
     * Constructor for contacts picker adapter
     *
     * @param activity Activity calling adapter.
     * @param c        Cursor containing contact details.
     */
    public ContactsPickerAdapter(ContactsPickerActivity activity, Cursor c) {
        super(activity, c);
        this.activity = activity;
        // Selection must be enabled for tapSelection to toggle anything, and it starts empty so no
        // contact is checked at first.
        selectionState.setSelectable(true);
        selectionState.clearSelections();
    }

    @Override
    protected int viewTypeFor(Cursor cursor) {
        // All rows share a single card layout.
        return 0;
    }

    /**
     * Viewholder for contact card view.
     */
    public class ContactViewHolder extends com.bignerdranch.android.multiselector.SwappingHolder {
        public TextView nameText;
        public TextView phoneText;
        public ImageView dpImage;
        public ImageView checkImage;
        public ImageView onChatImage;
        public View root;

        /**
         * Constructor for the contacts card view holder.
         *
         * @param itemView   View.
         */
        public ContactViewHolder(View itemView) {
            // The holder is an inner class so it can hand the adapter's selectionState to
            // SwappingHolder.
            super(itemView, selectionState);
            nameText = (TextView) itemView.findViewById(AppResources.id.firstname);
            phoneText = (TextView) itemView.findViewById(AppResources.id.phone_no);
            dpImage = (ImageView) itemView.findViewById(AppResources.id.dp_image);
            checkImage = (ImageView) itemView.findViewById(AppResources.id.check);
            onChatImage = (ImageView) itemView.findViewById(AppResources.id.onChat_image);
            root = itemView;
            // The selection-mode background is set to the default one, so the check icon alone
            // marks a selected card.
            setSelectionModeBackgroundDrawable(getDefaultModeBackgroundDrawable());
        }
    }

    /**
     * Method called to create new ContactViewHolder.
     *
     * @param parent   View group.
     * @param viewType int.
     * @return ContactViewHolder.
     */
    public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View contact = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.ello_new_group_contacts_cardview, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(contact);
        return viewHolder;
    }

    /**
     * Method called to bind ContactViewHolder.
     *
     * @param viewHolder ContactViewHolder.
     * @param c          Cursor object.
     */
    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor c) {
        // The cast holds because onCreateViewHolder only creates ContactViewHolder instances.
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        bindContactView(holder, c);

    }

    /**
     *Method to bind contact details to the view holder.
     *
     * @param holder ContactViewholder representing the views.
     * @param c      cursor containing details.
     */
    public void bindContactView(ContactViewHolder holder, Cursor c) {
        // These column names must exist in the cursor given to the adapter.
        final int contactId = c.getInt(c.getColumnIndex("_id"));
        final String phone = c.getString(c.getColumnIndex("CONTACT_NUMBER"));
        final String name = c.getString(c.getColumnIndex("CONTACT_NAME"));
        holder.nameText.setText(name);
        holder.phoneText.setText(phone);
        holder.onChatImage.setVisibility(selectedNumbers.contains(phone) ? View.VISIBLE : View.GONE);
        // Recomputed on every bind because holders are recycled; the contact _id goes in the
        // position argument and the id argument is fixed at 0L, so selection follows the contact,
        // not the list slot.
        holder.checkImage.setVisibility(selectionState.isSelected(contactId, 0L) ? View.VISIBLE : View.GONE);
        // The number is used as stored, e.g. CONTACT_NUMBER "5551234" gives the server URL
        // followed by /uploads/profile/5551234.jpg.
        final String url = ApiClient.getServerUrl() + "/uploads/profile/" + phone + ".jpg";
        // A progress animation shows while the picture loads; caching is off, so it is fetched
        // again on each bind.
        Glide.with(activity).load(new CommunityImageUrl(url, 300)).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(AppResources.drawable.progress_animation).error(AppResources.drawable.no_dp_image).fallback(AppResources.drawable.no_dp_image).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000)).into(holder.dpImage);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tapSelection toggles the entry and returns true while the selector is
                // selectable; isSelected then reports the new state.
                if (selectionState.tapSelection(contactId, 0L)) {
                    if (selectionState.isSelected(contactId, 0L)) {
                        holder.checkImage.setVisibility(View.VISIBLE);
                        // A new Contact is built from the captured name and phone for each toggle;
                        // the activity is told to add it here and to remove it in the branch
                        // below.
                        activity.setContactSelected(new Contact(name, phone), true);
                    } else {
                        holder.checkImage.setVisibility(View.GONE);
                        activity.setContactSelected(new Contact(name, phone), false);
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }
}
