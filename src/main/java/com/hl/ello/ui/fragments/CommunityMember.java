/*
 * Holds one community member as five strings set once from the server's member JSON. The field
 * names match the ChatMessage fields the group screen uses for the same data.
 */
package com.hl.ello.ui.fragments;

/**
 * One member of a community as the community info lists it: sender = number, title = name,
 * time = admin flag, status = owner flag, body = member id.
 */
public class CommunityMember {
    private String sender, body, time, status, title;

    /**
     * Argument order differs from declaration order: number, name, admin flag, owner flag, member
     * id.
     */
    public CommunityMember(String sender, String title, String time, String status, String body) {
        this.sender = sender;
        this.title = title;
        this.time = time;
        this.status = status;
        this.body = body;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
