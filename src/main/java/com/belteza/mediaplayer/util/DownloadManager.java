package com.belteza.mediaplayer.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps track of which media URIs are downloaded (saved in the action file, one URI a line), starts
 * ExoPlayerDownloadService with download and remove actions, and tells its listener when that set
 * changes.
 */
public class DownloadManager implements com.google.android.exoplayer2.offline.DownloadManager.Listener {

    public interface Listener {
        void onDownloadsChanged();
    }

    /** A download or removal of one URI; data travels with the action (the notification text). */
    public static class Request {
        private final Uri uri;
        private final String name;
        private byte[] data;

        Request(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
            this.data = Util.getUtf8Bytes(name);
        }

        public Request withData(byte[] data) {
            this.data = data;
            return this;
        }
    }

    private final Context context;
    private final File actionFile;
    private final Set<Uri> downloaded = new LinkedHashSet<>();
    private Listener listener;

    public DownloadManager(Context context, DataSource.Factory dataSourceFactory, File actionFile) {
        this.context = context;
        this.actionFile = actionFile;
        if (actionFile.exists()) {
            try {
                for (String line : Files.readAllLines(actionFile.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.isEmpty()) {
                        downloaded.add(Uri.parse(line));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isDownloaded(Uri uri) {
        return downloaded.contains(uri);
    }

    /** Removes a downloaded URI, otherwise downloads it. */
    public void toggleDownload(Activity activity, String name, Uri uri, String extension) {
        if (isDownloaded(uri)) {
            invalidate(buildRequest(uri, name));
        } else {
            download(activity, name, uri, extension);
        }
    }

    public void download(Activity activity, String name, Uri uri, String extension) {
        Request request = buildRequest(uri, name);
        startService(ProgressiveDownloadAction.createDownloadAction(request.uri, request.data, null));
    }

    public Request buildRequest(Uri uri, String name) {
        return new Request(uri, name == null ? "" : name);
    }

    /** Drops the stored copy of the request's URI. */
    public void invalidate(Request request) {
        startService(ProgressiveDownloadAction.createRemoveAction(request.uri, request.data, null));
    }

    private void startService(DownloadAction action) {
        DownloadService.startWithAction(context, ExoPlayerDownloadService.class, action, false);
    }

    @Override
    public void onTaskStateChanged(com.google.android.exoplayer2.offline.DownloadManager downloadManager,
            com.google.android.exoplayer2.offline.DownloadManager.TaskState taskState) {
        if (taskState.state != com.google.android.exoplayer2.offline.DownloadManager.TaskState.STATE_COMPLETED) {
            return;
        }
        boolean changed = taskState.action.isRemoveAction
                ? downloaded.remove(taskState.action.uri) : downloaded.add(taskState.action.uri);
        if (changed) {
            save();
            if (listener != null) {
                listener.onDownloadsChanged();
            }
        }
    }

    private void save() {
        StringBuilder lines = new StringBuilder();
        for (Uri uri : downloaded) {
            lines.append(uri).append('\n');
        }
        actionFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(actionFile)) {
            out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
