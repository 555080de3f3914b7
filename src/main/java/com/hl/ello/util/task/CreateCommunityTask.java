/*
 * Creates a community on the server from a name and a member list, with a progress dialog shown
 * while the call runs. onPreExecute shows the dialog on the UI thread. doInBackground calls
 * ChatApi.createCommunity and, on success, stores the community as a PROFILE row of type 2 through
 * DataProvider. The result then returns to the UI thread, which dismisses the dialog and shows a
 * toast. On success it also closes the activity, so the context must be an Activity.
 */
package com.hl.ello.util.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belteza.networks.api.BaseResponse;
import com.hl.ello.model.CommunityInfo;
import com.hl.ello.model.Contact;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCommunityTask extends AsyncTask<Void, Integer, BaseResponse> {
	private Context context;
	private String communityName;
	private ArrayList<Contact> members;
	/**
	 * Created in onPreExecute and dismissed either in showCreateResult or in onCancelled.
	 */
	private ProgressDialog progressDialog;

	public CreateCommunityTask(Context context, String communityName,
			ArrayList<Contact> members) {
		this.context = context;
		this.communityName = communityName;
		this.members = members;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null,
				"Creating community...");
	}

	@Override
	protected BaseResponse doInBackground(Void... params) {
		BaseResponse<JSONObject> response = null;
		{
			// The network call runs on the background thread, off the UI thread.
			response = ChatApi.createCommunity(communityName, members);
			// Only a successful reply is parsed and stored. A failed one is still returned
			// unchanged, so the result toast follows the server's answer.
			if (response.isSuccess()) {
				CommunityInfo communityInfo = CommunityInfo.fromJson(response
						.getData());
				ContentValues communityValues = new ContentValues(3);
				communityValues.put("NAME",
						communityInfo.getCommunityName());
				communityValues.put("CHAT_ID",
						communityInfo.getCommunityId());
				// profile type 2 marks a community
				communityValues.put("PROFILE_TYPE", 2);
				// Inserting through the provider notifies profileUri, so chat lists watching
				// profiles refresh. DataProvider.profileUri is set only once the provider has been
				// created.
				context.getContentResolver().insert(DataProvider.profileUri,
						communityValues);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(BaseResponse baseResponse) {
		showCreateResult(baseResponse);
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
	}

	/**
	 * Runs on the UI thread with the response returned by doInBackground.
	 */
	protected void showCreateResult(BaseResponse response) {
		progressDialog.dismiss();

		if (response.isSuccess()) {
			// On success the toast shows the name the user entered, not the name the server
			// returned.
			Toast.makeText(context, "Community Created " + communityName,
					Toast.LENGTH_LONG).show();
			((Activity) context).finish();
		} else {
			// The server's error text comes first, followed by a fixed retry message.
			Toast.makeText(
					context,
					response.getErrorMessage()
							+ " Community creation failed. Please retry again later.",
					Toast.LENGTH_LONG).show();
		}
	}
}
