package com.hl.ello.network.image;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A server picture for Glide. Pictures change under the same address, so the cache key carries
 * the current period of refreshSeconds (0: the address alone).
 */
public class CommunityImageUrl extends GlideUrl {
    private final int refreshSeconds;

    public CommunityImageUrl(String url, int refreshSeconds) {
        super(url);
        this.refreshSeconds = refreshSeconds;
    }

    @Override
    public String getCacheKey() {
        if (refreshSeconds <= 0) {
            return super.getCacheKey();
        }
        return super.getCacheKey() + "#" + System.currentTimeMillis() / 1000L / refreshSeconds;
    }
}
