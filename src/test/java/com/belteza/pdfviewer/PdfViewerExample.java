/*
 * Holds helpers that PdfViewerJobsTest reuses. `copySample` puts the sample PDF and its JSON side
 * by side in a folder. `contentsIntent` builds a viewer-options intent aimed at the contents
 * screen. `writePng` renders an activity's window to a file. The test chains them: it builds the
 * contents activity, captures it, clicks a row, then builds and captures the viewer from the
 * intent that was recorded.
 */
package com.belteza.pdfviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belteza.pdfviewer.options.PDFViewerOptions;
import com.belteza.pdfviewer.ui.activities.PDFContentsActivity;
import com.belteza.pdfviewer.ui.activities.PDFViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: opens the sample PDF's contents, taps the "Going further" row, and writes
 * target/pdfviewer-example/contents.png and page.png.
 * Run: mvn -B -o test -Dtest=PdfViewerExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PdfViewerExample {

    /** Copies the sample PDF and its contents JSON into dir; returns the PDF path. */
    static String copySample(File dir) throws Exception {
        dir.mkdirs();
        for (String name : new String[]{"sample.pdf", "sample.json"}) {
            // Reads from the classpath under /pdfviewer/. REPLACE_EXISTING lets reruns overwrite
            // copies left in the same folder.
            try (InputStream in = PdfViewerExample.class.getResourceAsStream("/pdfviewer/" + name)) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return new File(dir, "sample.pdf").getPath();
    }

    static Intent contentsIntent(Activity caller, String pdf) {
        // Builds the standard options intent, then retargets it from its default activity to
        // PDFContentsActivity.
        Intent intent = PDFViewerOptions.from(caller).setTitle("Sample document").setFileName(pdf)
                .buildIntent();
        return intent.setClass(caller, PDFContentsActivity.class);
    }

    static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's size after setup. Drawing into a Canvas on the bitmap renders the
        // whole window, and native graphics mode makes those pixels real.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void contentsThenPage() throws Exception {
        // Relative to the working directory, which is the module root under Maven, so the images
        // land in target.
        File dir = new File("target/pdfviewer-example");
        String pdf = copySample(dir);
        Activity caller = Robolectric.setupActivity(Activity.class);
        PDFContentsActivity contents = Robolectric.buildActivity(PDFContentsActivity.class,
                contentsIntent(caller, pdf)).setup().get();
        writePng(contents, new File(dir, "contents.png"));

        RecyclerView list = (RecyclerView) contents.findViewById(R.id.contents_sections_items);
        // Row 3 is the "Going further" row. Robolectric records the activity started by the click
        // instead of launching it, so the viewer is built from that intent by hand.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = shadowOf(contents).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), started.getComponent().getClassName());
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, started).setup().get();
        writePng(viewer, new File(dir, "page.png"));
    }
}
