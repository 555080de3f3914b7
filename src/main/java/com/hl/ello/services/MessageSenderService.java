package com.hl.ello.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.belteza.networks.api.BaseResponse;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;

/**
 * Sends the user's pending messages (MESSAGE_STATUS PENDING, no FROM_CID) in the order written:
 * text through sendMessage, every other type as an attachment; each row ends SUBMITTED or CANCELLED as its send did.
 */
public class MessageSenderService extends IntentService {

    public MessageSenderService() {
        super("MessageSenderService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, MessageSenderService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Cursor cursor = getContentResolver().query(DataProvider.messagesUri,
                new String[]{"M._id _id", "M.MSG MSG", "M.TO_CID TO_CID", "M.MESSAGE_TYPE MESSAGE_TYPE", "M.ATTACHMENT_FILE_PATH ATTACHMENT_FILE_PATH"},
                "M.MESSAGE_STATUS = ? AND M.FROM_CID IS NULL", new String[]{"PENDING"}, "M._id");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Uri row = Uri.withAppendedPath(DataProvider.messagesUri, cursor.getString(0));
                String message = cursor.getString(1);
                String to = cursor.getString(2);
                String type = cursor.getString(3);
                BaseResponse response = "TEXT".equals(type) ? ChatApi.sendMessage(message, to, false, false, false)
                        : ChatApi.sendAttachment(message, to, false, false, type, cursor.getString(4), row);
                ContentValues values = new ContentValues(1);
                values.put("MESSAGE_STATUS", response != null && response.isSuccess() ? "SUBMITTED" : "CANCELLED");
                getContentResolver().update(row, values, null, null);
            }
        } finally {
            cursor.close();
        }
    }
}
