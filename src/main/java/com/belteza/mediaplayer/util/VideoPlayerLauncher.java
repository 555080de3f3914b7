package com.belteza.mediaplayer.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belteza.common.util.ActivityUtil;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.ui.VideoPlayerActivity;

import java.util.ArrayList;

/**
 * Builds the player intent and also travels inside it as the "VIDEO_MANAGER" extra.
 */
public class VideoPlayerLauncher implements Parcelable {
    private Activity activity;
    private ArrayList<MediaItem> mediaItems;
    private String title;
    private boolean autoPlay = false;
    private boolean muted = false;
    private boolean looping = false;
    private int index;
    private int subIndex = -1;

    private VideoPlayerLauncher() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The activity is not
     * written, so it is null after unparcelling.
     */
    protected VideoPlayerLauncher(Parcel in) {
        mediaItems = in.createTypedArrayList(MediaItem.CREATOR);
        autoPlay = in.readByte() != 0;
        muted = in.readByte() != 0;
        looping = in.readByte() != 0;
        title = in.readString();
        index = in.readInt();
        subIndex = in.readInt();
    }

    public static VideoPlayerLauncher forActivity(Activity activity) {
        VideoPlayerLauncher launcher = new VideoPlayerLauncher();
        launcher.activity = activity;
        return launcher;
    }

    public VideoPlayerLauncher setIndex(int index) {
        // Negative values are ignored, and the previous index, 0 by default, is kept.
        if (index >= 0) {
            this.index = index;
        }
        return this;
    }

    public VideoPlayerLauncher setMediaItems(ArrayList<MediaItem> items) {
        mediaItems = items;
        return this;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    /**
     * Requires mediaItems to be set and index to be in range; otherwise the list access throws.
     */
    public Intent buildIntent(Activity activity) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");

        String uri;

        // Zero or more picks that sub item's URL, while -1, the default, plays the item's own URL.
        if (subIndex > -1 ) {
            uri = mediaItems.get(index).getSubItems().get(subIndex).getUrl();
        } else {
            uri = mediaItems.get(index).getUrl();
        }

        intent.setData(Uri.parse(uri));

        intent.putExtra("VIDEO_MANAGER", this);

        return intent;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLooping() {
        return looping;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeTypedList(mediaItems);
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeByte((byte) (looping ? 1 : 0));
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeInt(subIndex);
    }

    public static final Parcelable.Creator<VideoPlayerLauncher> CREATOR = new Parcelable.Creator<VideoPlayerLauncher>() {
        @Override
        public VideoPlayerLauncher createFromParcel(Parcel in) {
            return new VideoPlayerLauncher(in);
        }

        @Override
        public VideoPlayerLauncher[] newArray(int size) {
            return new VideoPlayerLauncher[size];
        }
    };

    public int getIndex() {
        return index;
    }

    public int getSubIndex() {
        return subIndex;
    }

    /**
     * Uses the activity from forActivity. An instance rebuilt from a parcel has none, so call
     * buildIntent with an activity instead.
     */
    public Intent createIntent() {
        return buildIntent(activity);
    }

    public void launch() {
        ActivityUtil.startActivityWithFade(activity, createIntent(), false);
    }
}
