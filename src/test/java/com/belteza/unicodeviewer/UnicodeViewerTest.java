/*
 * Runs the viewer's user-facing jobs end to end in Robolectric. start() opens the SAMPLE book the
 * way a caller does: it takes the intent a host activity started, builds UnicodeViewerActivity
 * from it and idles the main looper so posted page work finishes. The other helpers read the page
 * counter, find a record's row among the pager's created pages, jump pages through the dialog and
 * replay a two-finger pinch. Tests cover opening, swiping, jumping, pinch zoom and its kept scale,
 * search results that reopen the viewer, and downloading, playing and deleting book audio from a
 * local HTTP server. Each test first registers the content provider.
 */
package com.belteza.unicodeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.belteza.unicodeviewer.dao.UnicodeDataProvider;
import com.belteza.unicodeviewer.ui.activities.SearchResultActivity;
import com.belteza.unicodeviewer.ui.activities.UnicodeViewerActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The viewer's jobs, run through the screens as a caller opens them. */
@RunWith(RobolectricTestRunner.class)
public class UnicodeViewerTest {

    @Before
    public void registerProvider() {
        Robolectric.buildContentProvider(UnicodeDataProvider.class).create();
    }

    static UnicodeViewerActivity open(int startPage, String tag) {
        return start(startPage, tag).get();
    }

    static ActivityController<UnicodeViewerActivity> start(int startPage, String tag) {
        // The config's open() starts the viewer from this host, so the intent is captured instead
        // of building one by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnicodeViewerConfig.create(host).setFileCode("SAMPLE").setTitle("Sample")
                .setToolbarPosition(UnicodeViewerConfig.ToolbarPosition.POSITION_TOOLBAR)
                .setStartPage(startPage).setTag(tag).open();
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<UnicodeViewerActivity> viewer = Robolectric.buildActivity(UnicodeViewerActivity.class, intent).setup();
        // Page loading is posted to the main looper, so rows exist only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    static String pageNum(Activity viewer) {
        // The counter reads current|total, for example 2|3.
        return ((TextView) viewer.findViewById(R.id.toolbar_page_num)).getText().toString();
    }

    /**
     * Only pages the pager has created can be searched, so this returns null for rows on pages not
     * yet built.
     */
    static View shown(UnicodeViewerActivity viewer, int recordId) {
        ViewPager pager = viewer.findViewById(R.id.uunicode_viewer_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View row = pager.getChildAt(i).findViewById(recordId);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void opensTheBookAtItsStartPage() {
        UnicodeViewerActivity viewer = open(2, null);
        ViewPager pager = viewer.findViewById(R.id.uunicode_viewer_view_pager);
        // Start page 2 is pager item 1, because items count from zero.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Sample", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("2|3", pageNum(viewer));
        assertNotNull(shown(viewer, 8));
    }

    @Test
    public void swipingShowsTheNextPageNumber() {
        ActivityController<UnicodeViewerActivity> controller = start(1, null);
        UnicodeViewerActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.uunicode_viewer_view_pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3|3", pageNum(viewer));
        assertNotNull(shown(viewer, 25));
        // coming back shows the page swiped to
        controller.pause().resume();
        assertEquals("3|3", pageNum(viewer));
    }

    static void goToPage(UnicodeViewerActivity viewer, String page) {
        viewer.findViewById(R.id.toolbar_page_num).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.pageno)).setText(page);
        // Idling lets the pager move and the counter update before the caller checks them.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goToPageMovesThePagerAndKeepsItInTheBook() {
        UnicodeViewerActivity viewer = open(1, null);
        ViewPager pager = viewer.findViewById(R.id.uunicode_viewer_view_pager);
        goToPage(viewer, "2");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2|3", pageNum(viewer));
        // Page 9 is past the end, so the pager stops at the last page, item 2.
        goToPage(viewer, "9");
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3|3", pageNum(viewer));
        // a number too long for a page is asked for again
        goToPage(viewer, "99999999999");
        assertEquals("Please Enter Page Number", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * Builds a touch event with one finger per x value, pointer ids 0 upwards, all at y 300.
     */
    static MotionEvent touch(long time, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        return MotionEvent.obtain(0, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static void pinch(Activity viewer) {
        // Puts pointer index 1 into the action bits, so the pointer-down and pointer-up events
        // refer to the second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        viewer.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 300));
        viewer.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | pointer1, 300, 500));
        // The fingers spread from a 200 px gap (300 to 500) to a 1000 px gap (-100 to 900), five
        // times wider.
        viewer.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 200, 600));
        viewer.dispatchTouchEvent(touch(30, MotionEvent.ACTION_MOVE, 0, 800));
        viewer.dispatchTouchEvent(touch(40, MotionEvent.ACTION_MOVE, -100, 900));
        viewer.dispatchTouchEvent(touch(50, MotionEvent.ACTION_POINTER_UP | pointer1, -100, 900));
        viewer.dispatchTouchEvent(touch(60, MotionEvent.ACTION_UP, -100));
    }

    @Test
    public void pinchZoomScalesTheZoomableTextAndIsKept() {
        ActivityController<UnicodeViewerActivity> controller = start(1, null);
        UnicodeViewerActivity viewer = controller.get();
        TextView heading = (TextView) shown(viewer, 1);
        float original = heading.getTextSize();
        pinch(viewer);
        // The pinch result is stored in default preferences, and later pages read it from there.
        float scale = PreferenceManager.getDefaultSharedPreferences(viewer).getFloat("PREF_FONT_SCALE_FACTOR", 1f);
        assertTrue(scale > 1.5f);
        // A 0.5 px tolerance absorbs rounding of the scaled text size.
        assertEquals(original * scale, heading.getTextSize(), 0.5f);
        // a page drawn later starts at the kept scale
        assertEquals(original * scale, ((TextView) shown(open(1, null), 1)).getTextSize(), 0.5f);
        // after a rotation the pages the pager restored follow a pinch too
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        pinch(controller.get());
        // Re-read, because the second pinch changes the stored scale again.
        scale = PreferenceManager.getDefaultSharedPreferences(viewer).getFloat("PREF_FONT_SCALE_FACTOR", 1f);
        assertEquals(original * scale, ((TextView) shown(controller.get(), 1)).getTextSize(), 0.5f);
    }

    @Test
    public void searchFromTheMenuListsHitsByPageAndOpensOne() throws Exception {
        // The tag is expected to come back unchanged on the intent the search result opens.
        UnicodeViewerActivity viewer = open(1, "sample.mp3");
        MenuItem item = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.hl_action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("zebra", true);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = results.findViewById(R.id.search_result_recycler_view);
        // Results load off the main thread. This polls up to 100 times, 20 ms apart (about 2 s),
        // idling and laying out the list at 480x800 so that view holders exist.
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("A zebra on page one.", ((TextView) first.findViewById(27)).getText().toString());
        // The third hit is on page 3, and clicking it starts the viewer with a config for that
        // page.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        UnicodeViewerConfig hit = shadowOf(results).getNextStartedActivity().getParcelableExtra("UNICODE_VIEWER");
        assertEquals(3, hit.getStartPage());
        assertEquals("SAMPLE", hit.getFileCode());
        // the searched book's title and audio
        assertEquals("Sample", hit.getTitle());
        assertEquals("sample.mp3", hit.getTag());
    }

    @Test
    public void downloadsPlaysAndDeletesTheBookAudio() throws Exception {
        // Port 0 lets the system choose a free port, which the test reads back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] mp3 = new byte[40000];
        server.createContext("/book.mp3", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Passing the length sends a Content-Length of 40000 bytes, all zero.
                exchange.sendResponseHeaders(200, mp3.length);
                exchange.getResponseBody().write(mp3);
                exchange.close();
            }
        });
        server.start();
        // the downloader's service, bound in this process
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(null));
        try {
            UnicodeViewerActivity viewer = open(1, "http://127.0.0.1:" + server.getAddress().getPort() + "/book.mp3");
            Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.action_audio_download).isVisible());
            File audio = new File(viewer.getFilesDir(), "unicode_audios/SAMPLE.mp3");
            viewer.onOptionsItemSelected(menu.findItem(R.id.action_audio_download));
            // Polls up to 250 times, 20 ms apart (about 5 s), for the success toast.
            for (int i = 0; i < 250 && !"Book audio downloaded successfully".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(mp3.length, audio.length());
            // the menu now offers Delete (rebuilt on the next frame)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.action_audio_delete).isVisible());
            assertFalse(menu.findItem(R.id.action_audio_download).isVisible());

            final List<MediaPlayer> players = new ArrayList<>();
            // Registers a 10000 ms duration for the downloaded file so the shadow player can
            // prepare it. The listener collects each player in creation order.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(viewer, Uri.parse(audio.getPath())),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
            ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
                @Override
                public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                    players.add(player);
                }
            });
            View text = shown(viewer, 2);
            text.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The test expects a click to start playback at 1000 ms and the player to reach END
            // after 1.5 s.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
            assertEquals(1000, players.get(0).getCurrentPosition());
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
            text.performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A long click makes a second player that starts from 0.
            assertEquals(0, players.get(1).getCurrentPosition());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());

            viewer.onOptionsItemSelected(menu.findItem(R.id.action_audio_delete));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertFalse(audio.exists());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.action_audio_download).isVisible());
            assertFalse(menu.findItem(R.id.action_audio_delete).isVisible());
        } finally {
            // Stops the server with no delay, even when an assertion fails.
            server.stop(0);
        }
    }
}
