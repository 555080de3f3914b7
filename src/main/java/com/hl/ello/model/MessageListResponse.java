/*
 * Turns a message-list response into MessageInfo wrappers, kept in array order.
 */
package com.hl.ello.model;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResponse {
    private JSONObject json;

    private MessageListResponse(JSONObject json) {
        this.json = json;
    }

    public static MessageListResponse fromJson(JSONObject json) {
        return new MessageListResponse(json);
    }


    public List<MessageInfo> getMessages() {
        List<MessageInfo> messages = new LinkedList<>();
        try {
            // Expects result.MESSAGES; if a lookup fails, the list built so far is returned, which
            // is empty when result or MESSAGES is missing.
            JSONArray array = json.getJSONObject("result").getJSONArray("MESSAGES");
            for (int i = 0; i < array.length(); i++) {
                messages.add(MessageInfo.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        return messages;
    }
}
