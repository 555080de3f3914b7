/*
 * Renders one page of the sample book to a PNG for viewing by eye. The content provider is
 * registered first, the viewer is opened through UnicodeViewerTest.open, and the decor view is
 * drawn into a bitmap. The bitmap takes its size from the configured screen qualifiers.
 */
package com.belteza.unicodeviewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belteza.unicodeviewer.dao.UnicodeDataProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example, not part of the suite: opens the sample book in the viewer at page -Dpage (1 unless
 * given) and writes the screen to target/unicodeviewer-sample.png.
 * mvn -B -o test -Dtest=SampleBookPng -Dpage=2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class SampleBookPng {
    @Test
    public void writePng() throws Exception {
        // The viewer reads its pages from this provider, so it must be registered before the
        // viewer opens.
        Robolectric.buildContentProvider(UnicodeDataProvider.class).create();
        // Integer.getInteger reads the system property named page and falls back to 1. No audio
        // tag is passed.
        View screen = UnicodeViewerTest.open(Integer.getInteger("page", 1), null).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/unicodeviewer-sample.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
