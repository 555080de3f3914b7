package com.hl.ello.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a server response, kept as its text so the object can be serialized, and reads its
 * "result" object again on each call.
 */
public class GroupInfo implements Serializable {
    private String json;

    private GroupInfo(JSONObject json) {
        this.json = json.toString();
    }

    public static GroupInfo fromJson(JSONObject json) {
        return new GroupInfo(json);
    }

    /**
     * A missing "result" or "groupName" yields an empty string instead of an exception.
     */
    public String getGroupName() {
        try {
            return new JSONObject(json).getJSONObject("result").getString("groupName");
        } catch (JSONException e) {
            return "";
        }
    }
    /**
     * 0 stands for a missing or non-numeric id.
     */
    public Integer getGroupId() {
        try {
            return new JSONObject(json).getJSONObject("result").getInt("groupId");
        } catch (JSONException e) {
            return 0;
        }
    }
}
