/*
 * Drives the app under Robolectric from its launcher through the drawer to the profile, rename,
 * settings and device-video screens, and checks each screen against a chat server that start
 * launches before every test and stop ends after it. The helpers at the bottom prepare the data:
 * register stores a server-issued profile id in the FCM preferences, media inserts files through
 * the MediaStore provider, and post and get talk HTTP to the server URL the app itself uses.
 * Results are read back by drawing views into bitmaps, reading list rows and polling with await,
 * which sleeps and idles the main looper so background work and posted UI updates can finish.
 */
package com.hl.ello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ImageView;
import android.widget.ListView;
import com.belteza.mediaplayer.ui.BasePlayerActivity;
import com.belteza.networks.api.DownloadInfo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.messaging.RemoteMessage;
import com.hl.ello.fcm.ChatFirebaseMessagingService;
import com.hl.ello.network.ChatApi;
import com.hl.ello.ui.activities.ChatMainActivity;
import com.hl.ello.ui.activities.VideoStoredInSDCard;
import okhttp3.MultipartBody;
import org.robolectric.android.controller.ActivityController;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.hl.ello.util.DateUtils;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Profile, rename, settings and the device's videos, from the app's start against the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileSettingsVideosTest {
    /**
     * The device's own number, used both to register this device and as the TO of every received
     * message, so those messages are addressed to this device.
     */
    private static final String ME = "+91 98765 43210";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The server has to be running before any test registers a number or opens a screen.
        AppRun.startServer();
        // a new process: FileProvider's roots of an earlier test's data dir are gone
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // Registers MediaProvider under MediaStore.AUTHORITY so that the inserts in media, and the
        // gallery and video Uris they return, resolve to a real provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void stop() {
        // JUnit runs @After whether or not the test passed, so each test's server run is always
        // ended.
        ChatServer.stop();
    }

    @Test
    public void profilePictureFromServerGalleryAndCamera() throws Exception {
        // The red picture is uploaded through ChatApi before the profile screen opens, so the
        // screen has an existing server picture to load.
        register(ME, "Asha");
        ChatApi.uploadProfileImage(Collections.singletonMap("phoneNumber", ME), Collections.singletonList(
                new DownloadInfo("a.jpg", file(png(Color.RED)).getPath(), "file", MultipartBody.FORM)));
        Activity profile = open(R.id.account_profile_activity);
        assertEquals("Asha", ((TextView) profile.findViewById(R.id.textViewname)).getText().toString());
        assertEquals(ME, ((TextView) profile.findViewById(R.id.textViewnumber)).getText().toString());
        // The picture loads asynchronously, so the test polls the centre pixel instead of checking
        // it once.
        await(() -> centre(profile) == Color.RED);

        // the gallery hands back a content Uri of the device's media store
        Uri picked = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "blue.jpg", png(Color.BLUE));
        profile.findViewById(R.id.gallery_imageview).performClick();
        // The gallery button starts a chooser, and the GET_CONTENT request sits in its
        // EXTRA_INTENT; the test answers the chooser with the picked media-store Uri.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> centre(profile) == Color.BLUE);
        // The server's copy has to match the picked file byte for byte, so any re-encoding before
        // upload would fail this check.
        assertArrayEquals(png(Color.BLUE), get("/uploads/profile/919876543210.jpg"));

        // the camera writes into the FileProvider Uri it was given
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers a handler for ACTION_IMAGE_CAPTURE so that the capture intent resolves to an
        // activity in the shadow package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        profile.findViewById(R.id.cameraImageview).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Writes the green image into the EXTRA_OUTPUT Uri the app supplied, as a camera would,
        // which is why the result below carries no data.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png(Color.GREEN));
        }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        await(() -> centre(profile) == Color.GREEN);
        assertArrayEquals(png(Color.GREEN), get("/uploads/profile/919876543210.jpg"));
        AppRun.png(profile, "profile.png");

        // Back from the profile is expected to start the main screen.
        profile.onBackPressed();
        assertEquals(ChatMainActivity.class, AppRun.follow(profile).getClass());
    }

    @Test
    public void renameSentSavedAndShownInDrawer() throws Exception {
        register(ME, "Asha");
        Activity profile = open(R.id.account_profile_activity);
        profile.findViewById(R.id.editImageButton).performClick();
        Activity rename = AppRun.follow(profile);
        EditText name = (EditText) rename.findViewById(R.id.rename_text);
        assertEquals("Asha", name.getText().toString());

        // A name of spaces only has to be rejected with a toast while the screen stays open.
        name.setText("  ");
        rename.findViewById(R.id.rename_save).performClick();
        assertEquals("Please enter display name", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        name.setText("Asha Rao");
        rename.findViewById(R.id.rename_save).performClick();
        // Saving finishes the rename screen once the server call returns, so the test waits for
        // isFinishing.
        await(rename::isFinishing);
        // The server's contact list has to contain the new name as a quoted JSON string.
        assertTrue(new String(get("/contacts"), StandardCharsets.UTF_8).contains("\"Asha Rao\""));
        // back on the profile screen
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.textViewname)).getText().toString());
        profile.onBackPressed();
        Activity main = AppRun.follow(profile);
        // The drawer header also has to show the new name once the main screen is started again.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.nav_header_textView_name)).getText().toString());
    }

    @Test
    public void settingsRuleNewMessageNotifications() throws Exception {
        // The second number is registered as the sender of the messages that receive posts.
        register("+91 91234 56780", "Ravi");
        register(ME, "Asha");
        PreferenceActivity settings = (PreferenceActivity) open(R.id.go_setting_activity);
        AppRun.png(settings, "settings.png");
        // ringtone row: the ringtone picker's answer is kept
        tap(settings.getListView(), 1);
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The picked Uri has to be stored as its string form.
        assertEquals(tone.toString(), com.hl.ello.util.ElloCommon.getNotificationRingtone());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first tap on row 0 switches new-message notifications off, so no notification may
        // follow.
        tap(settings.getListView(), 0);
        receive("hello");
        assertEquals(0, shadowOf(notifications).size());

        // The second tap switches them back on, and exactly one notification is expected.
        tap(settings.getListView(), 0);
        receive("again");
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(shown).getContentText().toString().endsWith(": again"));
        // Android 8 and later sound a notification with its channel's sound
        assertEquals(tone, notifications.getNotificationChannel(shown.getChannelId()).getSound());
    }

    @Test
    public void deviceVideosListedAndPlayed() throws Exception {
        AppRun.registeredDevice("Asha", ME);
        Activity main = AppRun.follow(AppRun.launch());
        // 3 * 1024 + 100 = 3172 bytes, which the row below shows as whole kilobytes: 3172 / 1024 =
        // 3.
        byte[] video = new byte[3 * 1024 + 100];
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "walk.mp4", video);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "talk.mp4", new byte[5 * 1024]);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_videos, 0);
        // over the main screen: back returns to it
        assertFalse(main.isFinishing());
        Activity videos = AppRun.follow(main);
        assertEquals(VideoStoredInSDCard.class, videos.getClass());
        AppRun.png(videos, "videos.png");
        ListView list = (ListView) videos.findViewById(R.id.PhoneVideoList);
        assertEquals(2, list.getCount());
        // Rows follow the insert order, so walk.mp4 comes first.
        View row = list.getChildAt(0);
        assertEquals("walk.mp4", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(" Size(KB):3", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable() instanceof BitmapDrawable);

        list.performItemClick(row, 0, 0);
        Activity player = AppRun.follow(videos);
        assertEquals(BasePlayerActivity.class, player.getClass());
        // The private field player is read by reflection, so renaming that field breaks this test.
        await(() -> ((SimpleExoPlayer) ReflectionHelpers.getField(player, "player")).getPlaybackState() == Player.STATE_READY);
        assertEquals(video.length, ((SimpleExoPlayer) ReflectionHelpers.getField(player, "player")).getDuration());
    }

    /** Another user's message to ME on the server, then the push that the server sends. */
    private void receive(String text) throws Exception {
        // The JSON is built by concatenation, so text must not contain quotes or backslashes.
        post("/Controller_messaging/sendMessage", "{\"MESSAGE\":\"" + text + "\",\"FROM\":\"+91 91234 56780\",\"TO\":\"" + ME + "\"}");
        Bundle push = new Bundle();
        push.putString("ACTION", "ACTION_GET_MESSAGES");
        // The push bundle carries only the ACTION key; the service is built by Robolectric and
        // handed the message directly.
        Robolectric.setupService(ChatFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
    }

    private static void tap(ListView list, int position) {
        // Passes the row view, its position and its adapter id, as a real click on that row would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static int centre(Activity activity) {
        View view = activity.findViewById(R.id.mainimageview);
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // With NATIVE graphics the draw produces real pixels; a 64 by 64 view is sampled at (32,
        // 32).
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms sleep, about 15 seconds of real time; each round also advances
        // the main looper by 100 ms.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Checks once more, so a timeout fails with an assertion error instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] png(int color) {
        // A solid 64 by 64 image in one colour, so any pixel near the centre of a view showing it
        // has that colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixels keep the exact colour even though callers name
        // the files .jpg.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File file(byte[] data) throws Exception {
        // The file lives in the app's cache dir, and its path becomes the upload's source.
        File f = File.createTempFile("picture", ".jpg", app.getCacheDir());
        Files.write(f.toPath(), data);
        return f;
    }

    /** A file made through the media store, as a device's camera or recorder makes it. */
    private Uri media(Uri collection, String name, byte[] data) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // insert returns the new row's Uri, and openOutputStream on that Uri writes the file's
        // content.
        Uri uri = app.getContentResolver().insert(collection, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(data);
        }
        return uri;
    }

    private static byte[] get(String path) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so this returns the exact bytes that
        // post read.
        return post(path, null).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Registers a number on the server; its profile id is what registration leaves on the device. */
    private void register(String number, String name) throws Exception {
        // commit writes the preference synchronously, so the id is in place before the app is
        // launched.
        DateUtils.getFcmPreferences(app).edit().putInt("PROFILE_ID", AppRun.register(number, name, "t")).commit();
    }

    /** The main screen of the registered device, and the screen that a drawer item of it opens. */
    private Activity open(int drawerItem) throws Exception {
        AppRun.registeredDevice("Asha", ME);
        Activity launcher = AppRun.launch();
        // Builds the main activity from the intent that the launcher started; setup runs it
        // through create, start and resume.
        ActivityController<ChatMainActivity> main = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        Activity next = AppRun.follow(main.get());
        // the main screen finished itself: Android destroys it
        main.pause().stop().destroy();
        return next;
    }

    private static String post(String path, String json) throws Exception {
        // A null json sends a plain GET with no body.
        HttpURLConnection c = (HttpURLConnection) new URL(com.belteza.networks.ApiClient.getServerUrl() + path).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Responses of 400 and above are read from the error stream, so an error body is returned
        // instead of thrown.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
            // Decoding with ISO-8859-1 keeps every byte, which get relies on to compare binary
            // uploads.
            return bytes.toString("ISO-8859-1");
        }
    }
}
