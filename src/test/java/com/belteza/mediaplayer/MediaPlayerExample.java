/*
 * Renders the video player screen to a PNG for a visual check; nothing is asserted. It builds a
 * playlist served by the local MediaServer and nests one item under another. It then launches
 * VideoPlayerActivity from the intent the launcher records, lets loading run for about a second,
 * and draws the decor view into a bitmap. NATIVE graphics mode makes that drawing produce real
 * pixels.
 */
package com.belteza.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.ui.VideoPlayerActivity;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Example: launches the player with a playlist served from 127.0.0.1 and writes the screen to
 * target/mediaplayer.png (or the file named by -Dpng=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayerExample {
    @Test
    public void playerScreen() throws Exception {
        // try-with-resources closes the server after the PNG is written.
        try (MediaServer server = new MediaServer()) {
            ArrayList<MediaItem> items = new ArrayList<>();
            String[] titles = {"Welcome", "First steps", "Going further"};
            for (String title : titles) {
                MediaItem item = new MediaItem();
                item.setTitle(title);
                item.setDescription("A short talk: " + title.toLowerCase());
                item.setDuration("02:00");
                // Spaces become underscores in the path, so "First steps" is served as
                // First_steps.mp4.
                item.setSource(server.url(title.replace(' ', '_') + ".mp4"));
                items.add(item);
            }
            // items.get(2) is evaluated before items.remove(1), so "First steps" becomes a child
            // of "Going further" and the top list is left with two items.
            items.get(2).getChildren().add(items.remove(1));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            VideoPlayerLauncher.forActivity(host).setMediaItems(items).setAutoPlay(true).setDownloadEnabled(true).launch();
            // The launcher only records the start on the host; the player is built from that
            // recorded intent.
            VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            // About a second of real time, idling the main looper every 10 ms so results from
            // background loading are delivered.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            // ARGB_8888 keeps full colour; the quality of 100 has no effect on lossless PNG.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The png system property overrides the output path.
            File png = new File(System.getProperty("png", "target/mediaplayer.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        }
    }
}
