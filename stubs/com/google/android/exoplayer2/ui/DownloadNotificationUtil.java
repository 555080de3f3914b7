/*
 * Stand-in for ExoPlayer UI's DownloadNotificationUtil (exoplayer-ui 2.9): the download notifications.
 */
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.google.android.exoplayer2.offline.DownloadManager;

public final class DownloadNotificationUtil {
    private DownloadNotificationUtil() {
    }

    public static Notification buildProgressNotification(Context context, int smallIcon, String channelId,
            PendingIntent contentIntent, String message, DownloadManager.TaskState[] taskStates) {
        int downloads = 0;
        for (DownloadManager.TaskState taskState : taskStates) {
            if (!taskState.action.isRemoveAction) {
                downloads++;
            }
        }
        // No progress bar is set here, while the library shows the combined percentage of the
        // downloads.
        return build(context, smallIcon, channelId, contentIntent, message, downloads > 0 ? "Downloading" : "Removing", true);
    }

    public static Notification buildDownloadCompletedNotification(Context context, int smallIcon, String channelId,
            PendingIntent contentIntent, String message) {
        return build(context, smallIcon, channelId, contentIntent, message, "Download completed", false);
    }

    public static Notification buildDownloadFailedNotification(Context context, int smallIcon, String channelId,
            PendingIntent contentIntent, String message) {
        return build(context, smallIcon, channelId, contentIntent, message, "Download failed", false);
    }

    private static Notification build(Context context, int smallIcon, String channelId, PendingIntent contentIntent,
            String message, String title, boolean ongoing) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .build();
    }
}
