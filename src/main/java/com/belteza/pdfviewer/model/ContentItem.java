/*
 * Plain data for one contents entry: a display number, a target page, a title, and colour strings
 * for the text and the background that the contents list parses when it draws a row.
 */
package com.belteza.pdfviewer.model;

public class ContentItem
{
    private String number;
    /**
     * Defaults to 0 when never set, and it is both shown in the row and passed on as the page to
     * open.
     */
    private int page;
    private String title;
    private String color;
    private String backgroundColor;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
