/*
 * Runs ExoPlayer downloads as a foreground service: the library base class drives the process-wide
 * download manager from DownloadManagerProvider, asks this class for a scheduler to resume work,
 * and calls back for the ongoing progress notification and for each task's state change. Per-task
 * notifications use IDs offset past the foreground notification's ID 1.
 */
package com.belteza.mediaplayer.util;

import android.app.Notification;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationUtil;
import com.belteza.mediaplayer.R;

public class ExoPlayerDownloadService extends DownloadService {

    public ExoPlayerDownloadService() {
        // Foreground notification ID 1 on channel "download_channel"; every notification built
        // below reuses the same channel ID.
        super(1, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, "download_channel", R.string.exo_download_notification_channel_name);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // Goes through the singleton so the service and the rest of the app drive one manager over
        // one cache.
        return DownloadManagerProvider.getInstance(this).getDownloadManager();
    }

    @Override
    protected com.google.android.exoplayer2.scheduler.Scheduler getScheduler() {
        return getPlatformScheduler();
    }

    /**
     * PlatformScheduler relies on JobScheduler, which exists from API 21; the 1 is its job ID.
     */
    protected PlatformScheduler getPlatformScheduler() {
        // When Util.SDK_INT is below 21 this returns null, so getScheduler() supplies no scheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    protected void onTaskStateChanged(DownloadManager.TaskState task) {
        // Tasks with task.action.isRemoveAction set produce no call to NotificationUtil.setNotification at all.
        if (task.action.isRemoveAction) {
            return;
        }
        // A null notification passed to setNotification cancels whatever is shown under that ID,
        // so any other state clears an earlier completed or failed notice for the same task.
        Notification notification = null;
        // Only completed and failed tasks build a notification; any other state still reaches setNotification with null.
        if (task.state == DownloadManager.TaskState.STATE_COMPLETED) {
            notification =
                    DownloadNotificationUtil.buildDownloadCompletedNotification(
                            /* context= */ this,
                            R.drawable.exo_controls_play,
                            "download_channel",
                            null,
                            Util.fromUtf8Bytes(task.action.data));
        } else if (task.state == DownloadManager.TaskState.STATE_FAILED) {
            notification =
                    DownloadNotificationUtil.buildDownloadFailedNotification(
                            /* context= */ this,
                            R.drawable.exo_controls_play,
                            "download_channel",
                            null,
                            Util.fromUtf8Bytes(task.action.data));
        }
        // The second argument is task.taskId plus 2, so task 0 gives 2 and task 5 gives 7.
        NotificationUtil.setNotification(this, task.taskId + 2, notification);
    }

    @Override
    protected Notification getForegroundNotification(DownloadManager.TaskState[] tasks) {
        // One progress notification summarizes every task passed in, with no content intent and no
        // message.
        return DownloadNotificationUtil.buildProgressNotification(
                /* context= */ this,
                R.drawable.exo_controls_play,
                "download_channel",
                null,
                null,
                tasks);
    }
}
