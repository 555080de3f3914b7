package com.hl.ello.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.ello.AppResources;
import com.hl.ello.model.Contact;

import java.util.ArrayList;

/**
 * Adapter that fills data for contact picker activity.
 */
public class SelectedContactsAdapter extends RecyclerView.Adapter {

    /**Array list of selected cnotacts.**/
    private ArrayList<Contact> contacts;

    /**
     * Constructor for contacts adapter.
     *
     * @param alist List of contacts.
     */
    public SelectedContactsAdapter(ArrayList<Contact> alist) {
        // The list is held by reference; the caller's later changes show after a notify call.
        this.contacts = alist;
    }

    /**
     * View holder class for selected contact card views.
     *
     */
    class SelectedContactViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views in the card view.
         */
        TextView nameText;
        TextView phoneText;
        ImageView dpImage;
        ImageView checkImage;
        View root;

        /**
         * Constructor.
         *
         * @param itemView Card view containing contact details.
         */
        SelectedContactViewHolder(View itemView) {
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
     * @return SelectedContactViewHolder
     */
    public SelectedContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // This is the same card layout as the picker, so the check view exists and must be hidden
        // per row.
        View contact = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.ello_new_group_contacts_cardview, parent, false);
        SelectedContactViewHolder viewHolder = new SelectedContactViewHolder(contact);
        return viewHolder;
    }

    /**
     * Method to bind contacts to the view holder.
     *
     * @param viewHolder SelectedContactViewHolder.
     * @param index           index of contact to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        SelectedContactViewHolder holder = (SelectedContactViewHolder) viewHolder;
        bindSelectedContact(holder, index);
    }

    /**
     * Method to bind data to the card view.
     *
     * @param holder SelectedContactViewHolder.
     * @param index           Index of contact to bind.
     */
    public void bindSelectedContact(SelectedContactViewHolder holder, int index) {
        Contact contact = contacts.get(index);
        holder.nameText.setText(contact.getName());
        holder.phoneText.setText(contact.getNumber());
        // The check mark belongs to the picker. In the list of selected contacts it is always
        // hidden, including on recycled cards.
        holder.checkImage.setVisibility(View.GONE);
    }

    /**
     * Overridden method to return number of contacts.
     *
     * @return Number of contacts.
     */
    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }
}
