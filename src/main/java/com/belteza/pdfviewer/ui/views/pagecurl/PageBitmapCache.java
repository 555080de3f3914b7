/*
 * Holds a page's back and front bitmaps and fallback colours, selected by the page order values
 * noted below. setBitmap stores one side, or one bitmap for both, recycling what it replaces, and
 * marks the cache ready. clear and reset swap in 1x1 placeholders filled with the side colours and
 * mark it not ready. getBitmap hands out a copy padded to power-of-two sides, plus the share of
 * that copy the image covers. The constructor calls reset, so both bitmap fields are non-null from
 * the start.
 */
package com.belteza.pdfviewer.ui.views.pagecurl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

// Page order values: 1 = back side, 2 = front side, 3 = both sides.
public class PageBitmapCache {
    private int backColor;
    private int frontColor;
    /**
     * True only between a setBitmap call and the next clear or reset.
     */
    private boolean hasBitmaps;
    private Bitmap backBitmap;
    private Bitmap frontBitmap;

    public PageBitmapCache() {
        reset();
    }

    /**
     * Draws the bitmap into the top-left of a new bitmap with sides rounded up to powers of two,
     * and writes into rect the share the image fills. Example: a 300x500 bitmap becomes 512x512
     * with rect (0, 0, 0.586, 0.977).
     */
    private Bitmap toPowerOfTwoBitmap(Bitmap bitmap, RectF rect) {
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        int destWidth = nextPowerOfTwo(origWidth);
        int destHeight = nextPowerOfTwo(origHeight);
        Bitmap tempBitmap = Bitmap.createBitmap(destWidth, destHeight, bitmap.getConfig());
        new Canvas(tempBitmap).drawBitmap(bitmap, 0.0f, 0.0f, null);
        rect.set(0.0f, 0.0f, ((float) origWidth) / destWidth, ((float) origHeight) / destHeight);
        return tempBitmap;
    }

    /**
     * Copies the highest set bit of x - 1 into every lower bit, then adds one. Example: 300 gives
     * 299, then 511, then 512. An exact power such as 256 gives 255 and returns 256, and 0 returns
     * 0.
     */
    private int nextPowerOfTwo(int x) {
        int tempX = x - 1;
        tempX |= tempX >> 1;
        tempX |= tempX >> 2;
        tempX |= tempX >> 4;
        tempX |= tempX >> 8;
        tempX |= tempX >> 16;
        return (tempX | (tempX >> 32)) + 1;
    }

    /**
     * Order 1 gives the back colour; 2 and every other value give the front colour.
     */
    public int getColor(int pageOrder) {
        switch (pageOrder) {
            case 1:
                return this.backColor;
            case 2:
                return this.frontColor;
            default:
                return this.frontColor;
        }
    }

    /**
     * Each call allocates a new padded copy, so the stored bitmap itself is never returned. Order
     * 1 reads the back side and any other value the front.
     */
    public Bitmap getBitmap(RectF rect, int pageOrder) {
        Bitmap tempBitmap = null;
        switch (pageOrder) {
            case 1:
                tempBitmap = this.backBitmap;
                break;
            default:
                tempBitmap = this.frontBitmap;
                break;
        }
        return toPowerOfTwoBitmap(tempBitmap, rect);
    }

    /**
     * Order 3, or any value other than 1 and 2, sets both colours.
     */
    public void setColor(int color, int pageOrder) {
        switch (pageOrder) {
            case 1:
                this.backColor = color;
                return;
            case 2:
                this.frontColor = color;
                return;
            default:
                this.frontColor = color;
                this.backColor = color;
                return;
        }
    }

    public void setBitmap(Bitmap bmp, int pageOrder) {
        // A null bitmap becomes a 1x1 placeholder painted with the front colour for order 2 and
        // the back colour otherwise.
        Bitmap bitmap = bmp == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565) : bmp;
        if (bmp == null) {
            bitmap.eraseColor(pageOrder == 2 ? this.frontColor : this.backColor);
        }
        switch (pageOrder) {
            case 1:
                if (this.backBitmap != null) {
                    this.backBitmap.recycle();
                }
                this.backBitmap = bitmap;
                break;
            case 2:
                if (this.frontBitmap != null) {
                    this.frontBitmap.recycle();
                }
                this.frontBitmap = bitmap;
                break;
            case 3:
                if (this.backBitmap != null) {
                    this.backBitmap.recycle();
                }
                if (this.frontBitmap != null) {
                    this.frontBitmap.recycle();
                }
                this.frontBitmap = bitmap;
                // Both fields now hold one object, so hasDifferentBitmaps returns false until a
                // side is replaced.
                this.backBitmap = bitmap;
                break;
        }
        this.hasBitmaps = true;
    }

    public boolean isReady() {
        return this.hasBitmaps;
    }

    public boolean hasDifferentBitmaps() {
        // After clear the two placeholders are separate objects, so this is true.
        return !this.backBitmap.equals(this.frontBitmap);
    }

    public void clear() {
        if (this.backBitmap != null) {
            this.backBitmap.recycle();
        }
        this.backBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        this.backBitmap.eraseColor(this.backColor);
        if (this.frontBitmap != null) {
            this.frontBitmap.recycle();
        }
        this.frontBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        this.frontBitmap.eraseColor(this.frontColor);
        this.hasBitmaps = false;
    }

    public void reset() {
        this.backColor = Color.WHITE;
        this.frontColor = Color.WHITE;
        clear();
    }
}
