package com.hl.ello.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hl.ello.AppResources;
import com.hl.ello.ui.activities.GroupInfoActivity;
import com.hl.ello.ui.fragments.ChatMessage;
import com.hl.ello.util.ElloCommon;

import java.util.ArrayList;

/**
 * Adapter that fills data for group members list.
 */
public class GroupMembersAdapter extends RecyclerView.Adapter {

    /**
     * Activity caling adapter.
     */
    private GroupInfoActivity activity;
    /**List of group members.**/
    private ArrayList<ChatMessage> members;
    /**True if options have to be shown.**/
    private boolean showOptions;
    /**
     * This holds only the most recently inflated card.
     */
    private View inflatedView;
    /**
     * Constructor for group members adapter.
     *
     * @param activity Activity calling adapter.
     * @param alist List of group memebrs.
     * @param showOptions true to show options or false.
     */
    public GroupMembersAdapter(GroupInfoActivity activity, ArrayList<ChatMessage> alist, boolean showOptions) {
        this.activity = activity;
        // The list is held by reference, so removeMember also removes the entry from the caller's
        // list.
        this.members = alist;
        this.showOptions = showOptions;
    }

    /**
     * View holder class for group members card views.
     *
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views in the card view.
         */
        public TextView nameText;
        public TextView idText;
        public TextView optionsText;
        public TextView adminText;
        public TextView superAdminText;

        /**
         * Constructor.
         *
         * @param view View holding group card views.
         */
        public MemberViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(AppResources.id.cv_text1);
            idText = (TextView) view.findViewById(AppResources.id.cv_text2);
            optionsText = (TextView) view.findViewById(AppResources.id.textViewOptions);
            adminText= (TextView) view.findViewById(AppResources.id.textadmin);
            superAdminText =(TextView) view.findViewById(AppResources.id.textsuperadmin);
        }


    }

    /**
     * Method to create new viewholder.
     *
     * @param parent View group.
     * @param viewType type of view.
     * @return MemberViewHolder
     */
    public MemberViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets a holder; any other type returns null.
        if (viewType == 1) {
            inflatedView = LayoutInflater.from(ElloCommon.getAppContext()).inflate(AppResources.layout.ello_group_card_view, parent, false);
            MemberViewHolder vh = new MemberViewHolder(inflatedView); // pass the view to View Holder
            return vh;
        }
        else
            return null;
    }

    /**
     * Method to bind contacts to the view holder.
     *
     * @param viewHolder MemberViewHolder.
     * @param index index of contact to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        MemberViewHolder holder = (MemberViewHolder) viewHolder;
        bindMember(holder, index);
    }

    /**
     * Method to bind data to the view holder views.
     *
     * @param holder MemberViewholder.
     * @param index index of contact to bind.
     */
    public void bindMember(final MemberViewHolder holder, final int index) {
        final ChatMessage member = members.get(index);
        holder.optionsText.setVisibility(showOptions ? View.VISIBLE : View.GONE);

        // A member whose sender equals the device's own number is labelled "You". getSender must
        // not be null.
        if (member.getSender().equals(ElloCommon.getMobileNumber())) {
            holder.nameText.setText("You");
        } else {
            holder.nameText.setText(member.getTitle());
        }
        holder.idText.setText(member.getSender());
        // The member fields are reused: getTime carries the admin flag and getStatus the
        // super-admin flag.
        if (member.getTime().contains("1")) {
            holder.adminText.setVisibility(View.VISIBLE);
        } else {
            holder.adminText.setVisibility(View.GONE);
        }
        if (member.getStatus().contains("1")) {
            holder.superAdminText.setVisibility(View.VISIBLE);
        } else {
            holder.superAdminText.setVisibility(View.GONE);
        }

        // This check overrides the one above. A value containing "0" always hides the label, e.g.
        // "10" ends GONE even though it contains "1".
        if (member.getTime().contains("0")) {
            holder.adminText.setVisibility(View.GONE);
        } else {
            holder.adminText.setVisibility(View.VISIBLE);
        }

        // As with the admin label, a "0" anywhere in the status hides the super-admin label.
        if (member.getStatus().contains("0")) {
            holder.superAdminText.setVisibility(View.GONE);
        } else {
            holder.superAdminText.setVisibility(View.VISIBLE);
        }


        holder.optionsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, holder.optionsText);
                popup.getMenuInflater().inflate(AppResources.menu.options_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == AppResources.id.menu1) {
                            // The activity is told first, using getBody, and then the row is
                            // dropped from the local list.
                            activity.removeMember(member.getBody());
                            // index was captured at bind time. notifyDataSetChanged in
                            // removeMember rebinds every row, so the captured indices are
                            // refreshed.
                            removeMember(index);

                        }
                        // Returns true for every item, so no menu click falls through to other
                        // handlers.
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Overridden methos to return number of contacts.
     * @return Number of contacts.
     */
    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions run from 0 to size-1, so every bound row gets type 1, the only type
        // inflateViewHolder builds.
        if (position == 0) {
            return 1;
        } else if (position == members.size() + 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    /**
     * Method to remove a contact from the list.
     *
     * @param index index of contact to remove.
     */
    protected void removeMember(int index) {
        members.remove(index);
        // Every row is rebound, so the listeners pick up their new indices after the shift.
        notifyDataSetChanged();
    }
}
