/*
 * Lists the members of a community in a RecyclerView, one card per member, with a popup on each
 * card for removing that member. The members list and the showOptions flag come from the
 * constructor. onCreateViewHolder builds holders by view type through inflateMemberView, and
 * onBindViewHolder fills them through bindMember. Choosing the popup's first item tells the
 * CommunityInfoActivity to remove the member by its body value, then drops the same entry from the
 * shared list, which redraws every row.
 */
package com.hl.ello.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hl.ello.R;
import com.hl.ello.ui.activities.CommunityInfoActivity;
import com.hl.ello.ui.fragments.CommunityMember;
import com.hl.ello.util.ElloCommon;

import java.util.ArrayList;

public class CommunityMembersAdapter extends RecyclerView.Adapter {
    private View memberCardView;
    private CommunityInfoActivity activity;
    private ArrayList<CommunityMember> members;
    private boolean showOptions;


    public CommunityMembersAdapter(CommunityInfoActivity activity, ArrayList<CommunityMember> members, boolean showOptions) {
        this.activity = activity;
        this.members = members;
        this.showOptions = showOptions;
    }

    @Override
    public int getItemCount() {
        // Counts only the members, so positions 0 to size - 1 are bound.
        return members.size();
    }

    /**
     * Type 1 gives a member card inflated with the application context, and type 2 gives a footer
     * holder inflated with the parent's context. Any other type yields null.
     */
    public MemberViewHolder inflateMemberView(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(ElloCommon.getAppContext());
            memberCardView = inflater.inflate(R.layout.ello_group_card_view, parent, false);

            return new MemberViewHolder(memberCardView);
        } else if (viewType == 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ello_footerlayout, parent, false);

            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for both holder kinds because FooterViewHolder extends MemberViewHolder.
        bindMember((MemberViewHolder) holder, position);
    }

    public void bindMember(final MemberViewHolder holder, final int position) {
        if (holder instanceof MemberViewHolder) {
            final CommunityMember member = members.get(position);
            holder.optionsText.setVisibility(showOptions ? View.VISIBLE : View.GONE);

            // A member whose sender equals the device's own mobile number is labelled "You" rather
            // than by title.
            if (member.getSender().equals(ElloCommon.getMobileNumber())) {
                holder.nameText.setText("You");
            } else {
                holder.nameText.setText(member.getTitle());
            }
            holder.phoneText.setText(member.getSender());

            // The badge checks run in this order, so when a value holds both digits the later "0"
            // check wins: a getTime() of "10" leaves adminText hidden. A value with neither digit
            // keeps whatever visibility the recycled holder already had.
            if (member.getTime().contains("1")) {
                holder.adminText.setVisibility(View.VISIBLE);
            }
            if (member.getStatus().contains("1")) {
                holder.superAdminText.setVisibility(View.VISIBLE);
            }

            if (member.getTime().contains("0")) {
                holder.adminText.setVisibility(View.GONE);
            }
            if (member.getStatus().contains("0")) {
                holder.superAdminText.setVisibility(View.GONE);
            }
            // The options view opens the member's popup menu.
            holder.optionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(CommunityMembersAdapter.this.activity, holder.optionsText);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.options_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.menu1) {
                                // The activity is told first, using the member's body value, and
                                // then the local entry at the position captured when this row was
                                // bound is removed.
                                CommunityMembersAdapter.this.activity.removeMember(member.getBody());
                                removeMember(position);
                            }
                            // Returning true marks every item click as handled, including items
                            // other than menu1.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

        }
        // A footer is also a MemberViewHolder, so for footer holders the member block above has
        // already run as well.
        if (holder instanceof FooterViewHolder) {

            ((FooterViewHolder) holder).itemView.findViewById(R.id.angry_btn);
        }


    }


    @Override
    public int getItemViewType(int position) {
        // Type 2 is returned only for position members.size() + 1; every other position, 0
        // included, gets type 1.
        if (position == 0) {
            return 1;
        } else if (position == members.size() + 1) {
            return 2;
        }
        return 1;
    }


    class MemberViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView phoneText;
        public TextView optionsText;
        public TextView adminText;
        public TextView superAdminText;


        public MemberViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.cv_text1);
            phoneText = (TextView) itemView.findViewById(R.id.cv_text2);
            optionsText = (TextView) itemView.findViewById(R.id.textViewOptions);
            adminText = (TextView) itemView.findViewById(R.id.textadmin);
            superAdminText = (TextView) itemView.findViewById(R.id.textsuperadmin);

        }
    }

    /**
     * The footer layout is searched for the same view ids as a member card through the inherited
     * constructor.
     */
    public class FooterViewHolder extends MemberViewHolder {


        public FooterViewHolder(View memberFooterView) {
            super(memberFooterView);
            Button angryButton = (Button) memberFooterView.findViewById(R.id.angry_btn);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateMemberView(parent, viewType);
    }

    protected void removeMember(int position) {
        // notifyDataSetChanged rebinds every row, which gives the rows after the removed one new
        // click listeners with their new positions.
        members.remove(position);
        notifyDataSetChanged();


    }


}
