/*
 * Holds one chat message as five plain strings (sender, body, time, status and title), with a
 * getter and a setter for each; no value is checked or converted on the way in or out.
 */
package com.hl.ello.ui.fragments;

public class ChatMessage {
    private String sender, body, time, status, title;

    public String getTitle() {
        return title;
    }

    /**
     * Unlike the other setters, this one also returns the value it just stored.
     */
    public String setTitle(String title) {
        this.title = title;
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
