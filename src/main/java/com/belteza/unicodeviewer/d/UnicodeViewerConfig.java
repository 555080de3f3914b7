/*
 * Carries the settings for opening the page viewer and builds the views of one page. Callers start
 * with create, chain setters such as setFileCode and setStartPage, then call open, which puts this
 * object into the intent as a Parcelable and starts the viewer activity. The receiving side
 * rebuilds it through CREATOR; the activity field is not written to the parcel, so inflatePage
 * takes the activity as an argument. inflatePage reads every row of one page for the file code,
 * turns each into a ViewElement and hands it to the renderer for its view type.
 */
package com.belteza.unicodeviewer.d;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.common.util.HLApplication;
import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.blocks.RowBuilder;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.dao.UnicodeDataProvider;
import com.belteza.unicodeviewer.ui.activities.UnicodeViewerActivity;
import com.belteza.unicodeviewer.views.ElementType;

public class UnicodeViewerConfig implements Parcelable {

    /**
     * Launching activity used by open; it is not parcelled, so it is null in a copy rebuilt from a
     * parcel.
     */
    private Activity activity;
    private String fileCode;
    /**
     * True only after setToolbarPosition has been called, even if that call passed null.
     */
    private boolean positionSet = false;
    private int page = 0;
    private ToolbarPosition toolbarPosition;
    private boolean showToolbar = false;
    private String title;
    private ReadingMode readingMode;
    private boolean autoPlay = false;
    private int startPage = 1;
    private int[] pageIndices = new int[0];
    /**
     * When null, open falls back to UnicodeViewerActivity.
     */
    private Class activityClass;
    private Bundle extras;
    private String tag;
    private boolean showNavigation = true;

    private UnicodeViewerConfig() {

    }

    public static UnicodeViewerConfig create(Activity activity) {
        UnicodeViewerConfig unicodeViewerConfig = new UnicodeViewerConfig();
        unicodeViewerConfig.activity = activity;
        return unicodeViewerConfig;
    }

    public View inflatePage(int pageNumber, Activity activity) {

        // Inflated without a parent; each row below is built with this view as its parent, and
        // this view is what the method returns.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(ResourceIds.BlockType.unicode_root_view, null);

        // Selects the rows for this config's fileCode on the requested page, sorted by the ORDER
        // column and then by _id. ORDER is quoted because it is an SQL keyword.
        Cursor cursor = activity.getContentResolver()
                .query(UnicodeDataProvider.pageUri, null, "FILE_CODE = ? AND PAGE_NUMBER = ?",
                        new String[]{fileCode, String.valueOf(pageNumber)}, "\"ORDER\",_id");


        while (cursor.moveToNext()) {
            // Each row becomes a fresh ViewElement; the four flag columns count as true only when
            // they hold exactly "Y".
            ViewElement viewElement = new ViewElement();
            viewElement.setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
            viewElement.setParentId(cursor.getInt(cursor.getColumnIndex("PARENT_ID")));
            viewElement.setFileCode(cursor.getString(cursor.getColumnIndex("FILE_CODE")));
            viewElement.setViewType(cursor.getString(cursor.getColumnIndex("VIEW_TYPE")));
            viewElement.setData(cursor.getString(cursor.getColumnIndex("DATA")));
            viewElement.setAdditionalParse(cursor.getString(cursor.getColumnIndex("ADDITIONAL_PARSE")));
            viewElement.setWidth(cursor.getString(cursor.getColumnIndex("WIDTH")));
            viewElement.setHeight(cursor.getString(cursor.getColumnIndex("HEIGHT")));
            viewElement.setWeight(cursor.getString(cursor.getColumnIndex("WEIGHT")));
            viewElement.setPaddingTop(cursor.getInt(cursor.getColumnIndex("PADDING_TOP")));
            viewElement.setPaddingBottom(cursor.getInt(cursor.getColumnIndex("PADDING_BOTTOM")));
            viewElement.setPaddingStart(cursor.getInt(cursor.getColumnIndex("PADDING_START")));
            viewElement.setPaddingEnd(cursor.getInt(cursor.getColumnIndex("PADDING_END")));
            viewElement.setAlignParent(cursor.getString(cursor.getColumnIndex("ALIGN_PARENT")));
            viewElement.setToStartOf(cursor.getInt(cursor.getColumnIndex("TO_START_OF")));
            viewElement.setToEndOf(cursor.getInt(cursor.getColumnIndex("TO_END_OF")));
            viewElement.setBackground(cursor.getString(cursor.getColumnIndex("BACKGROUND")));
            viewElement.setBackgroundType(cursor.getString(cursor.getColumnIndex("BACKGROUND_TYPE")));
            viewElement.setLanguage(cursor.getString(cursor.getColumnIndex("LANGUAGE")));
            viewElement.setSupportsAudio("Y".equals(cursor.getString(cursor.getColumnIndex("SUPPORTS_AUDIO"))));
            viewElement.setAudioStartMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_START_MILLIS")));
            viewElement.setAudioEndMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_END_MILLIS")));
            viewElement.setSupportsAudioLong("Y".equals(cursor.getString(cursor.getColumnIndex("SUPPORTS_AUDIO_LONG"))));
            viewElement.setAudioLongStartMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_LONG_START_MILLIS")));
            viewElement.setAudioLongEndMillis(cursor.getInt(cursor.getColumnIndex("AUDIO_LONG_END_MILLIS")));
            viewElement.setSearchable("Y".equals(cursor.getString(cursor.getColumnIndex("SEARCHABLE"))));
            viewElement.setZoomable("Y".equals(cursor.getString(cursor.getColumnIndex("ZOOMABLE"))));

            // Rows are handed over one at a time, in query order.
            createView(activity, viewElement, rootView);
        }
        cursor.close();



        return rootView;
    }

    public View createView(Activity activity, ViewElement viewElement, ViewGroup parentView) {
        // Looks up the RowBuilder for the view type and returns whatever its inflateRow produces
        // for this parent.
        RowBuilder renderer = ElementType.rendererFor(viewElement.getViewType());
        return renderer.inflateRow(activity, viewElement, parentView);
    }

    public UnicodeViewerConfig setStartPage(int page) {
        this.startPage = page;
        return this;
    }

    public UnicodeViewerConfig setToolbarPosition(ToolbarPosition toolbarPosition) {
        // Marks the position as set even when null is passed.
        this.positionSet = true;
        this.toolbarPosition = toolbarPosition;
        return this;
    }

    public UnicodeViewerConfig setFileCode(String fileCode) {
        this.fileCode = fileCode;
        return this;
    }

    public void open() {
        // A configured activityClass overrides the default viewer, and the whole config goes into
        // the intent under the UNICODE_VIEWER key.
        Intent intent = new Intent(activity, activityClass != null ? activityClass : UnicodeViewerActivity.class);
        intent.putExtra("UNICODE_VIEWER", this);

        HLApplication.startActivityWithFade(activity, intent, false);
    }

    public UnicodeViewerConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getFileCode() {
        return fileCode;
    }

    public UnicodeViewerConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public boolean isPositionSet() {
        return positionSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public int getStartPage() {
        return startPage;
    }

    public boolean isShowNavigation() {
        return showNavigation;
    }

    public int[] getPageIndices() {
        return pageIndices;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later read.
     */
    protected UnicodeViewerConfig(Parcel in) {
        fileCode = in.readString();
        positionSet = in.readByte() != 0;
        page = in.readInt();
        try {
            // A null position was written as an empty string; valueOf("") throws
            // IllegalArgumentException, which maps it back to null. ReadingMode below uses the
            // same scheme.
            toolbarPosition = ToolbarPosition.valueOf(in.readString());
        } catch(IllegalArgumentException ex) {
            toolbarPosition = null;
        }
        showToolbar = in.readByte() != 0;
        title = in.readString();
        try {
            readingMode = ReadingMode.valueOf(in.readString());
        } catch (IllegalArgumentException ex) {
            readingMode = null;
        }
        autoPlay = in.readByte() != 0;
        startPage = in.readInt();
        pageIndices = in.createIntArray();
        // Class is Serializable, so the chosen activity class survives the parcel as a
        // serializable value.
        activityClass = (Class) in.readSerializable();
        extras = in.readParcelable(null);
        tag = in.readString();
        showNavigation = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileCode);
        dest.writeByte((byte) (positionSet ? 1 : 0));
        dest.writeInt(page);
        dest.writeString(toolbarPosition == null ? "" : toolbarPosition.name());
        dest.writeByte((byte) (showToolbar ? 1 : 0));
        dest.writeString(title);
        dest.writeString(readingMode == null ? "" : readingMode.name());
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeInt(startPage);
        dest.writeIntArray(pageIndices);
        dest.writeSerializable(activityClass);
        dest.writeParcelable(extras, flags);
        dest.writeString(tag);
        dest.writeByte((byte) (showNavigation ? 1 : 0));
    }

    /**
     * Used by Android to rebuild the config from a parcel, such as the intent extra set in open.
     */
    public static final Creator<UnicodeViewerConfig> CREATOR = new Creator<UnicodeViewerConfig>() {
        @Override
        public UnicodeViewerConfig createFromParcel(Parcel in) {
            return new UnicodeViewerConfig(in);
        }

        @Override
        public UnicodeViewerConfig[] newArray(int size) {
            return new UnicodeViewerConfig[size];
        }
    };

    /**
     * Parcelled by constant name, so renaming a constant changes what valueOf accepts when the
     * config is read back.
     */
    public enum ToolbarPosition {
        POSITION_TOOLBAR,
        POSITION_TOP_LEFT,
        POSITION_TOP_CENTER,
        POSITION_TOP_RIGHT,
        POSITION_TOP_START,
        POSITION_TOP_END,
        POSITION_BOTTOM_LEFT,
        POSITION_BOTTOM_CENTER,
        POSITION_BOTTOM_RIGHT,
        POSITION_BOTTOM_START,
        POSITION_BOTTOM_END
    }

    /**
     * Each constant carries a numeric string code; the parcel stores the constant's name, not this
     * code.
     */
    public enum ReadingMode {
        READING_MODE_PAGE_BACKGROUNDTOFOREGROUNDTRANSFORMER("0"),
        READING_MODE_PAGE_CUBEINTRANSFORMER("1"),
        READING_MODE_PAGE_CUBEOUTTRANSFORMER("2"),
        READING_MODE_PAGE_DEPTHPAGETRANSFORMER("3"),
        READING_MODE_PAGE_FLIPHORIZONTALTRANSFORMER("4"),
        READING_MODE_PAGE_FLIPVERTICALTRANSFORMER("5"),
        READING_MODE_PAGE_FOREGROUNDTOBACKGROUNDTRANSFORMER("6"),
        READING_MODE_PAGE_ROTATEDOWNTRANSFORMER("7"),
        READING_MODE_PAGE_ROTATEUPTRANSFORMER("8"),
        READING_MODE_PAGE_SCALEINOUTTRANSFORMER("9"),
        READING_MODE_PAGE_STACKTRANSFORMER("10"),
        READING_MODE_PAGE_SLIDE("11"),
        READING_MODE_PAGE_SCROLL("12"),
        READING_MODE_PAGE_TABLETTRANSFORMER("13"),
        READING_MODE_PAGE_TURN("14"),
        READING_MODE_PAGE_ZOOMINTRANSFORMER("15"),
        READING_MODE_PAGE_ZOOMOUTSLIDETRANSFORMER("16"),
        READING_MODE_PAGE_ZOOMOUTTRANSFORMER("17");

        private String code;
        ReadingMode(String code) {
            this.code = code;
        }
    }
}
