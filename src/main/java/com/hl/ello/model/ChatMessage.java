/*
 * Plain model for one chat message row: fromCursor copies the current cursor row's columns into a
 * new instance, and callers read it through getters. resolveContactName is the only member that
 * reaches outside the object, querying the contacts provider for a display name matching the
 * sender and keeping it in contactName.
 */
package com.hl.ello.model;

import android.database.Cursor;

import com.hl.ello.dao.DataProvider;
import com.hl.ello.util.ElloCommon;

public class ChatMessage {
    private String from;
    private String attachmentPath;
    private String message;
    private String messageId;
    private String messageType;
    private String timestamp;
    private boolean inProgress;
    /**
     * Copied from PROGRESS_PERCENT; the video row treats 100 as complete.
     */
    private int progressPercent;
    /**
     * The provider's _id, used to address this row in updates.
     */
    private int rowId;
    private String toCid;
    /**
     * Raw MESSAGE_STATUS text; the video row compares it, ignoring case, against INPROGRESS,
     * CANCELLED and PENDING.
     */
    private String status;

    private String contactName;

    /**
     * The cursor must already sit on a row and include every column read here.
     */
    public static ChatMessage fromCursor(Cursor cursor) {
        ChatMessage msg = new ChatMessage();
        msg.setFrom(cursor.getString(cursor.getColumnIndex("FROM_CID")));
        msg.setAttachmentPath(cursor.getString(cursor.getColumnIndex("ATTACHMENT_FILE_PATH")));
        msg.setMessage(cursor.getString(cursor.getColumnIndex("MSG")));
        msg.setMessageId(cursor.getString(cursor.getColumnIndex("COL_MESS_ID")));
        msg.setMessageType(cursor.getString(cursor.getColumnIndex("MESSAGE_TYPE")));
        // Only the stored integer 1 counts as in progress; any other value gives false.
        msg.setInProgress(cursor.getInt(cursor.getColumnIndex("IN_PROGRESS")) == 1);
        msg.setProgressPercent(cursor.getInt(cursor.getColumnIndex("PROGRESS_PERCENT")));
        msg.setTimestamp(cursor.getString(cursor.getColumnIndex("AT")));
        msg.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
        msg.setToCid(cursor.getString(cursor.getColumnIndex("TO_CID")));
        msg.setStatus(cursor.getString(cursor.getColumnIndex("MESSAGE_STATUS")));
        return msg;
    }

    public String getFrom() {
        return from;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setToCid(String toCid) {
        this.toCid = toCid;
    }

    public String getMessage() {
        return message;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRowId() {
        return rowId;
    }
    public String getStatus() {
        return status;
    }
    /**
     * Looks up CONTACT_NAME where CONTACT_NUMBER equals the sender text exactly;
     * ContactSyncManager stores numbers after normalizePhoneNumber, so a match needs the sender in
     * that same form.
     */
    public String resolveContactName() {
        String[] selectionArgs = {getFrom()};
        String[] projection = {"CONTACT_NAME"};
        Cursor cursor = ElloCommon.getAppContext().getContentResolver().query(
                DataProvider.contactsUri, projection, "CONTACT_NUMBER=?",
                selectionArgs, null);
        // With no matching row the sender value itself becomes the name; with several, the first
        // row wins.
        contactName = cursor.moveToFirst() ? cursor
                .getString(cursor.getColumnIndex("CONTACT_NAME")) : getFrom();
        // Closed before returning, since the cursor is not kept.
        cursor.close();
        return contactName;
    }
}
