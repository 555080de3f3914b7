package com.belteza.pdfviewer.ui.views.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * GL view for the page-turn reading mode: the next page lies under the current one, and a tap on
 * the right half of the page turns forward, on the left half back.
 */
public class CurlView extends GLSurfaceView implements PageCurlRenderer.CurlCallback {

    public interface PageProvider {
        int getPageCount();

        Bitmap getPage(int width, int height, int index);
    }

    private final PageCurlRenderer renderer;
    private final CurlPage currentPage = new CurlPage();
    private final CurlPage nextPage = new CurlPage();
    private PageProvider pageProvider;
    private int currentIndex;
    private int pageWidth;
    private int pageHeight;
    private boolean pagesChanged;

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new PageCurlRenderer(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public PageCurlRenderer getRenderer() {
        return renderer;
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
        pagesChanged = true;
        requestRender();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (pageProvider == null || index < 0 || index >= pageProvider.getPageCount()) {
            return;
        }
        currentIndex = index;
        pagesChanged = true;
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PointF point = new PointF(event.getX(), event.getY());
            renderer.mapPoint(point);
            RectF page = renderer.getPageRect(2);
            setCurrentIndex(currentIndex + (point.x > page.centerX() ? 1 : -1));
        }
        return true;
    }

    @Override
    public void onPagesChanged() {
        if (!pagesChanged || pageProvider == null || pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        RectF rect = renderer.getPageRect(2);
        renderer.removeDrawable(nextPage);
        if (currentIndex + 1 < pageProvider.getPageCount()) {
            nextPage.setPage(pageProvider.getPage(pageWidth, pageHeight, currentIndex + 1), rect);
            renderer.addDrawable(nextPage);
        }
        currentPage.setPage(pageProvider.getPage(pageWidth, pageHeight, currentIndex), rect);
        renderer.addDrawable(currentPage);
        pagesChanged = false;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        pagesChanged = true;
    }

    @Override
    public void onReady() {
        requestRender();
    }
}
