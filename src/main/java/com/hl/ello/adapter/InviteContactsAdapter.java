package com.hl.ello.adapter;

import android.app.Activity;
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

import java.util.ArrayList;

/**
 * Adapter that shows contacts together with their profile images.
 */
public class InviteContactsAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<Contact> contacts;

    /**
     * Constructor for Invite contacts adapter.
     *
     * @param alist Array list of contacts.
     */
    public InviteContactsAdapter(ArrayList<Contact> alist, Activity activity) {
        // The list is held by reference, not copied.
        this.contacts = alist;
        this.activity = activity;
    }

    /**
     * View holder class for contact card views.
     *
     */
    class ImageContactViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views in the card view.
         */
        private TextView nameText;
        private TextView phoneText;
        private ImageView dpImage;
        private ImageView checkImage;
        private View root;

        /**
         * Constructor.
         *
         * @param itemView Card view containing contact details.
         */
        ImageContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(AppResources.id.firstname);
            phoneText = (TextView) itemView.findViewById(AppResources.id.phone_no);
            dpImage = (ImageView) itemView.findViewById(AppResources.id.dp_image);
            checkImage = (ImageView) itemView.findViewById(AppResources.id.check);
            root = itemView;
        }
    }

    /**
     * Method to create new viewholder.
     *
     * @param parent   View group.
     * @param viewType type of view.
     * @return ImageContactViewHolder
     */
    public ImageContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // This shares the picker's card layout, so the views looked up in ImageContactViewHolder
        // must exist in it.
        View contact = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.ello_new_group_contacts_cardview, parent, false);
        ImageContactViewHolder viewHolder = new ImageContactViewHolder(contact);
        return viewHolder;
    }

    /**
     * Method to bind contacts to the view holder.
     *
     * @param viewHolder ImageContactViewHolder.
     * @param index      index of contact to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        ImageContactViewHolder holder = (ImageContactViewHolder) viewHolder;
        bindImageContact(holder, index);
    }

    /**
     * Method to bind data to the card view.
     *
     * @param holder ImageContactViewHolder.
     * @param index  Index of contact to bind.
     */
    public void bindImageContact(ImageContactViewHolder holder, int index) {
        Contact contact = contacts.get(index);
        holder.nameText.setText(contact.getName());
        holder.phoneText.setText(contact.getNumber());
        // The shared card's check mark is always hidden here, since the list offers no selection.
        holder.checkImage.setVisibility(View.GONE);
        // Profile pictures are keyed by the contact's number as stored, e.g. 5551234 gives
        // <server>/uploads/profile/5551234.jpg.
        final String url = ApiClient.getServerUrl() + "/uploads/profile/" + contact.getNumber() + ".jpg";
        Glide.with(activity).load(new CommunityImageUrl(url, 300)).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(AppResources.drawable.progress_animation).error(AppResources.drawable.no_dp_image).fallback(AppResources.drawable.no_dp_image).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000)).into(holder.dpImage);
    }

    /**
     * Overridden method to return number of contacts.
     *
     * @return Number of contacts.
     */
    @Override
    public int getItemCount() {
        // The row count follows the list directly; removing entries needs a notify call to refresh
        // the view.
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }
}
