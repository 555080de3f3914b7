package com.belteza.mediaplayer.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.android.exoplayer2.h.e;
import com.google.android.exoplayer2.h.h;
import com.google.android.exoplayer2.l.a.a_2;
import com.google.android.exoplayer2.l.a.p;
import com.google.android.exoplayer2.l.a.q;
import com.google.android.exoplayer2.l.i;
import com.google.android.exoplayer2.l.r;
import com.google.android.exoplayer2.l.v;
import com.google.android.exoplayer2.l.w;
import com.google.android.exoplayer2.m.ah;
import com.belteza.mediaplayer.R;

import java.io.File;

/**
 * Holds one lazily built download manager, tracker and cache per instance, and each is created at
 * most once.
 */
public class DownloadManagerProvider extends ContextWrapper {

    private File downloadDirectory;
    private String userAgent;
    private a_2 downloadCache;
    private e downloadManager;
    private DownloadManager downloadTracker;
    private static DownloadManagerProvider instance;

    private DownloadManagerProvider(Context context) {
        super(context);
        userAgent = ah.a(this, "ExoPlayerOverridden");
    }

    private com.google.android.exoplayer2.l.a.e createCacheFactory(i.a_2 upstreamFactory, a_2 cache) {
            return new com.google.android.exoplayer2.l.a.e(cache, upstreamFactory, new v(),
                    new com.google.android.exoplayer2.l.a.c(
                            cache,
                            getResources().getInteger(R.integer.maxCacheFileSize)),
                    1,
                    null);
    }

    /**
     * Only the first context is kept; later callers get the same instance whatever context they
     * pass.
     */
    public static DownloadManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerProvider(context);
        }
        return instance;
    }


    /**
     * Builds the manager and the tracker together under the lock, so both getters always return
     * the pair made in the same call.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            h helper = new h(getDownloadCache(), getHttpDataSourceFactory());
            downloadManager = new e(
                    helper, 2, 5, new File(getDownloadDirectory(), "actions"));
            downloadTracker = new DownloadManager(this, getDataSourceFactory(), new File(getDownloadDirectory(), "tracked_actions"));
            downloadManager.a(downloadTracker);
        }
    }


    /**
     * Prefers the app's external files directory and falls back to internal files when that
     * returns null. The result is cached, so the choice stays fixed for this instance.
     */
    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * Synchronized so that concurrent callers share one cache over the "exo_downloads" folder.
     */
    private synchronized a_2 getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "exo_downloads");
            downloadCache = new q(downloadContentDirectory, new p());
        }
        return downloadCache;
    }


    public e getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    public DownloadManager getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }

    public boolean hasExtensions() {
        return "".equals("withExtensions");
    }

    /**
     * When R.bool.video_manager_enable_cache is false, this returns the bare HTTP factory and
     * never touches the download cache.
     */
    public i.a_2 getDataSourceFactory() {
        i.a_2 up = getHttpDataSourceFactory();

        if (getResources().getBoolean(R.bool.video_manager_enable_cache)) {
            i.a_2 factory = new com.google.android.exoplayer2.l.p(this, up);
            return createCacheFactory(factory, getDownloadCache());
        } else {
            return up;
        }
    }

    /**
     * Returns a new factory on every call, all using the userAgent built in the constructor.
     */
    public w.b_2 getHttpDataSourceFactory() {
        return new r(userAgent);
    }
}
