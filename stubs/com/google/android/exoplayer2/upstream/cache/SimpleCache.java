/*
 * Stand-in for ExoPlayer's SimpleCache: files in one directory, named by the encoded key.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public final class SimpleCache implements Cache {
    private static final String SUFFIX = ".exo";
    private final File cacheDir;

    /**
     * The evictor is unused, so unlike ExoPlayer even a size-limited evictor would never remove
     * files.
     */
    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
    }

    private File fileFor(String key) {
        try {
            return new File(cacheDir, URLEncoder.encode(key, "UTF-8") + SUFFIX);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        String[] names = cacheDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(SUFFIX)) {
                try {
                    keys.add(URLDecoder.decode(name.substring(0, name.length() - SUFFIX.length()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return keys;
    }

    @Override
    public synchronized File getCachedFile(String key) {
        File file = fileFor(key);
        return file.isFile() ? file : null;
    }

    @Override
    public synchronized File startFile(String key) throws IOException {
        cacheDir.mkdirs();
        return File.createTempFile("cache", ".part", cacheDir);
    }

    @Override
    public synchronized void commitFile(String key, File file) {
        File target = fileFor(key);
        target.delete();
        if (!file.renameTo(target)) {
            file.delete();
        }
    }

    @Override
    public synchronized void removeResource(String key) {
        fileFor(key).delete();
    }
}
