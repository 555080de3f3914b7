/*
 * Binds a cursor of community summaries into cards that show a name, a circular server photo keyed
 * by CHAT_ID and an unread count, with a long press opening ProfilesContextMenu and a join button.
 * onCreateViewHolder inflates the single card layout into a CommunityViewHolder, and bindView
 * passes it with the cursor to bindCommunity. The join button looks up the stored profile by
 * summary id and hands its CHAT_ID to CommunityJoinTask. That task calls the join API on a worker
 * thread, replaces the profile row for each returned community and toasts the outcome on the UI
 * thread. The card itself has no tap handler.
 */
package com.hl.ello.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belteza.common.ui.base.BaseActivity;
import com.belteza.networks.ApiClient;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.ui.dialogs.ProfilesContextMenu;
import com.hl.ello.ui.fragments.GroupSummary;
import com.hl.ello.util.ElloCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicCommunitiesAdapter extends CursorRecyclerAdapter {
    /**
     * Used for Glide, the contacts lookup and the context-menu cast; the long press works only
     * when it is a BaseActivity.
     */
    Context context;
    String phoneNumber;


    public PublicCommunitiesAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
    }


    /**
     * There is a single view type, so every row uses the same layout.
     */
    @Override
    protected int viewTypeFor(Cursor cursor) {
        //No different layouts.
        //Here one can return different layouts for different cursor data.
        return 0;
    }

    /**
     * Inflated with attachToRoot false, since RecyclerView attaches item views itself; viewType is
     * ignored.
     */
    public CommunityViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.ello_new_group_contacts_cardview, viewGroup, false);

        return new CommunityViewHolder(view);
    }

    /**
     * Returns the number of the first phone row whose display name matches case-insensitively,
     * with dashes removed; for example, "555-0100" becomes "5550100". With no match, the result is
     * always an empty string. Each call queries every phone row.
     */
    public String findPhoneNumber(String name, Context context) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Projects only the display name and number, both read by index in the loop.
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                ,ContactsContract.CommonDataKinds.Phone.NUMBER};

        // No selection is given, so every phone row is read, and a contact with several numbers
        // returns whichever row the provider lists first.
        Cursor cursor = context.getContentResolver().query( uri, projection, null, null, null );

        int indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        if (cursor.moveToFirst()) {
            do{
                String displayName = cursor.getString(indexName);
                String number = cursor.getString(indexNumber);
                if(displayName.equalsIgnoreCase(name)){
                    // Closed here because returning skips the close after the loop.
                    cursor.close();
                    return  number.replace("-","");
                }

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return "";


    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindCommunity((CommunityViewHolder) viewHolder,cursor);
    }

    /**
     * Joins the community given as the first argument and stores each returned COMMUNITY_INFO
     * entry as a profile row.
     */
    public class CommunityJoinTask extends AsyncTask<String,Void,Boolean>
{
    /**
     * Overwritten for each entry; after the loop these hold the last entry's values.
     */
    String communityName;
    String communityId;
    @Override
    protected Boolean doInBackground(String... chatIds) {
        // chatIds[0] is the CHAT_ID passed to execute by the join button; this call runs on the
        // worker thread.
        BaseResponse<JSONObject> response =  ChatApi.joinCommunity(chatIds[0],ElloCommon.getMobileNumber());
        // Becomes true once any entry is stored. An empty array or a failed response leaves it
        // false, which shows the error toast. A JSONException after some entries keeps the earlier
        // inserts and the true result.
        boolean ret = false;
        if(response.isSuccess()){
            // The data is turned into text and parsed again; the expected shape is
            // {"result":{"COMMUNITY_INFO":[{"community_name":…,"community_id":…}]}}, and any
            // missing key throws JSONException, ending the loop.
            String result = response.getData().toString();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject res = jsonObject.getJSONObject("result");
                JSONArray array = res.getJSONArray("COMMUNITY_INFO");
                for(int i=0;i<array.length();i++)
                {
                    JSONObject communityJson = array.getJSONObject(i);
                    Log.e("TAG", String.valueOf(communityJson));

                    communityName = communityJson.getString("community_name");
                    communityId = communityJson.getString("community_id");

                    ContentValues values = new ContentValues(3);
                    values.put("NAME", communityName);
                    values.put("CHAT_ID", communityId);
                    // PROFILE_TYPE is always 2 for rows stored by this task.
                    values.put("PROFILE_TYPE", 2);
                    // The profile for this id is deleted first, then the new row is inserted.
                    new DataProvider.ChatDatabaseHelper(getContext()).deleteProfile(communityId);
                    // The insert goes through the content resolver, while the delete above uses
                    // ChatDatabaseHelper directly.
                    getContext().getContentResolver().insert(DataProvider.profileUri, values);

                    ret=true;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return ret;
    }

    /**
     * getContext() is the adapter's, reachable because the task is an inner class; added is never
     * null since doInBackground boxes a primitive boolean.
     */
    protected void showResult(Boolean added)
    {
        if(added)
        {
            Toast.makeText(getContext(),"you have been added to the community please go to my community",Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getContext(),"Some error occured ",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * onPostExecute runs on the UI thread, where the toast can be shown.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showResult(aBoolean);
    }
}
    /**
     * Sets the long-press and join listeners afresh on every bind, each capturing this row's
     * summary, so recycled holders do not keep a previous row's handlers. The photo skips memory
     * and disk caches, so it is fetched again on every bind.
     */
    public void bindCommunity(CommunityViewHolder holder, Cursor cursor) {
        // Reads the current cursor row; the photo URL below reads CHAT_ID from the cursor
        // directly.
        final GroupSummary summary = GroupSummary.fromCursor(cursor);
        holder.nameView.setText(summary.getName());

        // A full contacts query runs on the UI thread for each bound row, and the field keeps only
        // the last row's result.
        phoneNumber = findPhoneNumber(summary.getName(),context);

        // The image path is built from the community id; for example, id 7 gives the base URL plus
        // "/uploads/community/7.jpg".
        Glide.with(context)
                .load(new CommunityImageUrl(ApiClient.getServerUrl() + "/uploads/community/" + cursor.getString(cursor.getColumnIndex("CHAT_ID")) + ".jpg", 300))
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .error(R.drawable.no_dp_image)
                        .fallback(R.drawable.no_dp_image)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))

                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000))
                .into(holder.photoView);

        // The count must parse as an int, or binding throws. A positive count writes phoneView;
        // for example, 1 gives "1 new message" and 3 gives "3 new messages". Zero clears it.
        int newMessage = Integer.parseInt(summary.getCount());
        if(newMessage > 0) {
            holder.phoneView.setText(String
                    .format("%d new message%s",
                            newMessage,
                            newMessage == 1 ? "" : "s"));
        } else {
            holder.phoneView.setText("");
        }

        // Show the profile context menu on long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Requires context to be a BaseActivity and the id to parse as an int.
                ProfilesContextMenu.newInstance(Integer.parseInt(summary.getId())).show(((BaseActivity) context).getFragmentManager(), "ProfilesContextMenu");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // Join the community on click
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary id is used only to find the stored profile row.
                String communityId = String.valueOf(summary.getId());
                // The join runs only when a stored profile row exists for this id, and it sends
                // that row's CHAT_ID.
                Cursor c = getContext().getContentResolver().query(Uri.withAppendedPath(DataProvider.profileUri, communityId), null, null, null, null);
                if (c.moveToFirst()) {
                    int chatIdColumn = c.getColumnIndex("CHAT_ID");
                    // communityId is reused: it now holds the stored CHAT_ID, which is what the
                    // task sends.
                    communityId = c.getString(chatIdColumn);
                    new CommunityJoinTask().execute(communityId);
                }
                // Closed whether or not a row was found; the query runs on the UI thread.
                c.close();


            }

        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);

    }

    /**
     * Finds each card view once, when the holder is created. The private itemView field hides
     * ViewHolder's public itemView, but both refer to the same view because the constructor
     * assigns it after super.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameView;
        private TextView phoneView;
        private ImageView photoView;
        private Button joinButton;

        public CommunityViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.firstname);
            phoneView = (TextView) itemView.findViewById(R.id.phone_no);
            photoView = (ImageView) itemView.findViewById(R.id.dp_image);
            joinButton = (Button) itemView.findViewById(R.id.button4);
            // Set once per holder, so every recycled row shows the join button.
            joinButton.setVisibility(View.VISIBLE);

        }
    }
}
