/*
 * Plain data holder for one display element of a page. UnicodeViewerConfig.inflatePage fills every
 * field from one row of the page query, then passes the object to a renderer chosen by its view
 * type. TextBinder reads the data, the additional-parse mode and the language to set a TextView's
 * text and typeface. TextScaleApplier and TextScaleBinder read the zoomable flag. It has no logic
 * beyond its accessors, so any checks on the values happen in those callers.
 */
package com.belteza.unicodeviewer.c;

public class ViewElement {

    /**
     * Row key taken from the query's _id column; inflatePage also uses _id to order rows that
     * share the same ORDER value.
     */
    private int recordId;
    /**
     * Read from PARENT_ID as an int; inflatePage hands every row to the same root view whatever
     * this holds.
     */
    private int parentId;
    private String fileCode;
    /**
     * Key passed to ElementType.rendererFor in createView to pick the RowBuilder that inflates
     * this element.
     */
    private String viewType;
    private String data;
    /**
     * Compared case-insensitively by TextBinder. The Arabic or Urdu language code styles quoted
     * text with that language's typeface, HTML parses markup and HONORIFICS styles honorifics. Any
     * other value, or an empty one, shows data unchanged.
     */
    private String additionalParse;
    /**
     * Width, height and weight are kept as the raw strings from their columns; no parsing happens
     * here.
     */
    private String width;
    private String height;
    private String weight;
    private int paddingTop;
    private int paddingBottom;
    private int paddingStart;
    private int paddingEnd;
    private String alignParent;
    private int toStartOf;
    private int toEndOf;
    private String background;
    private String backgroundType;
    /**
     * Language code that TextBinder resolves through Language.fromCode; an empty or unrecognised
     * code falls back to the English typeface.
     */
    private String language;
    /**
     * True only when the SUPPORTS_AUDIO column is exactly "Y"; "y", "N" or a null column all give
     * false. The same rule sets the other three boolean fields.
     */
    private boolean supportsAudio;
    /**
     * Millisecond bounds read from AUDIO_START_MILLIS and AUDIO_END_MILLIS; the long pair below
     * mirrors them for the SUPPORTS_AUDIO_LONG case.
     */
    private int audioStartMillis;
    private int audioEndMillis;
    private boolean supportsAudioLong;
    private int audioLongStartMillis;
    private int audioLongEndMillis;
    private boolean searchable;
    /**
     * When true, TextScaleApplier and TextScaleBinder multiply the bound TextView's size by the
     * stored font scale factor; when false the size stays as inflated.
     */
    private boolean zoomable;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public void setSupportsAudio(boolean supportsAudio) {
        this.supportsAudio = supportsAudio;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setSupportsAudioLong(boolean supportsAudioLong) {
        this.supportsAudioLong = supportsAudioLong;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public String getViewType() {
        return viewType;
    }

    public void setAdditionalParse(String additionalParse) {
        this.additionalParse = additionalParse;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public String getData() {
        return data;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }

    public String getAdditionalParse() {
        return additionalParse;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setToStartOf(int toStartOf) {
        this.toStartOf = toStartOf;
    }

    public String getHeight() {
        return height;
    }

    public void setAlignParent(String alignParent) {
        this.alignParent = alignParent;
    }

    public void setToEndOf(int toEndOf) {
        this.toEndOf = toEndOf;
    }

    public String getWeight() {
        return weight;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setAudioStartMillis(int audioStartMillis) {
        this.audioStartMillis = audioStartMillis;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setBackgroundType(String backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setAudioEndMillis(int audioEndMillis) {
        this.audioEndMillis = audioEndMillis;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAudioLongStartMillis(int audioLongStartMillis) {
        this.audioLongStartMillis = audioLongStartMillis;
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public void setAudioLongEndMillis(int audioLongEndMillis) {
        this.audioLongEndMillis = audioLongEndMillis;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public String getAlignParent() {
        return alignParent;
    }

    public int getToStartOf() {
        return toStartOf;
    }

    public int getToEndOf() {
        return toEndOf;
    }

    public String getBackground() {
        return background;
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isSupportsAudio() {
        return supportsAudio;
    }

    public int getAudioStartMillis() {
        return audioStartMillis;
    }

    public int getAudioEndMillis() {
        return audioEndMillis;
    }

    public boolean isSupportsAudioLong() {
        return supportsAudioLong;
    }

    public int getAudioLongStartMillis() {
        return audioLongStartMillis;
    }

    public int getAudioLongEndMillis() {
        return audioLongEndMillis;
    }

    public boolean isZoomable() {

        return zoomable;
    }
}
