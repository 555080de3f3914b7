/*
 * Fluent builder for the settings the PDF viewer starts with. from(activity) makes an instance,
 * setters return this for chaining, and buildIntent or open puts the whole object into an Intent
 * as a Parcelable under "PDFViewer". The receiving screen rebuilds it through CREATOR, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. The
 * activity is never written to the Parcel, so a rebuilt copy has a null activity and cannot call
 * open itself.
 */
package com.belteza.pdfviewer.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.belteza.common.util.HLApplication;
import com.belteza.pdfviewer.ui.activities.PDFViewerActivity;

public class PDFViewerOptions implements Parcelable
{
    public static final int DEFAULT_SPACING=1;

    /**
     * Records that setPosition was called, even with null, so a caller can tell an explicit choice
     * from the default.
     */
    private boolean positionSet =false;
    private int page=0;
    private Position position;
    private boolean fullScreen =false;
    private String title;
    private String subtitle;
    private Activity activity;
    private int totalPages;
    private String fileName;
    private String password;
    private String sourceUrl;
    private boolean hideToolbar=false;
    private int spacing=DEFAULT_SPACING;
    private Class activityClass;
    private Bundle extras;
    private boolean pageFlip =false;
    private ReadingMode readingMode;
    private boolean openViewer =true;

    private PDFViewerOptions()
    {
    }
    /**
     * The only public way to get an instance; the activity is used as the Context of the Intent
     * and as the screen that starts the viewer.
     */
    public static PDFViewerOptions from(Activity activity)
    {
        PDFViewerOptions options=new PDFViewerOptions();
        options.activity=activity;
        return options;
    }

    public ReadingMode getReadingMode() {
        return readingMode;
    }

    public PDFViewerOptions setSpacing(int spacing)
    {
        this.spacing=spacing;
        return this;
    }

    /**
     * Sets positionSet for good; no method here clears it again.
     */
    public PDFViewerOptions setPosition(Position position)
    {
        this.positionSet =true;
        this.position=position;
        return this;
    }

    public PDFViewerOptions setReadingMode(ReadingMode readingMode) {
        this.readingMode=readingMode;
        return this;
    }

    public PDFViewerOptions setTitle(String title)
    {
        this.title =title;
        return this;
    }

    public PDFViewerOptions enablePageFlip() {
        this.pageFlip =true;
        return this;
    }

    public PDFViewerOptions setFileName(String fileName)
    {
        this.fileName=fileName;
        return this;
    }

    public PDFViewerOptions setTotalPages(int totalPages)
    {
        this.totalPages=totalPages;
        return this;
    }

    public PDFViewerOptions setPage(int page)
    {
        this.page=page;
        return this;
    }

    /**
     * False when the contents screen was opened by the viewer to pick a page for it.
     */
    public PDFViewerOptions setOpenViewer(boolean openViewer)
    {
        this.openViewer=openViewer;
        return this;
    }

    public boolean shouldOpenViewer() {
        return openViewer;
    }

    public PDFViewerOptions setPassword(String password)
    {
        this.password=password;
        return this;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public boolean isPositionSet() {
        return positionSet;
    }

    public int getPage() {
        return page;
    }

    public Position getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPassword() {
        return password;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getSpacing() {
        return spacing;
    }

    public boolean isPageFlip() {
        return pageFlip;
    }

    /**
     * Opens PDFViewerActivity unless activityClass has a value.
     */
    public Intent buildIntent()
    {
        Intent intent;
        if(activityClass==null)
            intent=new Intent(activity, PDFViewerActivity.class);
        else intent=new Intent(activity, activityClass);
        intent.putExtra("PDFViewer",this);
        return intent;
    }

    /**
     * Starts the target through the shared fade helper; the false flag is passed through as given.
     */
    public void open()
    {
        HLApplication.startActivityWithFade(activity,buildIntent(),false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 or 0, and read back as true for any nonzero
        // byte.
        dest.writeByte((byte) (this.positionSet ? 1 : 0));
        dest.writeInt(this.page);
        // A null enum is written as the empty string so that the read side can turn it back into
        // null.
        dest.writeString(this.position==null?"":this.position.name());
        dest.writeByte((byte) (this.fullScreen ? 1 : 0));
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.readingMode==null?"":this.readingMode.name());
        dest.writeInt(this.totalPages);
        dest.writeString(this.fileName);
        dest.writeString(this.password);
        dest.writeString(this.sourceUrl);
        dest.writeByte((byte) (this.hideToolbar ? 1 : 0));
        dest.writeInt(this.spacing);
        // The class object is written with Java serialization; the extras Bundle is written as a
        // nested Parcelable.
        dest.writeSerializable(this.activityClass);
        dest.writeParcelable(this.extras, flags);
        dest.writeByte((byte) (this.pageFlip ? 1 : 0));
        dest.writeByte((byte) (this.openViewer ? 1 : 0));
    }

    protected PDFViewerOptions(Parcel in) {
        this.positionSet = in.readByte() != 0;
        this.page = in.readInt();
        try
        {
            // valueOf("") throws IllegalArgumentException, so a null position that was written as
            // "" comes back as null.
            this.position = Position.valueOf(in.readString());
        }
        catch (IllegalArgumentException ex)
        {
            position=null;
        }
        this.fullScreen = in.readByte() != 0;
        this.title = in.readString();
        this.subtitle = in.readString();
        try
        {
            this.readingMode = ReadingMode.valueOf(in.readString());
        }
        catch (IllegalArgumentException ex)
        {
            readingMode=null;
        }
        this.totalPages = in.readInt();
        this.fileName = in.readString();
        this.password = in.readString();
        this.sourceUrl = in.readString();
        this.hideToolbar = in.readByte() != 0;
        this.spacing = in.readInt();
        this.activityClass=(Class)in.readSerializable();
        // The null class loader leaves the choice of loader for the Bundle to the platform.
        this.extras = in.readParcelable(null);
        this.pageFlip = in.readByte() != 0;
        // The last field read matches the last field written; adding a field means adding it at
        // the same place in both methods.
        this.openViewer = in.readByte() != 0;
    }

    public static final Creator<PDFViewerOptions> CREATOR = new Creator<PDFViewerOptions>() {
        @Override
        public PDFViewerOptions createFromParcel(Parcel source) {
            return new PDFViewerOptions(source);
        }

        @Override
        public PDFViewerOptions[] newArray(int size) {
            return new PDFViewerOptions[size];
        }
    };

    public enum Position
    {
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

    public enum ReadingMode
    {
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
        private String value;
        ReadingMode(String value)
        {
            this.value=value;
        }
        /**
         * Linear search over the declared modes by their string code, for example "3" gives
         * READING_MODE_PAGE_DEPTHPAGETRANSFORMER. An unmatched code, or null, gives null, because
         * value is the receiver of equals.
         */
        public static ReadingMode fromValue(String value)
        {
            for(ReadingMode mode:ReadingMode.values())
            {
                if(mode.value.equals(value))
                    return mode;
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }
}
