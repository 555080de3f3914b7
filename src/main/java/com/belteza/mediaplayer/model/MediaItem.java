package com.belteza.mediaplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One playlist entry. The media location is set as its source and read as its url, and children
 * are the sub items.
 */
public class MediaItem implements Parcelable {
    private String url;
    private String title;
    private String description;
    private String duration;
    private String thumbnailUrl;
    private long startPosition;
    private long endPosition;
    private String fileType;
    private String fileCode;
    private String bookTitle;
    private int startPage;
    private String fileUrl;
    private ArrayList<MediaItem> children = new ArrayList<>();

    public MediaItem() {
    }

    protected MediaItem(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
        duration = in.readString();
        thumbnailUrl = in.readString();
        startPosition = in.readLong();
        endPosition = in.readLong();
        fileType = in.readString();
        fileCode = in.readString();
        bookTitle = in.readString();
        startPage = in.readInt();
        fileUrl = in.readString();
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(duration);
        dest.writeString(thumbnailUrl);
        dest.writeLong(startPosition);
        dest.writeLong(endPosition);
        dest.writeString(fileType);
        dest.writeString(fileCode);
        dest.writeString(bookTitle);
        dest.writeInt(startPage);
        dest.writeString(fileUrl);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setSource(String source) {
        this.url = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CharSequence getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public ArrayList<MediaItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<MediaItem> children) {
        this.children = children;
    }
}
