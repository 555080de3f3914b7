package com.hl.ello.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a server response, kept as its text so the object can be serialized, and reads its
 * "result" object again on each call.
 */
public class CommunityInfo implements Serializable {
    private String json;

    private CommunityInfo(JSONObject json) {
        this.json = json.toString();
    }

    public static CommunityInfo fromJson(JSONObject json) {
        return new CommunityInfo(json);
    }

    /**
     * A missing "result" or "community_name" yields an empty string.
     */
    public String getCommunityName() {
        try {
            return new JSONObject(json).getJSONObject("result").getString("community_name");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 0 stands for a missing or non-numeric id.
     */
    public Integer getCommunityId() {
        try {
            return new JSONObject(json).getJSONObject("result").getInt("community_id");
        } catch (JSONException e) {
            return 0;
        }
    }
}
