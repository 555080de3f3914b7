/*
 * Collects player options through chained setters, then turns them into an Intent for
 * VideoPlayerActivity. The Intent's data is the selected item's URL, and its "VIDEO_MANAGER" extra
 * is this object itself. Because it travels inside the Intent, it implements Parcelable, and the
 * receiving side gets the options back through CREATOR and the getters. Only forActivity sets the
 * activity that createIntent and launch need, and the activity is not written to the parcel.
 */
package com.belteza.mediaplayer.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belteza.common.util.HLApplication;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.ui.VideoPlayerActivity;

import java.util.ArrayList;

public class VideoPlayerLauncher implements Parcelable {
    /**
     * Only createIntent and launch use this; it stays null on an instance recreated from a parcel.
     */
    private Activity activity;
    private ArrayList<MediaItem> mediaItems;
    private String title;
    private boolean autoPlay = false;
    private boolean muted = false;
    private boolean looping = false;
    private int index;
    /**
     * -1 means play the top-level item; 0 or more picks that child of the item at index.
     */
    private int subIndex = -1;
    private boolean finishOnEnd = false;
    private boolean landscapeOnly = false;
    private boolean downloadEnabled = false;

    private VideoPlayerLauncher() {
    }

    protected VideoPlayerLauncher(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them: items, three flags,
        // title, index, subIndex, then three flags. Reordering either side shifts every later
        // value.
        mediaItems = in.createTypedArrayList(MediaItem.CREATOR);
        autoPlay = in.readByte() != 0;
        muted = in.readByte() != 0;
        looping = in.readByte() != 0;
        title = in.readString();
        index = in.readInt();
        subIndex = in.readInt();
        finishOnEnd = in.readByte() != 0;
        landscapeOnly = in.readByte() != 0;
        downloadEnabled = in.readByte() != 0;
    }

    public static VideoPlayerLauncher forActivity(Activity activity) {
        VideoPlayerLauncher launcher = new VideoPlayerLauncher();
        launcher.activity = activity;
        return launcher;
    }

    public VideoPlayerLauncher setIndex(int index) {
        // Negative values are ignored, so setIndex(-1) keeps the previous index, which is 0 by
        // default.
        if (index >= 0) {
            this.index = index;
        }
        return this;
    }

    public VideoPlayerLauncher setMediaItems(ArrayList<MediaItem> items) {
        // Stored by reference, not copied; it must be set before buildIntent, which indexes into
        // it.
        mediaItems = items;
        return this;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public Intent buildIntent(Activity activity) {
        // The passed activity serves only as the Intent's context; the stored field is not
        // consulted here.
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");

        String uri;

        // Example: index 2 with subIndex 0 plays mediaItems.get(2).getChildren().get(0); with
        // subIndex -1 it plays mediaItems.get(2) itself. No bounds check is made, so a position
        // past a list's end throws.
        if (subIndex > -1 ) {
            uri = mediaItems.get(index).getChildren().get(subIndex).getUrl();
        } else {
            uri = mediaItems.get(index).getUrl();
        }

        intent.setData(Uri.parse(uri));

        // Passes the whole launcher so the player can read every option, not just the URL; the
        // activity field does not travel with it.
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
        // 0 because no file descriptors are written.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mediaItems);
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
        dest.writeByte((byte) (looping ? 1 : 0));
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeInt(subIndex);
        dest.writeByte((byte) (finishOnEnd ? 1 : 0));
        dest.writeByte((byte) (landscapeOnly ? 1 : 0));
        dest.writeByte((byte) (downloadEnabled ? 1 : 0));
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

    public Intent createIntent() {
        return buildIntent(activity);
    }

    public void launch() {
        // Builds the intent from the stored activity and hands both to
        // HLApplication.startActivityWithFade.
        HLApplication.startActivityWithFade(activity, createIntent(), false);
    }

    public VideoPlayerLauncher setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoPlayerLauncher setSubIndex(int subIndex) {
        // Unlike setIndex, this has no range check; buildIntent treats any value above -1 as a
        // child position.
        this.subIndex = subIndex;
        return this;
    }

    public VideoPlayerLauncher setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public VideoPlayerLauncher setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public VideoPlayerLauncher setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public VideoPlayerLauncher setFinishOnEnd(boolean finishOnEnd) {
        this.finishOnEnd = finishOnEnd;
        return this;
    }

    public VideoPlayerLauncher setLandscapeOnly(boolean landscapeOnly) {
        this.landscapeOnly = landscapeOnly;
        return this;
    }

    public VideoPlayerLauncher setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
        return this;
    }

    public boolean shouldFinishOnEnd() {
        return finishOnEnd;
    }

    public boolean isLandscapeOnly() {
        return landscapeOnly;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }
}
