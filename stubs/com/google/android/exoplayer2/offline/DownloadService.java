/*
 * Stand-in for ExoPlayer's offline DownloadService (exoplayer-core 2.9): a service that hands the
 * actions it is started with to the subclass's DownloadManager, keeps a foreground notification while
 * it works, reports each task's change to the subclass and stops itself when the manager is idle.
 */
package com.google.android.exoplayer2.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

public abstract class DownloadService extends Service {
    public static final String ACTION_ADD = "com.google.android.exoplayer.downloadService.action.ADD";
    public static final long DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL = 1000;
    private static final String KEY_URI = "uri";
    private static final String KEY_REMOVE = "remove";
    private static final String KEY_DATA = "data";
    private static final String KEY_CACHE_KEY = "cache_key";
    private static final String KEY_FOREGROUND = "foreground";

    private final int foregroundNotificationId;
    private final String channelId;
    private final int channelName;
    private DownloadManager downloadManager;
    private final DownloadManager.Listener listener = new DownloadManager.Listener() {
        @Override
        public void onTaskStateChanged(DownloadManager manager, DownloadManager.TaskState taskState) {
            DownloadService.this.onTaskStateChanged(taskState);
            if (!manager.isIdle()) {
                NotificationUtil.setNotification(DownloadService.this, foregroundNotificationId,
                        getForegroundNotification(manager.getAllTaskStates()));
            }
        }

        @Override
        public void onIdle(DownloadManager manager) {
            stopForeground(true);
            stopSelf();
        }
    };

    protected DownloadService(int foregroundNotificationId, long foregroundNotificationUpdateInterval,
            String channelId, int channelName) {
        // The update interval is dropped here, so the notification changes only when a task
        // changes, while the library also refreshes it on that timer.
        this.foregroundNotificationId = foregroundNotificationId;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public static Intent buildAddActionIntent(Context context, Class<? extends DownloadService> clazz,
            DownloadAction downloadAction, boolean foreground) {
        return new Intent(context, clazz).setAction(ACTION_ADD)
                .putExtra(KEY_URI, downloadAction.uri.toString())
                .putExtra(KEY_REMOVE, downloadAction.isRemoveAction)
                .putExtra(KEY_DATA, downloadAction.data)
                .putExtra(KEY_CACHE_KEY, downloadAction.getCacheKey())
                .putExtra(KEY_FOREGROUND, foreground);
    }

    public static void startWithAction(Context context, Class<? extends DownloadService> clazz,
            DownloadAction downloadAction, boolean foreground) {
        Intent intent = buildAddActionIntent(context, clazz, downloadAction, foreground);
        if (foreground && Util.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        NotificationUtil.createNotificationChannel(this, channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        downloadManager = getDownloadManager();
        downloadManager.addListener(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ADD is handled here, and a null intent from a sticky restart does nothing, while
        // the library also handles its init and restart actions.
        if (intent != null && ACTION_ADD.equals(intent.getAction())) {
            Uri uri = Uri.parse(intent.getStringExtra(KEY_URI));
            byte[] data = intent.getByteArrayExtra(KEY_DATA);
            String cacheKey = intent.getStringExtra(KEY_CACHE_KEY);
            DownloadAction action = intent.getBooleanExtra(KEY_REMOVE, false)
                    ? ProgressiveDownloadAction.createRemoveAction(uri, data, cacheKey)
                    : ProgressiveDownloadAction.createDownloadAction(uri, data, cacheKey);
            downloadManager.handleAction(action);
            startForeground(foregroundNotificationId, getForegroundNotification(downloadManager.getAllTaskStates()));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(listener);
        Scheduler scheduler = getScheduler();
        if (scheduler != null) {
            scheduler.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract DownloadManager getDownloadManager();

    protected abstract Scheduler getScheduler();

    protected abstract Notification getForegroundNotification(DownloadManager.TaskState[] taskStates);

    protected void onTaskStateChanged(DownloadManager.TaskState taskState) {
    }
}
