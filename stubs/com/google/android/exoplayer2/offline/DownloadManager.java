/*
 * Stand-in for ExoPlayer's offline DownloadManager: runs download and remove actions on worker threads
 * (a download reads the whole resource over HTTP into the cache; a remove drops it from the cache),
 * retrying a failed download minRetryCount times, and tells listeners on the thread that built it.
 * Pending actions are not written to the action file.
 */
package com.google.android.exoplayer2.offline;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {

    public interface Listener {
        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);

        default void onIdle(DownloadManager downloadManager) {
        }
    }

    public static final class TaskState {
        public static final int STATE_QUEUED = 0;
        public static final int STATE_STARTED = 1;
        public static final int STATE_COMPLETED = 2;
        public static final int STATE_CANCELED = 3;
        public static final int STATE_FAILED = 4;

        public final int taskId;
        public final DownloadAction action;
        public final int state;

        TaskState(int taskId, DownloadAction action, int state) {
            this.taskId = taskId;
            this.action = action;
            this.state = state;
        }
    }

    private final DownloaderConstructorHelper helper;
    private final int minRetryCount;
    private final Handler handler = new Handler(Looper.myLooper());
    private final ExecutorService executor;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final List<TaskState> tasks = new ArrayList<>();
    private int nextTaskId;

    public DownloadManager(DownloaderConstructorHelper helper, int maxSimultaneousDownloads, int minRetryCount,
            File actionFile) {
        this.helper = helper;
        this.minRetryCount = minRetryCount;
        this.executor = Executors.newFixedThreadPool(maxSimultaneousDownloads);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public int handleAction(final DownloadAction action) {
        final int taskId = nextTaskId++;
        update(new TaskState(taskId, action, TaskState.STATE_QUEUED));
        executor.execute(() -> {
            handler.post(() -> update(new TaskState(taskId, action, TaskState.STATE_STARTED)));
            boolean done = false;
            // Retries start at once here, while the library waits longer after each failed
            // attempt.
            for (int attempt = 0; !done && attempt <= minRetryCount; attempt++) {
                done = run(action);
            }
            int state = done ? TaskState.STATE_COMPLETED : TaskState.STATE_FAILED;
            handler.post(() -> update(new TaskState(taskId, action, state)));
        });
        return taskId;
    }

    public TaskState[] getAllTaskStates() {
        return tasks.toArray(new TaskState[0]);
    }

    public boolean isIdle() {
        return tasks.isEmpty();
    }

    private boolean run(DownloadAction action) {
        String key = action.getCacheKey();
        // A remove runs on its own worker and does not stop a running download of the same key,
        // while the library cancels such downloads first.
        if (action.isRemoveAction) {
            helper.getCache().removeResource(key);
            return true;
        }
        if (helper.getCache().getCachedFile(key) != null) {
            return true;
        }
        CacheDataSource dataSource = helper.buildCacheDataSource();
        try {
            dataSource.open(new DataSpec(action.uri, key));
            byte[] buffer = new byte[8192];
            while (dataSource.read(buffer, 0, buffer.length) != -1) {
                // The data source writes what it reads into the cache.
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                dataSource.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void update(TaskState taskState) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).taskId == taskState.taskId) {
                tasks.remove(i);
                break;
            }
        }
        boolean finished = taskState.state >= TaskState.STATE_COMPLETED;
        if (!finished) {
            tasks.add(taskState);
        }
        for (Listener listener : listeners) {
            listener.onTaskStateChanged(this, taskState);
        }
        if (finished && tasks.isEmpty()) {
            for (Listener listener : listeners) {
                listener.onIdle(this);
            }
        }
    }
}
