/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc, not served here; its PDF engine
 * can't run in this host, nor can Android's PdfRenderer). It keeps what it is asked to load and
 * draws a plain white page labelled with its number and file name instead of the PDF's content.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int[] pages = new int[0];
    private float minZoom = 1;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public float getMinZoom() {
        return minZoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (file == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        canvas.drawRect(8 * density, 8 * density, getWidth() - 8 * density, getHeight() - 8 * density, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(28 * density);
        canvas.drawText("Page " + (pages.length > 0 ? pages[0] + 1 : 1), getWidth() / 2f, getHeight() / 2f, paint);
        paint.setTextSize(14 * density);
        canvas.drawText(file.getName(), getWidth() / 2f, getHeight() / 2f + 28 * density, paint);
    }

    public class Configurator {
        private final File file;
        private int[] pages = new int[0];

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator pages(int... pageNumbers) {
            this.pages = pageNumbers;
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.pages = pages;
            invalidate();
        }
    }
}
