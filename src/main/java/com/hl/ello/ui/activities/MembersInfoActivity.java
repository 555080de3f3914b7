/*
 * Drives the info screen shared by groups and communities. onCreate resolves the local profile row
 * to a name and a server id. After that, every server action (fetch, add, remove, picture upload)
 * goes through run, which calls the subclass hook on a background thread and handles the answer on
 * the main thread. An answer with a result object rebuilds the member list through the subclass
 * adapter; any other success only reloads the picture. serverId must be set before any hook or
 * showPicture runs. onCreate ensures this by finishing before it sets up listeners or requests
 * when the profile row is missing.
 */
package com.hl.ello.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belteza.common.ui.base.BaseActivity;
import com.belteza.common.util.FileUtils;
import com.belteza.networks.ApiClient;
import com.belteza.networks.api.BaseResponse;
import com.belteza.networks.api.DownloadInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.Contact;
import com.hl.ello.model.ContactPickerBuilder;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.util.ElloCommon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MultipartBody;

/**
 * Info of a group or community (the PROFILE row given as PROFILE_ID, whose CHAT_ID is the server
 * id): name, picture and members from the server; members can be added and removed and the
 * picture replaced.
 */
abstract class MembersInfoActivity extends BaseActivity {
    /**
     * Request codes checked in onActivityResult; the picture chooser uses REQUEST_PICTURE, and
     * picked members are accepted under REQUEST_MEMBERS or 0.
     */
    private static final int REQUEST_MEMBERS = 1;
    private static final int REQUEST_PICTURE = 2;

    /**
     * CHAT_ID of the profile row; every subclass call and the picture URL are keyed by it.
     */
    protected String serverId;
    private String profileRowId;

    /** "group" or "community": the folder of the server's pictures. */
    protected abstract String kind();

    protected abstract BaseResponse<JSONObject> fetchInfo();

    protected abstract BaseResponse<JSONObject> addMembers(ArrayList<Contact> contacts);

    protected abstract BaseResponse<JSONObject> deleteMember(String memberId);

    protected abstract BaseResponse uploadPicture(Map<String, String> params, DownloadInfo picture);

    /** Shows the members of a server answer; admin tells whether the user may remove them. */
    protected abstract RecyclerView.Adapter membersAdapter(JSONObject result, boolean admin);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ello_activity_members_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profileRowId = getIntent().getStringExtra("PROFILE_ID");
        // Only the first row is read: column 0 is NAME, column 1 is CHAT_ID.
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(DataProvider.profileUri, profileRowId),
                new String[]{"NAME", "CHAT_ID"}, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                // Without the row there is no server id, so the screen closes before any listener
                // or request is set up.
                finish();
                return;
            }
            setTitle(cursor.getString(0));
            ((TextView) findViewById(R.id.info_name)).setText(cursor.getString(0));
            serverId = cursor.getString(1);
        } finally {
            // The finally block also runs on the early return, so the cursor is closed on every
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        ((RecyclerView) findViewById(R.id.info_members)).setLayoutManager(new LinearLayoutManager(this));
        showPicture();
        findViewById(R.id.info_add_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactPickerBuilder.create(MembersInfoActivity.this).setMultiSelect(true).launch();
            }
        });
        findViewById(R.id.info_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser's answer comes back under REQUEST_PICTURE, with the picked content
                // Uri in data.getData().
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null), REQUEST_PICTURE);
            }
        });
        // The first fetch fills the member list once its answer carries a result object.
        run(new Call() {
            @Override
            public BaseResponse call() {
                return fetchInfo();
            }
        });
    }

    private void showPicture() {
        // The picture is loaded from <server>/uploads/<kind>/<serverId>.jpg, so a group with
        // server id 42 loads …/uploads/group/42.jpg. Disk and memory caching are both off, so a
        // reload after an upload fetches the file anew. A failed load shows no_dp_image.
        Glide.with(this).load(new CommunityImageUrl(ApiClient.getServerUrl() + "/uploads/" + kind() + "/" + serverId + ".jpg", 0))
                .apply(RequestOptions.errorOf(R.drawable.no_dp_image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into((ImageView) findViewById(R.id.info_image));
    }

    /**
     * Public so that code outside this class can ask for a removal; if the answer carries a result
     * object, run shows the member list it holds.
     */
    public void removeMember(final String memberId) {
        run(new Call() {
            @Override
            public BaseResponse call() {
                return deleteMember(memberId);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results are ignored for both request kinds.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICTURE) {
            // A Uri that FileUtils cannot turn into a file path ends here with nothing uploaded.
            final String path = FileUtils.getPath(this, data.getData());
            if (path == null) {
                return;
            }
            run(new Call() {
                @Override
                public BaseResponse call() {
                    // A fresh map for each upload, which the subclass fills with its id field. The
                    // part is named serverId.jpg, the same name showPicture loads.
                    Map<String, String> params = new ConcurrentHashMap<>();
                    return uploadPicture(params, new DownloadInfo(serverId + ".jpg", path, "file", MultipartBody.FORM));
                }
            });
        } else if (requestCode == REQUEST_MEMBERS || requestCode == 0) {
            // Read on the main thread and captured by the background call.
            final ArrayList<Contact> contacts = data.getParcelableArrayListExtra("SELECTED_CONTACTS");
            run(new Call() {
                @Override
                public BaseResponse call() {
                    return addMembers(contacts);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private interface Call {
        BaseResponse call();
    }

    /**
     * Runs a server call off the main thread; a member list in its answer is shown, a failure is
     * told in a toast.
     */
    private void run(final Call call) {
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // Runs on a worker thread, so the hooks must not touch views.
                return call.call();
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                // A null response counts as a failure and shows a fixed message instead of the
                // server's error.
                if (response == null || !response.isSuccess()) {
                    Toast.makeText(MembersInfoActivity.this, response == null ? "Request failed" : response.getErrorMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Object data = response.getData();
                // Only a JSONObject payload holding a "result" object is treated as member data.
                JSONObject result = data instanceof JSONObject ? ((JSONObject) data).optJSONObject("result") : null;
                if (result == null) {
                    // Any other success, such as a finished picture upload, just reloads the
                    // picture so a new one shows.
                    showPicture();
                    return;
                }
                ((RecyclerView) findViewById(R.id.info_members)).setAdapter(membersAdapter(result, isAdmin(result)));
            }
        }.execute();
    }

    /**
     * Finds the user by comparing each member's mobileNumber with ElloCommon.getMobileNumber().
     * The first match decides, and no match means not admin.
     */
    private boolean isAdmin(JSONObject result) {
        for (JSONObject member : members(result)) {
            if (member.optString("mobileNumber").equals(ElloCommon.getMobileNumber())) {
                // A value containing "1", e.g. "1", counts as admin; "0" or an empty string does
                // not.
                return member.optString("isAdmin").contains("1");
            }
        }
        return false;
    }

    /** The member objects of a server answer (GROUP_MEMBERS or COMMUNITY_MEMBERS). */
    protected static Iterable<JSONObject> members(JSONObject result) {
        // GROUP_MEMBERS wins when an answer has both arrays.
        JSONArray array = result.optJSONArray("GROUP_MEMBERS");
        if (array == null) {
            array = result.optJSONArray("COMMUNITY_MEMBERS");
        }
        if (array == null) {
            // With neither array the adapter gets no rows and isAdmin returns false.
            return Collections.emptyList();
        }
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }
}
