/*
 * Pulls pending chat messages from the server when a push carrying ACTION "ACTION_GET_MESSAGES"
 * arrives, stores each one through the app's content provider, and then reports the whole batch as
 * delivered. For each message it works out the target chat id, makes sure a profile row exists for
 * that chat, and inserts the message row. Unless the user has the sender's or the target chat
 * open, it also posts a notification and raises that chat's unread count. Attachments are
 * downloaded after the row is inserted, and the local path is written back into the same row. A
 * partial wake lock is held for the whole handler and released in a finally block.
 */
package com.hl.ello.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.AppResources;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.MessageInfo;
import com.hl.ello.model.MessageListResponse;
import com.hl.ello.network.ChatApi;
import com.hl.ello.ui.activities.ChatMainActivity;
import com.hl.ello.util.ElloCommon;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ChatFirebaseMessagingService extends FirebaseMessagingService {
    private static DecimalFormat decimalFormat = new DecimalFormat("00.00");
    Activity activity;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Context context = getApplicationContext();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off while the network and
        // database work runs; the finally block releases it on every exit, including the early
        // return below.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TrackItFCMMsgService");
        wl.acquire();
        try {
            List<MessageInfo> messages = null;
            String action = message.getData().get("ACTION");

            if ((action.equals("ACTION_GET_MESSAGES"))) {
                BaseResponse<JSONObject> messageResponse = ChatApi.getMessages(context);
                // If the fetch fails, nothing is stored and nothing is marked delivered.
                if (!messageResponse.isSuccess()) return;
                MessageListResponse messageReceived = MessageListResponse.fromJson(messageResponse.getData());
                messages = messageReceived.getMessages();
            }

            // Any other ACTION value leaves messages null, so the handler does no work.
            if (messages != null && messages.size() > 0) {
                // Ids are collected before each message is processed and sent in a single call
                // after the loop.
                List<Integer> deliveredMessageIds = new LinkedList<>();

                for (MessageInfo messageInfo : messages) {
                    deliveredMessageIds.add(messageInfo.getMessageId());

                    int messageId = messageInfo.getMessageId();

                    String msg = messageInfo.getMessage();
                    String msgFromCID = messageInfo.getFromMobileNumber();
                    String msgToCID;
                    // A non-zero id means the field is set, and a group id wins over a community
                    // id. Example: toGroupId 12 and toCommunityId 5 give "12", and both 0 give the
                    // recipient's mobile number.
                    if (messageInfo.getToGroupId() != 0) {
                        msgToCID = String.valueOf(messageInfo.getToGroupId());
                    } else if (messageInfo.getToCommunityId() != 0) {
                        msgToCID = String.valueOf(messageInfo.getToCommunityId());
                    } else {
                        msgToCID = messageInfo.getToMobileNumber();
                    }
                    String messageType = messageInfo.getMessageType();
                    String attachmentId = messageInfo.getAttachmentId();
                    String attachmentFilename = messageInfo.getAttachmentName();
                    String pushNotificationMsg = "";
                    String notificationProfileName = "";
                    // Profiles are keyed by CHAT_ID, with PROFILE_TYPE 1 for groups, 2 for
                    // communities and 0 for direct chats. The name comes from the message, and a
                    // row that already exists is left unchanged.
                    if (messageInfo.getToGroupId() != 0) {
                        notificationProfileName = messageInfo.getGroupName();
                        Cursor cursor = context.getContentResolver().query(DataProvider.profileUri, new String[]{"NAME"}, "CHAT_ID = ?", new String[]{msgToCID}, null);
                        String displayName = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                displayName = cursor.getString(0);
                            }
                            cursor.close();
                        }
                        if (displayName == null) {
                            ContentValues contentValues = new ContentValues(3);
                            contentValues.put("NAME", notificationProfileName);
                            contentValues.put("CHAT_ID", msgToCID);
                            contentValues.put("PROFILE_TYPE", 1);
                            this.getContentResolver().insert(DataProvider.profileUri, contentValues);
                        }
                    } else if (messageInfo.getToCommunityId() != 0) {
                        notificationProfileName = messageInfo.getCommunityName();
                        Cursor cursor = context.getContentResolver().query(DataProvider.profileUri, new String[]{"NAME"}, "CHAT_ID = ?", new String[]{msgToCID}, null);
                        String displayName = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                displayName = cursor.getString(0);
                            }
                            cursor.close();
                        }
                        if (displayName == null) {
                            ContentValues contentValues = new ContentValues(3);

                            contentValues.put("NAME", notificationProfileName);
                            contentValues.put("CHAT_ID", msgToCID);
                            contentValues.put("PROFILE_TYPE", 2);
                            this.getContentResolver().insert(DataProvider.profileUri, contentValues);
                        }
                    } else {
                        // A direct chat's profile is keyed by the sender's number, not by
                        // msgToCID. An existing profile supplies the name shown in the
                        // notification.
                        Cursor cursor = context.getContentResolver().query(DataProvider.profileUri, new String[]{"NAME"}, "CHAT_ID = ?", new String[]{msgFromCID}, null);
                        String displayName = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                displayName = cursor.getString(0);
                                notificationProfileName = displayName;
                            }
                            cursor.close();
                        }
                        if (displayName == null) {
                            ContentValues contentValues = new ContentValues(3);

                            // For a new sender the name comes from the contacts table matched by
                            // number; if no contact matches, the number itself is used.
                            Cursor contactCursor = this.getContentResolver().query(DataProvider.contactsUri, new String[]{"CONTACT_NAME"}, "CONTACT_NUMBER=?", new String[]{msgFromCID}, null);
                            if (contactCursor.getCount() != 0) {
                                contactCursor.moveToFirst();
                                contentValues.put("NAME", contactCursor.getString(0));
                                notificationProfileName = contactCursor.getString(0);
                            } else {
                                contentValues.put("NAME", msgFromCID);
                                notificationProfileName = msgFromCID;
                            }
                            contactCursor.close();
                            contentValues.put("CHAT_ID", msgFromCID);
                            contentValues.put("PROFILE_TYPE", 0);
                            this.getContentResolver().insert(DataProvider.profileUri, contentValues);
                        }
                    }

                    // ATTACHMENT_FILE_PATH starts as null and is filled in further down only when
                    // an attachment download returns a path.
                    ContentValues contentValues = new ContentValues(5);

                    contentValues.put("MSG", msg);
                    contentValues.put("FROM_CID", msgFromCID);
                    contentValues.put("COL_MESS_ID", messageId);
                    contentValues.put("TO_CID", msgToCID);
                    contentValues.put("MESSAGE_TYPE", messageType);
                    contentValues.putNull("ATTACHMENT_FILE_PATH");

                    // The returned URI names the new row, and the attachment step uses it to
                    // update that same row.
                    Uri messageUri = this.getContentResolver().insert(DataProvider.messagesUri, contentValues);

                    // When either the sender or the target matches the open chat, there is no
                    // notification and the unread count stays the same.
                    if (!msgFromCID.equals(ElloCommon.getCurrentChat()) && !msgToCID.equals(ElloCommon.getCurrentChat())) {

                        // to enable disable push notification
                        if (ElloCommon.isNewMessageNotificationEnabled()) {
                            // For CONTACT messages the notification shows the type word instead of
                            // the message body.
                            if (messageType.equals("CONTACT")) {
                                pushNotificationMsg = notificationProfileName + ": " + messageType;
                            } else {
                                pushNotificationMsg = notificationProfileName + ": " + msg;
                            }
                            // showNotification always posts with id 1, so each new message
                            // replaces the previous notification.
                            showNotification(pushNotificationMsg, true);
                        }

                        // The unread count goes up even when new-message notifications are turned
                        // off.
                        incrementUnreadCount(context, msgFromCID, msgToCID);
                    }


                    // The download needs the URI of the row inserted above.
                    if (!TextUtils.isEmpty(attachmentId)) {
                        {
                            // If the returned path is null, the row's ATTACHMENT_FILE_PATH stays
                            // null.
                            String localFilePath = ChatApi.downloadAttachment(activity, messageUri, attachmentId, attachmentFilename, messageType);
                            if (localFilePath != null) {
                                ContentValues pathValues = new ContentValues(1);

                                pathValues.put("ATTACHMENT_FILE_PATH", localFilePath);

                                this.getContentResolver().update(messageUri, pathValues, null, null);
                            }
                        }
                    }
                }
                // This runs once per batch, after every row is inserted, including when some
                // attachment downloads returned null.
                ChatApi.markMessageDelivered(context, deliveredMessageIds);

            }


        } finally {
            wl.release();
        }
    }


    // Increments the counter of unread messages for a specific chat (profile)
    private void incrementUnreadCount(Context pContext, String pMsgFromCID, String pMsgToCID) {
        // When the target is not the user's own number, it is a group or community id, and that
        // chat's counter is raised. Otherwise the sender's chat is raised. Example: a direct
        // message from "555" to the user raises "555", while a message to group "12" raises "12".
        String mToChatId = pMsgFromCID;

        // Applies to group chats
        if (!ElloCommon.getMobileNumber().equals(pMsgToCID)) {
            mToChatId = pMsgToCID;
        }
        Cursor countCursor = this.getContentResolver().query(DataProvider.profileUri,
                new String[]{"COUNT"}, "CHAT_ID = ?", new String[]{mToChatId}, null);
        if (countCursor != null) {
            // If no profile row matches, the count is left unchanged. Otherwise COUNT is read,
            // incremented and written back.
            if (countCursor.moveToFirst()) {
                int currentUnread = countCursor.getInt(0);
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("COUNT", ++currentUnread);
                this.getContentResolver().update(DataProvider.profileUri, contentValues,
                        "CHAT_ID = ?", new String[]{mToChatId});
            }
            countCursor.close();
        }
    }

    private void showNotification(String notificationText, boolean createIntent) {
        Context context = getApplicationContext();

        // This channel id must match the channel created below on API 26 and later, or the
        // notification is not shown there. Android fixes a channel's sound when the channel is
        // created, so the id follows the chosen ringtone.
        String ringtone = ElloCommon.getNotificationRingtone();
        // Example: an empty ringtone gives "Book_download", and a ringtone value R gives
        // "Book_download " followed by R, so each ringtone gets its own channel.
        String channelId = TextUtils.isEmpty(ringtone) ? "Book_download" : "Book_download " + ringtone;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setAutoCancel(true)
                        .setSmallIcon(AppResources.drawable.ic_launcher_round)
                        .setContentTitle(getString(AppResources.string.app_name))
                        .setContentText(notificationText);

        if (!TextUtils.isEmpty(ringtone)) {
            mBuilder.setSound(Uri.parse(ringtone));
        }

        if (createIntent) {

            Intent resultIntent = new Intent(context, ChatMainActivity.class);
            // NEW_TASK is needed because the activity is started from a service context;
            // SINGLE_TOP reuses the activity if it is already on top.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent and update its intent, instead of creating a new one.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
        }
        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel has to exist before a notification is posted to it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name and description, so
            // repeating this call for each notification is harmless.
            NotificationChannel chan = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            if (!TextUtils.isEmpty(ringtone)) {
                chan.setSound(Uri.parse(ringtone), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            mNotificationManager.createNotificationChannel(chan);
        }

        // Builds the notification and issues it.
        mNotificationManager.notify(1, mBuilder.build());

    }
}
