/*
 * Binds the shared members-info screen to the group endpoints of ChatApi, keyed by the server id
 * read by the base class. Members come back as ChatMessage objects whose text fields are reused to
 * carry member data. GroupMembersAdapter shows them and gets the admin flag that tells whether the
 * user may remove members.
 */
package com.hl.ello.ui.activities;

import android.support.v7.widget.RecyclerView;

import com.belteza.networks.api.BaseResponse;
import com.belteza.networks.api.DownloadInfo;
import com.hl.ello.adapter.GroupMembersAdapter;
import com.hl.ello.model.Contact;
import com.hl.ello.network.ChatApi;
import com.hl.ello.ui.fragments.ChatMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Group info: members of a group (sender = number, title = name, time = admin flag, status =
 * owner flag, body = member id).
 */
public class GroupInfoActivity extends MembersInfoActivity {

    @Override
    protected String kind() {
        return "group";
    }

    @Override
    protected BaseResponse<JSONObject> fetchInfo() {
        return ChatApi.getGroupInfo(serverId);
    }

    @Override
    protected BaseResponse<JSONObject> addMembers(ArrayList<Contact> contacts) {
        return ChatApi.editGroup(serverId, contacts);
    }

    @Override
    protected BaseResponse<JSONObject> deleteMember(String memberId) {
        return ChatApi.deleteGroupMember(serverId, memberId);
    }

    @Override
    protected BaseResponse uploadPicture(Map<String, String> params, DownloadInfo picture) {
        // The params map arrives empty, so GROUP_ID is the only form field sent besides the
        // picture part.
        params.put("GROUP_ID", serverId);
        return ChatApi.uploadGroupImage(params, Collections.singletonList(picture));
    }

    @Override
    protected RecyclerView.Adapter membersAdapter(JSONObject result, boolean admin) {
        ArrayList<ChatMessage> list = new ArrayList<>();
        for (JSONObject member : members(result)) {
            ChatMessage row = new ChatMessage();
            // optString gives an empty string for a missing key, so incomplete members still
            // produce a row.
            row.setSender(member.optString("mobileNumber"));
            row.setTitle(member.optString("name"));
            // The admin flag stays a string; the base class counts any value containing "1" as
            // admin.
            row.setTime(member.optString("isAdmin"));
            row.setStatus(member.optString("isSuperAdmin"));
            row.setBody(member.optString("memberId"));
            list.add(row);
        }
        // Unlike the community screen, the computed admin flag is passed on to the adapter.
        return new GroupMembersAdapter(this, list, admin);
    }
}
