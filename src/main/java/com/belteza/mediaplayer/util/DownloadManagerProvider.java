/*
 * Lazily builds one process-wide set of ExoPlayer download objects: a download directory, a
 * SimpleCache inside it that never evicts, the library DownloadManager, and the app's tracker,
 * which listens to that manager. getDownloadManager and getDownloadTracker both go through
 * initDownloadManager, so whichever is called first creates both over the same cache.
 * getDataSourceFactory builds playback sources that read through that same cache when the cache
 * resource flag is on, so downloaded content can be played from disk.
 */
package com.belteza.mediaplayer.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.belteza.mediaplayer.R;

import java.io.File;

public class DownloadManagerProvider extends ContextWrapper {

    private File downloadDirectory;
    private String userAgent;
    private Cache downloadCache;
    private com.google.android.exoplayer2.offline.DownloadManager downloadManager;
    private DownloadManager downloadTracker;
    /**
     * Set by the first getInstance call and kept for the process; later calls ignore their context
     * argument.
     */
    private static DownloadManagerProvider instance;

    private DownloadManagerProvider(Context context) {
        super(context);
        // Computed once here and reused by every HTTP factory that getHttpDataSourceFactory
        // returns.
        userAgent = Util.getUserAgent(this, "ExoPlayerOverridden");
    }

    private com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory createCacheFactory(DataSource.Factory upstreamFactory, Cache cache) {
            // Reads hit the cache through file reads; misses go upstream and are written back in
            // cache files no larger than the maxCacheFileSize resource. FLAG_BLOCK_ON_CACHE makes
            // a read wait while the cache key is locked, instead of reading from upstream.
            return new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(cache, upstreamFactory, new FileDataSourceFactory(),
                    new CacheDataSinkFactory(
                            cache,
                            getResources().getInteger(R.integer.maxCacheFileSize)),
                    CacheDataSource.FLAG_BLOCK_ON_CACHE,
                    null);
    }

    public static DownloadManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerProvider(context);
        }
        return instance;
    }


    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            // Downloads write into the same cache that getDataSourceFactory reads, fetching
            // through a fresh HTTP factory with the shared user agent.
            DownloaderConstructorHelper helper = new DownloaderConstructorHelper(getDownloadCache(), getHttpDataSourceFactory());
            // The 2 and 5 are the library's maximum simultaneous downloads and minimum retry
            // count; pending actions are stored in the "actions" file.
            downloadManager = new com.google.android.exoplayer2.offline.DownloadManager(
                    helper, 2, 5, new File(getDownloadDirectory(), "actions"));
            downloadTracker = new DownloadManager(this, getDataSourceFactory(), new File(getDownloadDirectory(), "tracked_actions"));
            // Registered after both objects exist, so the tracker receives every task state change
            // from the manager.
            downloadManager.addListener(downloadTracker);
        }
    }


    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files directory is the fallback; the first answer is kept for all later calls.
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "exo_downloads");
            // NoOpCacheEvictor never removes entries, so downloaded media stays until removed
            // explicitly; synchronized so two concurrent first calls create only one cache.
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
        }
        return downloadCache;
    }


    public com.google.android.exoplayer2.offline.DownloadManager getDownloadManager() {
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

    public DataSource.Factory getDataSourceFactory() {
        DataSource.Factory up = getHttpDataSourceFactory();

        // Example: with the flag true, an http URL goes through DefaultDataSourceFactory, which
        // also serves file and asset URIs, and is cached; with it false, playback goes straight to
        // HTTP with no cache.
        if (getResources().getBoolean(R.bool.video_manager_enable_cache)) {
            DataSource.Factory factory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, up);
            return createCacheFactory(factory, getDownloadCache());
        } else {
            return up;
        }
    }

    public HttpDataSource.Factory getHttpDataSourceFactory() {
        // Returns a new factory on each call; callers share only the user agent.
        return new DefaultHttpDataSourceFactory(userAgent);
    }
}
