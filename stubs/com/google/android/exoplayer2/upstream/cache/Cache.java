/*
 * Stand-in for ExoPlayer's download cache (exoplayer-core 2.9). Each key keeps one whole file, written
 * to a part file and committed when complete.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public interface Cache {
    Set<String> getKeys();

    /** The complete file stored under the key, or null. */
    File getCachedFile(String key);

    File startFile(String key) throws IOException;

    void commitFile(String key, File file);

    void removeResource(String key);
}
