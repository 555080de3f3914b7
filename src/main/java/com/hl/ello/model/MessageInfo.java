/*
 * Read-only view over one message object from the server. It keeps the JSONObject it was given and
 * reads fields on demand, falling back to a default when they are absent.
 */
package com.hl.ello.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo {
    private JSONObject json;

    private MessageInfo(JSONObject json) {
        this.json = json;
    }

    public static MessageInfo fromJson(JSONObject json) {
        return new MessageInfo(json);
    }

    /**
     * getInt fails for a missing or non-numeric field, so 0 is returned then.
     */
    public Integer getMessageId() {
        try {
            return json.getInt("messageId");
        } catch (JSONException e) {
            return 0;
        }
    }

    public String getMessage() {
        try {
            return json.getString("message");
        } catch (JSONException e) {
            return "";
        }
    }



    public String getFromMobileNumber() {
        // isNull is true both for a missing key and for an explicit JSON null, so either gives
        // null rather than text.
        if (json.isNull("fromMobileNumber")) {
            return null;
        }
        return json.optString("fromMobileNumber", null);
    }
    public String getToMobileNumber() {

        // A missing field gives an empty string here, not null.
        return json.optString("toMobileNumber");
    }

    public Integer getToGroupId() {
        // optInt gives 0 when the field is missing or not a number.
        return json.optInt("toGroupId");
    }

    public Integer getToCommunityId() {
        return json.optInt("toCommunityId");
    }

    public String getCommunityName() {
        return  json.optString("communityName");
    }

    public String getGroupName() {
        return json.optString("groupName");
    }

    public String getMessageType() {
        if (json.isNull("messageType")) {
            return null;
        }
        return json.optString("messageType", null);
    }


    public String getAttachmentId() {
        if (json.isNull("attachmentId")) {
            return null;
        }
        return json.optString("attachmentId", null);
    }

    public String getAttachmentName() {
        if (json.isNull("attachmentName")) {
            return null;
        }
        return json.optString("attachmentName", null);
    }
}
