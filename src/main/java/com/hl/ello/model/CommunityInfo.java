package com.hl.ello.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a server response and reads its "result" object again on each call.
 */
public class CommunityInfo implements Serializable {
    private JSONObject json;

    private CommunityInfo(JSONObject json) {
        this.json = json;
    }

    public static CommunityInfo fromJson(JSONObject json) {
        return new CommunityInfo(json);
    }

    /**
     * A missing "result" or "community_name" yields an empty string.
     */
    public String getCommunityName() {
        try {
            return json.getJSONObject("result").getString("community_name");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 0 stands for a missing or non-numeric id.
     */
    public Integer getCommunityId() {
        try {
            return json.getJSONObject("result").getInt("community_id");
        } catch (JSONException e) {
            return 0;
        }
    }
}
