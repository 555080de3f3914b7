/*
 * Binds the shared members-info screen to the community endpoints of ChatApi, with every call
 * keyed by the server id that the base class reads in onCreate. The base class runs the fetch,
 * add, delete and upload hooks on a background thread. It passes any answer that carries a result
 * object to membersAdapter, which turns the member JSON into CommunityMember rows for
 * CommunityMembersAdapter.
 */
package com.hl.ello.ui.activities;

import android.support.v7.widget.RecyclerView;

import com.belteza.networks.api.BaseResponse;
import com.belteza.networks.api.DownloadInfo;
import com.hl.ello.adapter.CommunityMembersAdapter;
import com.hl.ello.model.Contact;
import com.hl.ello.network.ChatApi;
import com.hl.ello.ui.fragments.CommunityMember;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Community info: the members of a community.
 */
public class CommunityInfoActivity extends MembersInfoActivity {

    @Override
    protected String kind() {
        return "community";
    }

    @Override
    protected BaseResponse<JSONObject> fetchInfo() {
        return ChatApi.getCommunityInfo(serverId);
    }

    @Override
    protected BaseResponse<JSONObject> addMembers(ArrayList<Contact> contacts) {
        return ChatApi.editCommunity(serverId, contacts);
    }

    @Override
    protected BaseResponse<JSONObject> deleteMember(String memberId) {
        return ChatApi.deleteCommunityMember(serverId, memberId);
    }

    @Override
    protected BaseResponse uploadPicture(Map<String, String> params, DownloadInfo picture) {
        // The base class passes an empty map, so COMMUNITY_ID is the only form field sent along
        // with the picture part.
        params.put("COMMUNITY_ID", serverId);
        return ChatApi.uploadCommunityImage(params, Collections.singletonList(picture));
    }

    @Override
    protected RecyclerView.Adapter membersAdapter(JSONObject result, boolean admin) {
        ArrayList<CommunityMember> list = new ArrayList<>();
        for (JSONObject member : members(result)) {
            // optString gives an empty string for a missing key, so a member lacking a field still
            // yields a row instead of throwing.
            list.add(new CommunityMember(member.optString("mobileNumber"), member.optString("name"),
                    member.optString("isAdmin"), member.optString("isSuperAdmin"), member.optString("memberId")));
        }
        // Passes true as the third adapter argument whatever admin value the base class computed.
        return new CommunityMembersAdapter(this, list, true);
    }
}
