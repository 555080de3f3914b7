/*
 * Creates a group on the server and records it locally, with a progress dialog shown while the
 * call runs. The dialog appears in onPreExecute. doInBackground calls ChatApi.createGroup and,
 * only when the reply succeeds, parses it into GroupInfo and inserts a PROFILE row of type 1
 * through DataProvider. Back on the UI thread, showGroupResult dismisses the dialog and either
 * shows a success toast and finishes the activity, which requires the context to be an Activity,
 * or shows the server's error.
 */
package com.hl.ello.util.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belteza.networks.api.BaseResponse;
import com.hl.ello.model.Contact;
import com.hl.ello.model.GroupInfo;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupTask extends AsyncTask<Void, Integer, BaseResponse> {
	private Context context;
	private String groupName;
	private ArrayList<Contact> members;
	/**
	 * Set in onPreExecute; showGroupResult or onCancelled dismisses it.
	 */
	private ProgressDialog progressDialog;

	public CreateGroupTask(Context context, String groupName,
			ArrayList<Contact> members) {
		this.context = context;
		this.groupName = groupName;
		this.members = members;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null, "Creating group...");
	}

	@Override
	protected BaseResponse doInBackground(Void... params) {
		BaseResponse<JSONObject> response = null;
		{
			response = ChatApi.createGroup(groupName, members);
			// A failed response is returned unchanged, so the toast reports the server's error.
			if (response.isSuccess()) {
				GroupInfo groupInfo = GroupInfo.fromJson(response.getData());
				ContentValues groupValue = new ContentValues(3);
				groupValue.put("NAME",
						groupInfo.getGroupName());
				groupValue.put("CHAT_ID",
						groupInfo.getGroupId());
				// profile type 1 marks a group
				groupValue.put("PROFILE_TYPE", 1);
				// The provider insert notifies profileUri; it needs the provider to have been
				// created so that profileUri is set.
				context.getContentResolver().insert(DataProvider.profileUri,
						groupValue);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(BaseResponse baseResponse) {
		showGroupResult(baseResponse);
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
	}

	/**
	 * Runs on the UI thread after doInBackground has returned.
	 */
	protected void showGroupResult(BaseResponse response) {
		progressDialog.dismiss();

		if (response.isSuccess()) {
			Toast.makeText(context, "Group created " + groupName,
					Toast.LENGTH_LONG).show();
			((Activity) context).finish();
		} else {
			Toast.makeText(
					context,
					response.getErrorMessage()
							+ " Group creation failed. Please retry again later.",
					Toast.LENGTH_LONG).show();
		}
	}

}
