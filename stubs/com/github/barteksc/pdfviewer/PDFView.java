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
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** The page objects of the loaded file, counted in its text. */
    public int getPageCount() {
        try {
            // Counts page dictionaries in the file's raw text, so pages inside compressed object
            // streams are missed; the library takes the count from its PDF engine.
            Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])")
                    .matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            int count = 0;
            while (page.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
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
            // The password is ignored here, while the library passes it to its engine to open
            // encrypted files.
            return this;
        }

        public Configurator spacing(int spacing) {
            // Spacing is ignored here; the library puts that many dp between pages.
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.pages = pages;
            invalidate();
        }
    }
}
