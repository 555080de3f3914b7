/*
 * Turns a cursor of community summaries into cards showing a name, a circular photo fetched by
 * CHAT_ID and an unread count, and wires three gestures per card. onCreateViewHolder inflates the
 * one card layout, whose views CommunityViewHolder caches, and bindView casts the holder and
 * passes it with the cursor to bindCommunity. A tap opens ChatActivity, a long press is swallowed,
 * and the join button looks up the stored profile and starts a JoinCommunityTask. That task calls
 * the join API off the UI thread, replaces the profile row for each returned community, then shows
 * a toast.
 */
package com.hl.ello.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import com.belteza.networks.ApiClient;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.ui.activities.ChatActivity;
import com.hl.ello.ui.fragments.GroupSummary;
import com.hl.ello.util.ElloCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists communities from GroupSummary rows, each with an unread count, a tap to open its chat and
 * a join button. All rows use one layout.
 */
public class MyCommunitiesAdapter extends CursorRecyclerAdapter {

    /**
     * Used for Glide, the contacts query and starting the chat screen; the constructor also hands
     * it to the superclass, whose getContext() the join code uses.
     */
    Activity activity;
    String phoneNumber;


    public MyCommunitiesAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.activity = activity;

    }


    @Override
    protected int viewTypeFor(Cursor cursor) {
        // With a single layout, the view type is always 0.
        return 0;
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself; passing parent still
     * lets the layout's own size parameters apply. viewtype is ignored since there is one layout.
     */
    public CommunityViewHolder inflateCommunityView(ViewGroup parent, int viewtype) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.ello_new_group_contacts_cardview, parent, false);
        return new CommunityViewHolder(view);
    }


    /**
     * Queries every phone row in the device contacts, which needs the contacts read permission.
     * Returns the number of the first row whose display name matches, ignoring case, with dashes
     * removed: "555-0100" becomes "5550100".
     */
    public String lookupPhoneNumber(String name, Context context) {

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Phone.DATA names the same column as Phone.NUMBER, so each returned row holds a display
        // name and its number.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA};

        ContentResolver cr = context.getContentResolver();
        // With no selection or sort order, every phone row comes back in the provider's default
        // order and filtering happens in the loop, so a contact with several numbers yields
        // whichever of its rows comes first.
        Cursor cursor = cr.query(uri, projection, null, null, null);

        int phoneNumberColumn = cursor.getColumnIndex
                (ContactsContract.CommonDataKinds.Phone.DATA);

        int nameColumn = cursor.getColumnIndex
                (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // This brace-less if governs the whole do-while below, so an empty cursor skips the loop
        // and falls through to the close.
        if (cursor.moveToFirst())

        do {
            String displayName = cursor.getString(nameColumn);
            String number = cursor.getString(phoneNumberColumn);
            if (displayName.equalsIgnoreCase(name)) {
                // Closed here because the return skips the close after the loop.
                cursor.close();
                return number.replace("-", "");

            }

        } while (cursor.moveToNext());
        cursor.close();


        // Reached only when no contact name matched, so the result is an empty string.
        String returnValue = "";

        if (!returnValue.equalsIgnoreCase("")) {
            return returnValue.replace("-", "");

        }

        return returnValue;
    }

    @Override
    public void bindView(final RecyclerView.ViewHolder holder, Cursor cursor) {
        bindCommunity((CommunityViewHolder) holder, cursor);
    }

    /**
     * Every listener is set afresh on each bind and captures this row's summary, so a recycled
     * holder never keeps the handlers of the row it showed before. The photo request skips both
     * memory and disk caches, so the image is fetched from the server on every bind, with
     * no_dp_image shown if the load fails.
     */
    public void bindCommunity(final CommunityViewHolder holder, Cursor cursor) {
        // Reads the row the cursor currently points at; the photo URL below reads CHAT_ID straight
        // from the same cursor rather than from the summary.
        final GroupSummary summary = GroupSummary.fromCursor(cursor);

        holder.nameText.setText(summary.getName());
        // Runs a full contacts query on the UI thread for each bound row. The field holds the
        // result for the most recently bound row.
        phoneNumber = lookupPhoneNumber(summary.getName(), activity);

        // Community id 42 gives server + "/uploads/community/42.jpg".
        String url = ApiClient.getServerUrl() + "/uploads/community/" + cursor.getString(cursor.getColumnIndex("CHAT_ID")) + ".jpg";

        // The image request is tied to the activity and loads into this row's photo view.
        Glide.with(activity).load(new CommunityImageUrl(url, 300)).apply(new com.bumptech.glide.request.RequestOptions()
                .error(R.drawable.no_dp_image)
                .fallback(R.drawable.no_dp_image)
                .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000))
                .into(holder.photoView);
        // Throws NumberFormatException if the count is null or not numeric. A count of 1 gives "1
        // new message" and 3 gives "3 new messages". Zero or below clears the recycled text.
        int count = Integer.parseInt(summary.getCount());
        if (count > 0) {
            holder.phoneText.setText(String.format("%d new message%s", count, count == 1 ? "" : "s"));
        } else {
            holder.phoneText.setText("");
        }

        // The listener sits on the root view, so a tap anywhere on the card opens the chat screen.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toChat = new Intent(view.getContext(), ChatActivity.class);
                // The chat screen receives the community id as a string under "PROFILE_ID".
                toChat.putExtra("PROFILE_ID", String.valueOf(summary.getId()));
                ElloCommon.startActivityWithFade(activity, toChat, false);

            }
        });


        // Returning true consumes the long press, so nothing else happens and no click follows.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Looks up the local profile by community id on the UI thread. Only when a row exists is
        // its CHAT_ID sent to the join task; otherwise the tap does nothing.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contactId = String.valueOf(summary.getId());
                // getContext() comes from the superclass. The id is appended as a path segment, so
                // id 12 queries profileUri followed by /12. The query runs on the UI thread.
                Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(DataProvider.profileUri, contactId), null, null, null, null);
                if (cursor.moveToFirst()) {
                    // The stored row's CHAT_ID, not the summary id, is what the join API receives.
                    String chatId = cursor.getString(cursor.getColumnIndex("CHAT_ID"));
                    // A new task is made for each tap because an AsyncTask instance can be
                    // executed only once.
                    JoinCommunityTask joinCommunityTask = new JoinCommunityTask();
                    joinCommunityTask.execute(new String[]{chatId});

                }
                cursor.close();

            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCommunityView(parent, viewType);
    }


    /**
     * Looks up each card view once, when the holder is created, so binding only sets values;
     * phoneText receives the unread-count text from bindCommunity.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private TextView nameText;
        private TextView phoneText;
        private ImageView photoView;
        private Button joinButton;


        public CommunityViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.firstname);
            phoneText = (TextView) itemView.findViewById(R.id.phone_no);
            photoView = (ImageView) itemView.findViewById(R.id.dp_image);
            joinButton = (Button) itemView.findViewById(R.id.button4);


        }
    }

    /**
     * Runs the join request and database writes off the UI thread, then shows a toast on the UI
     * thread.
     */
    public class JoinCommunityTask extends AsyncTask<String, Void, Boolean> {


        /**
         * Both fields are overwritten for each COMMUNITY_INFO entry, so after the loop they hold
         * the last entry's values.
         */
        String communityName, communityId;

        @Override
        protected Boolean doInBackground(String... params) {
            return joinCommunity(params);
        }

        /**
         * params[0] must be the chat id. Returns true when at least one community entry was
         * stored. A failed response, an empty COMMUNITY_INFO array or JSON that fails before the
         * first insert gives false. Entries stored before a JSONException stay stored.
         */
        protected Boolean joinCommunity(String... params) {
            // Runs on the worker thread; params[0] is the CHAT_ID from the join button, sent with
            // the number from ElloCommon.getMobileNumber().
            BaseResponse<JSONObject> response = ChatApi.joinCommunity(params[0], ElloCommon.getMobileNumber());
            boolean joined = false;
            if (response.isSuccess()) {
                // The response data is turned into text and parsed again. The expected shape is
                // {"result":{"COMMUNITY_INFO":[{"community_name":…,"community_id":…}]}}; a missing
                // key throws JSONException and skips the remaining entries.
                String jsonString = response.getData().toString();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    jsonObject = jsonObject.getJSONObject("result");
                    JSONArray jsonArray = jsonObject.getJSONArray("COMMUNITY_INFO");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonChild = jsonArray.getJSONObject(i);
                        Log.e("TAG", String.valueOf(jsonChild));

                        communityName = jsonChild.getString("community_name");
                        communityId = jsonChild.getString("community_id");

                        // Capacity 3 matches the three columns stored; PROFILE_TYPE is always
                        // stored as 2 for rows written by this task.
                        ContentValues values = new ContentValues(3);
                        values.put("NAME", communityName);
                        values.put("CHAT_ID", communityId);
                        values.put("PROFILE_TYPE", 2);

                        // Deleting any existing profile with this id first means a repeated join
                        // leaves one row rather than a duplicate.
                        new DataProvider.ChatDatabaseHelper(getContext()).deleteProfile(communityId);

                        // The delete above goes through ChatDatabaseHelper directly, while this
                        // insert goes through the content resolver with profileUri.
                        getContext().getContentResolver().insert(DataProvider.profileUri, values);
                        joined = true;

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            return joined;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        protected void showResult(Boolean joined) {

            // getContext() is the adapter's, reachable because the task is an inner class. joined
            // is never null, since joinCommunity boxes a primitive boolean.
            Toast.makeText(getContext(), joined ? "you have been added to the community please go to my community" : "Some error occured ", Toast.LENGTH_LONG).show();
        }

    }


}
