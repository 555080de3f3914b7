/*
 * Exercises VideoPlayerActivity, VideoPlayerLauncher and the download tracker under Robolectric
 * against a local MediaServer. Each test builds a host activity, lets the launcher record its
 * start intent there, and builds the player from that intent. Downloads run by taking the started
 * ExoPlayerDownloadService intent and running the service by hand. setUp clears the static
 * singletons of DownloadManagerProvider and ApiClient so no tracker or client state carries over
 * between tests, and tearDown closes the server. Asynchronous results are awaited by polling with
 * real sleeps while idling the main looper.
 */
package com.belteza.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belteza.common.util.HLApplication;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.ui.VideoPlayerActivity;
import com.belteza.mediaplayer.util.DownloadManager;
import com.belteza.mediaplayer.util.DownloadManagerProvider;
import com.belteza.mediaplayer.util.ExoPlayerDownloadService;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;
import com.belteza.networks.ApiClient;
import com.belteza.pdfviewer.options.PDFViewerOptions;
import com.belteza.pdfviewer.ui.activities.PDFViewerActivity;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.belteza.unicodeviewer.ui.activities.UnicodeViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    /**
     * New for each test; its url() gives the addresses items point at, and tests read its request
     * counter and change its lastModified.
     */
    private MediaServer server;
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Clearing instance makes the next getInstance build a new provider;
        // downloadStateIsPerUriAndKept relies on the same reset.
        ReflectionHelpers.setStaticField(DownloadManagerProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        server = new MediaServer();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Children are copied into a mutable list so they can be expanded into the playlist.
     */
    private MediaItem item(String title, String path, MediaItem... children) {
        MediaItem item = new MediaItem();
        item.setTitle(title);
        item.setSource(server.url(path));
        item.setDescription("About " + title);
        item.setChildren(new ArrayList<>(Arrays.asList(children)));
        return item;
    }

    /**
     * Three top items; Part one has two lessons and Part two has one, so the collapsed list shows
     * 3 rows.
     */
    private ArrayList<MediaItem> playlist() {
        return new ArrayList<>(Arrays.asList(item("Intro", "a.mp4"),
                item("Part one", "p1.mp4", item("Lesson 1", "c1.mp4"), item("Lesson 2", "c2.mp4")),
                item("Part two", "p2.mp4", item("Lesson 3", "d1.mp4"))));
    }

    private VideoPlayerActivity launch(VideoPlayerLauncher launcher) {
        launcher.launch();
        // The player is built from the recorded intent, and setup() takes it through create, start
        // and resume.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, before the final assert fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the download service on the action it was last started with, until the tracker has it. */
    private void runDownloadService(BooleanSupplier done) throws InterruptedException {
        // Takes the oldest started service not yet consumed, so each call handles one download or
        // removal request in order.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ExoPlayerDownloadService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(ExoPlayerDownloadService.class, intent).create().startCommand(0, 1);
        waitFor(done);
    }

    private File cachedCopy(String url) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "exo_downloads");
        // Downloads are expected under exo_downloads in external files, named by the URL-encoded
        // URL plus ".exo", so ':' and '/' of the URL appear percent-encoded.
        return new File(dir, java.net.URLEncoder.encode(url, "UTF-8") + ".exo");
    }

    private boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchPlaysChosenItemAndFinishesAtItsEnd() throws Exception {
        ArrayList<MediaItem> items = playlist();
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(items)
                .setIndex(2).setAutoPlay(true).setFinishOnEnd(true));
        // setIndex(2) picks the third top item, "Part two", and its source becomes the intent's
        // data.
        assertEquals("Part two", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        assertEquals(server.url("p2.mp4"), activity.getIntent().getDataString());
        // The spinner goes once the stream is loaded.
        waitFor(() -> !visible(activity, R.id.circular_progressbar));
        // Playback alone writes the stream to the download location.
        assertTrue(cachedCopy(server.url("p2.mp4")).exists());
        assertFalse(activity.isFinishing());
        // The stand-in stream of 2000 bytes lasts 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the stream runs out, setFinishOnEnd closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endPositionStopsPlaybackAndKeepsScreenWhenLauncherSaysSo() throws Exception {
        ArrayList<MediaItem> items = playlist();
        // An end position of 500 ms stops playback early; without setFinishOnEnd the screen stays
        // open.
        items.get(0).setEndPosition(500);
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(items)
                .setAutoPlay(true));
        waitFor(() -> !visible(activity, R.id.circular_progressbar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void endPositionCheckStopsWithTheScreenAndStartsAgain() {
        ArrayList<MediaItem> items = playlist();
        // A far end position of 60000 makes the activity schedule its periodic playback check.
        items.get(0).setEndPosition(60000);
        VideoPlayerLauncher.forActivity(host).setMediaItems(items).launch();
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // handler and playbackCheckRunnable are private fields, read by reflection.
        android.os.Handler handler = ReflectionHelpers.getField(controller.get(), "handler");
        Runnable check = ReflectionHelpers.getField(controller.get(), "playbackCheckRunnable");
        assertTrue(handler.hasCallbacks(check));
        // After pause and stop the check is no longer queued; start queues it again.
        controller.pause().stop();
        assertFalse(handler.hasCallbacks(check));
        controller.start();
        assertTrue(handler.hasCallbacks(check));
    }

    @Test
    public void descriptionExpandsAndCollapses() {
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(playlist()));
        TextView description = activity.findViewById(R.id.video_description);
        // The first item is shown when no index is set.
        assertEquals("About Intro", description.getText().toString());
        View toggler = activity.findViewById(R.id.video_decription_toggler);
        toggler.performClick();
        // Idling 2 s lets the expand or collapse finish before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, description.getVisibility());
        toggler.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, description.getVisibility());
    }

    private View row(RecyclerView list, int position, int id) {
        // Measures 480 px wide with unbounded height, so every row is laid out and has a view
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void playlistExpandsOneGroupAtATimeAndRowSwitchesItem() {
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(playlist()));
        RecyclerView list = activity.findViewById(R.id.videos_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Expanding Part one inserts its two lessons: 3 rows become 5.
        row(list, 1, R.id.expand_collapse_toggle_icon).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
        // Opening "Part two" (now row 4) collapses "Part one".
        row(list, 4, R.id.expand_collapse_toggle_icon).performClick();
        // Rows are now Intro, Part one, Part two and Lesson 3: three top rows plus one child.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Lesson 3", ((TextView) row(list, 3, R.id.video_title)).getText().toString());
        // Clicking a child row switches the player to it, updating the title and the intent data.
        row(list, 3, R.id.row).performClick();
        assertEquals("Lesson 3", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        assertEquals(server.url("d1.mp4"), activity.getIntent().getDataString());
    }

    @Test
    public void fullscreenTogglesAndBackLeavesLandscape() {
        ActivityController<VideoPlayerActivity> controller;
        VideoPlayerLauncher.forActivity(host).setMediaItems(playlist()).launch();
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        VideoPlayerActivity activity = controller.get();
        activity.findViewById(R.id.fullscreen_icon).performClick();
        // The first click asks for user landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric does not rotate by itself; the qualifier plus configurationChange give the
        // activity a landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the details section is hidden.
        assertFalse(visible(activity, R.id.details_section));
        activity.findViewById(R.id.fullscreen_icon).performClick();
        // A second click returns to user portrait; back then forces plain portrait instead of
        // finishing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadThenDeleteAfterConfirmation() throws Exception {
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(playlist())
                .setDownloadEnabled(true));
        // With downloads enabled, the download icon shows and delete stays hidden until a copy
        // exists.
        assertTrue(visible(activity, R.id.media_download_icon));
        assertFalse(visible(activity, R.id.media_delete_icon));
        activity.findViewById(R.id.media_download_icon).performClick();
        // The icons swap once the tracker reports the download.
        runDownloadService(() -> visible(activity, R.id.media_delete_icon));
        assertTrue(cachedCopy(server.url("a.mp4")).exists());

        activity.findViewById(R.id.media_delete_icon).performClick();
        // Deleting asks first; the dialog text is checked before confirming.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_video_file), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming starts the service again, now for a removal, after which the download icon
        // returns and the file is gone.
        runDownloadService(() -> visible(activity, R.id.media_download_icon));
        assertFalse(cachedCopy(server.url("a.mp4")).exists());
    }

    @Test
    public void offlineDownloadOnlyTellsTheUser() {
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(playlist())
                .setDownloadEnabled(true));
        // A null active network makes the player treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.media_download_icon).performClick();
        assertEquals("Please check your internet connection and try again", ShadowToast.getTextOfLatestToast());
        // Offline, only the toast appears and no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newerLastModifiedDropsTheDownloadedCopy() throws Exception {
        String url = server.url("a.mp4");
        // Preference key under which the player records the server's Last-Modified for this URL,
        // built from the sanitized URL.
        String key = HLApplication.sanitizeFileName(url) + "-Last-Modified";
        DownloadManager tracker = DownloadManagerProvider.getInstance(app).getDownloadTracker();
        // Downloading first means a copy exists before any Last-Modified check.
        tracker.download(host, "Intro", Uri.parse(url), "");
        runDownloadService(() -> tracker.isDownloaded(Uri.parse(url)));
        // The first check only records the server date: the fresh download stays.
        VideoPlayerActivity first = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(playlist()));
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains(key));
        // No started service means no removal was requested.
        assertNull(shadowOf(app).getNextStartedService());
        first.finish();
        // The server's file changes: a later open asks the server, not a cached answer, and drops the copy.
        long recorded = PreferenceManager.getDefaultSharedPreferences(app).getLong(key, 0);
        // A newer Last-Modified than the one recorded by the first open.
        server.lastModified = "Thu, 21 Oct 2021 07:28:00 GMT";
        launch(VideoPlayerLauncher.forActivity(host).setMediaItems(playlist()));
        // peek leaves the intent queued for runDownloadService to take.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runDownloadService(() -> !tracker.isDownloaded(Uri.parse(url)));
        assertFalse(cachedCopy(url).exists());
        // The recorded value is replaced by the newer date.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong(key, 0) > recorded);
    }

    @Test
    public void launcherSurvivesParcelWithItsFlags() {
        // setIndex(1) with setSubIndex(1) selects Part one's second lesson, Lesson 2 at c2.mp4.
        VideoPlayerLauncher launcher = VideoPlayerLauncher.forActivity(host).setMediaItems(playlist()).setIndex(1)
                .setSubIndex(1).setTitle("Course").setLooping(true).setFinishOnEnd(true).setDownloadEnabled(true);
        Parcel parcel = Parcel.obtain();
        launcher.writeToParcel(parcel, 0);
        // Rewinding is needed before reading, or createFromParcel would start after the written
        // data.
        parcel.setDataPosition(0);
        VideoPlayerLauncher copy = VideoPlayerLauncher.CREATOR.createFromParcel(parcel);
        assertEquals("Course", copy.getTitle());
        assertTrue(copy.isLooping() && copy.shouldFinishOnEnd() && copy.isDownloadEnabled());
        // Flags never set stay false after the round trip.
        assertFalse(copy.isAutoPlay() || copy.isMuted() || copy.isLandscapeOnly());
        assertEquals(server.url("c2.mp4"), copy.buildIntent(host).getDataString());
    }

    @Test
    public void downloadStateIsPerUriAndKept() throws Exception {
        Uri a = Uri.parse(server.url("a.mp4"));
        DownloadManager tracker = DownloadManagerProvider.getInstance(app).getDownloadTracker();
        // toggleDownload on a Uri not yet downloaded starts a download.
        tracker.toggleDownload(host, "Intro", a, "");
        runDownloadService(() -> tracker.isDownloaded(a));
        // Another Uri on the same server is unaffected.
        assertFalse(tracker.isDownloaded(Uri.parse(server.url("b.mp4"))));
        // Rebuilding the provider shows the downloaded state outlives the in-memory instance.
        ReflectionHelpers.setStaticField(DownloadManagerProvider.class, "instance", null);
        assertTrue(DownloadManagerProvider.getInstance(app).getDownloadTracker().isDownloaded(a));
    }

    @Test
    public void playbackCacheAndDownloadShareTheUrlKey() throws Exception {
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(playlist()));
        waitFor(() -> !visible(activity, R.id.circular_progressbar));
        // Requests made by playback so far; the download must add none.
        int requests = server.requests.get();
        DownloadManager tracker = DownloadManagerProvider.getInstance(app).getDownloadTracker();
        Uri a = Uri.parse(server.url("a.mp4"));
        tracker.download(host, "Intro", a, "");
        runDownloadService(() -> tracker.isDownloaded(a));
        // The copy cached by playback is the download: nothing more is fetched.
        assertEquals(requests, server.requests.get());
    }

    @Test
    public void readBookLinkOpensUnicodeOrPdfViewer() throws Exception {
        ArrayList<MediaItem> items = playlist();
        // The first item links to the Unicode viewer by file code and start page.
        items.get(0).setFileType("UNICODE");
        items.get(0).setFileCode("B1");
        items.get(0).setStartPage(3);
        MediaItem pdf = item("Reading", "r.mp4");
        pdf.setFileType("PDF");
        // The local file name comes from sanitizing this URL, so a URL with a space still maps to
        // a single file.
        pdf.setFileUrl("http://books/part one.pdf");
        pdf.setStartPage(5);
        items.add(pdf);
        File folder = app.getFilesDir();
        // Creating the file in the folder given as the launcher title lets the PDF viewer open it
        // as a local file.
        File book = new File(folder, HLApplication.sanitizeFileName(pdf.getFileUrl()));
        assertTrue(book.createNewFile());
        VideoPlayerActivity activity = launch(VideoPlayerLauncher.forActivity(host).setMediaItems(items)
                .setTitle(folder.getPath()));
        RecyclerView list = activity.findViewById(R.id.videos_recycler_view);
        row(list, 0, R.id.read_book_link).performClick();
        Intent unicode = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnicodeViewerActivity.class.getName(), unicode.getComponent().getClassName());
        UnicodeViewerConfig config = unicode.getParcelableExtra("UNICODE_VIEWER");
        assertEquals("B1", config.getFileCode());
        assertEquals(3, config.getStartPage());
        // The appended PDF item is the fourth top row, position 3, since all groups are collapsed.
        row(list, 3, R.id.read_book_link).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        PDFViewerOptions options = viewer.getParcelableExtra("PDFViewer");
        // The viewer gets the full local path and start page 5.
        assertEquals(book.getPath(), options.getFileName());
        assertEquals(5, options.getPage());
    }
}
