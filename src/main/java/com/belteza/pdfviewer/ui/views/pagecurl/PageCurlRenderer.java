/*
 * Draws a list of drawables with OpenGL ES 1.x in a 2D world where the view spans x from -aspect
 * to aspect and y from 1 at the top down to -1. onSurfaceChanged sets that rect and an
 * orthographic projection. updatePages then derives the left and right page rects from the margins
 * and curl mode and reports the page size in pixels through the callback. onDrawFrame asks the
 * callback to refresh pages, clears to the background colour and draws the drawables in list
 * order. Most methods are synchronized because the GL thread and the caller's thread share the
 * page rects and the drawable list.
 */
package com.belteza.pdfviewer.ui.views.pagecurl;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PageCurlRenderer implements GLSurfaceView.Renderer {
    /**
     * Fractions of the page rect's width and height trimmed from each side.
     */
    private RectF margins;
    private int viewWidth;
    private int viewHeight;
    private CurlCallback callback;
    // 1 = one page on screen with its neighbour placed beside it, 2 = two pages side by side
    private int curlMode;
    /**
     * World-space bounds of the whole view; empty until onSurfaceChanged runs.
     */
    private RectF pageRect;
    private Vector<CurlDrawable> drawables;
    private int backgroundColor;
    private RectF leftPage;
    private RectF rightPage;

    public interface CurlCallback {
        void onPagesChanged();

        void onSizeChanged(int width, int height);

        void onReady();
    }

    public PageCurlRenderer(CurlCallback callback) {
        margins = new RectF();
        curlMode = 1;
        pageRect = new RectF();
        this.callback = callback;
        this.drawables = new Vector<>();
        this.leftPage = new RectF();
        this.rightPage = new RectF();
    }

    private void updatePages() {
        // Does nothing until onSurfaceChanged has sized pageRect. pageRect.height() is negative
        // because bottom lies below top. So adding it times margins.top moves the top edge down,
        // and subtracting it times margins.bottom moves the bottom edge up.
        if (pageRect.width() != 0.0f && pageRect.height() != 0.0f) {
            if (curlMode == 1) {
                rightPage.set(pageRect);
                rightPage.left += pageRect.width() * margins.left;
                rightPage.right -= pageRect.width() * margins.right;
                rightPage.top += pageRect.height() * margins.top;
                rightPage.bottom -= pageRect.height() * margins.bottom;
                this.leftPage.set(rightPage);
                // Requires the callback to be a View, since its context supplies the locale that
                // picks the neighbour's side.
                boolean isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(((View) callback).getContext().getResources().getConfiguration().locale) == ViewCompat.LAYOUT_DIRECTION_RTL;
                if (isRtl) {
                    // In a right-to-left locale the neighbour sits one page width to the right of
                    // the visible page, otherwise one page width to the left.
                    rightPage.offset(rightPage.width(), 0.0f);
                } else {
                    leftPage.offset(-rightPage.width(), 0.0f);
                }
            } else if (curlMode == 2) {
                rightPage.set(pageRect);
                rightPage.left += pageRect.width() * margins.left;
                rightPage.right -= pageRect.width() * margins.right;
                rightPage.top += pageRect.height() * margins.top;
                rightPage.bottom -= pageRect.height() * margins.bottom;
                leftPage.set(rightPage);
                // Splits the inset area at its midpoint; with zero margins the left page is
                // [-aspect, 0] and the right page [0, aspect].
                leftPage.right = (leftPage.right + leftPage.left) / 2.0f;
                rightPage.left = leftPage.right;
            } else {
                return;
            }
            // Converts world size back to pixels; the height ratio divides two negative heights,
            // so it is positive. Example: a 1080x1920 view with 0.1 left and right margins gives
            // pageRect width 1.125, page width 0.9 and 864 pixels. Margins of 0.05 top and bottom
            // give 1728 pixels.
            int screenPageWidth = (int) ((((float) viewWidth) * rightPage.width()) / pageRect.width());
            int screenPageHeight = (int) ((((float) viewHeight) * rightPage.height()) / pageRect.height());
            callback.onSizeChanged(screenPageWidth, screenPageHeight);
        }
    }

    /**
     * Returns the live rect objects, which later layout changes overwrite in place. Any page value
     * other than 1 or 2 gives null.
     */
    public RectF getPageRect(int page) {
        if (page == 1) {
            return this.leftPage;
        }
        if (page == 2) {
            return this.rightPage;
        }
        return null;
    }

    public synchronized void setMargins(float left, float top, float right, float bottom) {
        this.margins.left = left;
        this.margins.top = top;
        this.margins.right = right;
        this.margins.bottom = bottom;
        updatePages();
    }

    /**
     * Converts view pixels to world coordinates in place. Example: on a 1080x1920 view, (540, 960)
     * becomes (0, 0), and y = 0 maps to the top edge at 1.
     */
    public void mapPoint(PointF point) {
        point.x = this.pageRect.left + ((this.pageRect.width() * point.x) / ((float) this.viewWidth));
        point.y = this.pageRect.top - ((-this.pageRect.height()) * point.y / ((float) this.viewHeight));
    }

    public synchronized void addDrawable(CurlDrawable drawable) {
        // Removing first keeps each drawable in the list once. A re-added drawable moves to the
        // end, where it is drawn last and so on top.
        removeDrawable(drawable);
        this.drawables.add(drawable);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public synchronized void removeDrawable(CurlDrawable drawable) {
        // Vector.remove drops one occurrence per call, so this loops until none is left.
        do {
        } while (this.drawables.remove(drawable));
    }

    public synchronized void setCurlMode(int mode) {
        // Values other than 1 and 2 are ignored, and the pages are not recomputed.
        if (mode == 1) {
            this.curlMode = mode;
        } else if (mode != 2) {
            return;
        } else {
            this.curlMode = mode;
        }
        updatePages();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Called before any drawing so the callback can update page content for this frame.
        callback.onPagesChanged();
        gl.glClearColor(((float) Color.red(this.backgroundColor)) / 255.0f, ((float) Color.green(this.backgroundColor)) / 255.0f, ((float) Color.blue(this.backgroundColor)) / 255.0f, ((float) Color.alpha(this.backgroundColor)) / 255.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // onSurfaceChanged left the matrix mode at modelview, so this resets only the drawing
        // transform.
        gl.glLoadIdentity();
        for (int i = 0; i < this.drawables.size(); i++) {
            this.drawables.get(i).draw(gl);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);
        this.viewWidth = w;
        this.viewHeight = h;
        // The world height is fixed at 2 and the width is scaled by aspect, so one world unit
        // spans the same pixels in both directions.
        float aspect = ((float) w) / ((float) h);
        this.pageRect.top = 1.0f;
        this.pageRect.bottom = -1.0f;
        this.pageRect.left = -aspect;
        this.pageRect.right = aspect;
        updatePages();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, this.pageRect.left, this.pageRect.right, this.pageRect.bottom, this.pageRect.top);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        // With depth testing and face culling off, every triangle is drawn whatever its winding,
        // and drawing order alone decides what covers what.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        this.callback.onReady();
    }
}
