/*
 * Exercises conversations end to end under Robolectric with an in-process chat server. Before each
 * test both users are registered on the server, the device's preferences and own profile row are
 * written as registration leaves them, and a fake contacts provider answers every contacts query.
 * Tests either insert message and profile rows straight through DataProvider or have the peer send
 * through ChatApi. They then run whatever service the app asked to start, with runStartedService,
 * and poll message rows with waitFor until the expected status shows. Chat screens are built by
 * Robolectric and the main looper is idled, so list binding and posted work complete before
 * assertions.
 */
package com.hl.ello.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.work.Worker;

import chatserver.ChatServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.hl.ello.AppRun;
import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.fcm.ChatFirebaseInstanceIDService;
import com.hl.ello.network.ChatApi;
import com.hl.ello.network.MessageSenderWorker;
import com.hl.ello.services.MessageSenderService;
import com.hl.ello.ui.activities.ChatActivity;
import com.hl.ello.ui.activities.LocationActivity;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 7, 8, 9 and 14: a conversation between this device's user and a peer, through the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationTest {
    /**
     * Used both as the users' identities on the server and as the CHAT_ID, FROM_CID and TO_CID
     * values in stored rows.
     */
    private static final String ME = "+91 98765 43210", PEER = "+91 91234 56789";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's contacts: one person. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, so the row has one value per requested
            // column.
            MatrixCursor rows = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) row[i] = projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? "Mina" : "+91 90000 00001";
            rows.addRow(row);
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void registerBoth() throws Exception {
        // Registered under the contacts authority, so the app's contact lookups and the picked
        // contact in the sending test reach this provider.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        AppRun.startServer();
        AppRun.launch();
        // The peer's token is "peer-device", so server log lines of the form "push to peer-device"
        // count pushes to the peer.
        AppRun.register(PEER, "Ravi", "peer-device");
        // This device registers with its current Firebase token, so the server's pushes to this
        // user reach this device; the returned profile id is stored below.
        int profileId = AppRun.register(ME, "Asha", FirebaseInstanceId.getInstance().getToken());
        // as registration leaves the device
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_DEVICE_REGISTERED", true)
                .putString("MOBILE_NUMBER", ME).putString("display_name", "Asha").commit();
        DateUtils.getFcmPreferences(app).edit().putInt("PROFILE_ID", profileId)
                .putString("REGISTRATION_ID", FirebaseInstanceId.getInstance().getToken()).commit();
        // The own profile row as registration writes it: name "Myself", type -1.
        ContentValues me = new ContentValues();
        me.put("NAME", "Myself");
        me.put("CHAT_ID", ME);
        me.put("PROFILE_TYPE", -1);
        app.getContentResolver().insert(DataProvider.profileUri, me);
    }

    @After
    public void stopServer() {
        ChatServer.stop();
    }

    /** The peer's device sends through the same API, as the peer's number. */
    private void peerSends(String type, String message, String attachment) {
        // ChatApi sends as the number set here; the finally block restores this device's number
        // even when an assertion fails, so later calls go out as this device.
        ElloCommon.setMobileNumber(PEER);
        try {
            if (attachment == null) {
                assertTrue(ChatApi.sendMessage(message, ME, false, false, false).isSuccess());
            } else {
                assertTrue(ChatApi.sendAttachment(message, ME, false, false, type, attachment, null).isSuccess());
            }
        } finally {
            ElloCommon.setMobileNumber(ME);
        }
    }

    /** Runs the service the last start asked for, as Android would; waits for the work it hands to a thread. */
    private Service runStartedService() throws Exception {
        // getNextStartedService removes the intent it returns, so each call runs a different
        // start.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // The service is built by its class name, created and given one start command with flags 0
        // and start id 1.
        Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                .create().startCommand(0, 1).get();
        // Polls for at most 200 rounds of 50 ms, about 10 seconds, until the service stops itself,
        // idling the looper each round so work posted back to the main thread runs.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return service;
    }

    private Cursor query(Uri uri, String selection, String... args) {
        // A null projection returns all columns.
        return app.getContentResolver().query(uri, null, selection, args, null);
    }

    private void waitFor(Uri row, String status) throws Exception {
        // At most 400 rounds of 25 ms; each round also advances the looper clock 25 ms so delayed
        // tasks run, and the closing assertion reports the last status seen.
        for (int i = 0; i < 400 && !status.equals(column(row, "MESSAGE_STATUS")); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertEquals(status, column(row, "MESSAGE_STATUS"));
    }

    @Test
    public void pushedMessagesAreFetchedStoredCountedNotifiedDownloadedAndDelivered() throws Exception {
        // the downloader's service, bound in this process
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(null));
        // 500 free blocks on external storage leaves room for the image download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        File picture = new File(app.getCacheDir(), "beach.png");
        Files.write(picture.toPath(), pngBytes());
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        // no room where videos go: that download fails
        ShadowStatFs.registerStats(ElloCommon.getMediaDirectory("VIDEO"), 1000, 0, 0);

        // the token registration stored is not this device's current one: a token refresh registers it
        DateUtils.getFcmPreferences(app).edit().putString("REGISTRATION_ID", "old-token").commit();
        // The server is told the old token, and the refresh service is expected to replace it; the
        // loop waits up to 200 × 25 ms for the stored value to change before ending the service.
        assertTrue(ChatApi.register("Asha", ME, "old-token").isSuccess());
        ChatFirebaseInstanceIDService refresh = Robolectric.buildService(ChatFirebaseInstanceIDService.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && "old-token".equals(DateUtils.getFcmPreferences(app).getString("REGISTRATION_ID", null)); i++) {
            Thread.sleep(25);
        }
        refresh.onDestroy();

        // Each incoming push makes the app ask for a service start; the text is fetched alone,
        // then the image and video together by one run.
        peerSends("TEXT", "Hello Asha", null);
        runStartedService();
        peerSends("IMAGE", "beach.png", picture.getPath());
        peerSends("VIDEO", "clip.mp4", clip.getPath());
        runStartedService();

        Cursor profile = query(DataProvider.profileUri, "CHAT_ID = ?", PEER);
        assertTrue(profile.moveToFirst());
        assertEquals(PEER, profile.getString(profile.getColumnIndex("NAME")));
        // All three received messages are counted as unread on the peer's profile.
        assertEquals(3, profile.getInt(profile.getColumnIndex("COUNT")));
        profile.close();
        // "M._id _id" gives the joined message id the name _id, and ordering by it yields send
        // order: text, image, video.
        Cursor received = app.getContentResolver().query(DataProvider.messagesUri, new String[]{"M._id _id", "MSG"}, "FROM_CID = ?", new String[]{PEER}, "M._id");
        assertEquals(3, received.getCount());
        received.moveToFirst();
        assertEquals("Hello Asha", received.getString(received.getColumnIndex("MSG")));
        received.moveToNext();
        Uri image = Uri.withAppendedPath(DataProvider.messagesUri, received.getString(received.getColumnIndex("_id")));
        received.moveToNext();
        Uri video = Uri.withAppendedPath(DataProvider.messagesUri, received.getString(received.getColumnIndex("_id")));
        received.close();
        // The image download completes into the image media folder with bytes identical to the
        // sent PNG.
        waitFor(image, "RECIEVED");
        assertEquals(new File(ElloCommon.getMediaDirectory("IMAGE"), "beach.png").getPath(), column(image, "ATTACHMENT_FILE_PATH"));
        assertTrue(Arrays.equals(pngBytes(), Files.readAllBytes(new File(column(image, "ATTACHMENT_FILE_PATH")).toPath())));
        // The video fails for lack of space in its folder and ends CANCELLED with the download
        // error toast.
        waitFor(video, "CANCELLED");
        assertEquals("Error occured while downloading your file, please check your internet connection and try again", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three messages raise a single notification.
        assertEquals(1, shadowOf(notifications).size());
        // After the fetch nothing is left queued on the server for this device.
        assertEquals(0, ChatApi.getMessages(app).getData().getJSONObject("result").getJSONArray("MESSAGES").length());
    }

    /**
     * The order matters: the holder test expects, for each type in this order, an outgoing row
     * then an incoming one.
     */
    private static final String[] TYPES = {"TEXT", "IMAGE", "VIDEO", "AUDIO", "VOICE_NOTE", "FILE", "APP", "LOCATION", "CONTACT", "USER_JOINED"};

    /**
     * A null sender marks a row as sent by this device, which is how the sending tests select
     * their rows; progress is set to 100 so a row counts as finished unless updated later.
     */
    private Uri message(String from, String to, String type, String msg, String path, String status) {
        ContentValues row = new ContentValues();
        row.put("FROM_CID", from);
        row.put("TO_CID", to);
        row.put("MESSAGE_TYPE", type);
        row.put("MSG", msg);
        row.put("ATTACHMENT_FILE_PATH", path);
        row.put("MESSAGE_STATUS", status);
        row.put("PROGRESS_PERCENT", 100);
        return app.getContentResolver().insert(DataProvider.messagesUri, row);
    }

    /**
     * Returns the new profile row's id as a string, the form the chat screen takes as its
     * PROFILE_ID extra; COUNT starts at 3 so opening the chat can be seen to reset it.
     */
    private String peerChat() {
        ContentValues peer = new ContentValues();
        peer.put("NAME", "Ravi");
        peer.put("CHAT_ID", PEER);
        peer.put("PROFILE_TYPE", 0);
        peer.put("COUNT", 3);
        return app.getContentResolver().insert(DataProvider.profileUri, peer).getLastPathSegment();
    }

    private ChatActivity openChat(String profileRowId) {
        Intent open = new Intent(app, ChatActivity.class).putExtra("PROFILE_ID", profileRowId);
        // setup() takes the activity through create, start and resume; the 1-second idle lets the
        // message list load and bind.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return chat;
    }

    /**
     * A solid-colour 40 × 30 PNG, the same bytes on every call, so a downloaded copy can be
     * compared byte for byte.
     */
    private static byte[] pngBytes() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 90));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File file(String type, String name, byte[] data) throws Exception {
        // Writes into the app's own media folder for that type, the same path the app would use.
        File f = new File(ElloCommon.getMediaDirectory(type), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** A file viewer app on the device. */
    private static ResolveInfo fileViewer() {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "files.viewer";
        viewer.activityInfo.name = "files.viewer.View";
        viewer.activityInfo.applicationInfo = new ApplicationInfo();
        return viewer;
    }

    @Test
    public void chatShowsEveryTypeInAndOutWithItsHolder() throws Exception {
        String chat = peerChat();
        String png = file("IMAGE", "photo.png", pngBytes()).getPath();
        String card = new JSONObject().put("CONTACT_NAME", "Mina").put("CONTACT_PHONE",
                new JSONArray().put(new JSONObject().put("PHONE_NUMBER", "+91 90000 00001").toString()).toString()).toString();
        // Each type yields an outgoing row at an even position and an incoming row at the next odd
        // one. Image and location get the real PNG; text, contact and user-joined get no file; the
        // rest get a 64-byte file.
        for (String type : TYPES) {
            String msg = type.equals("CONTACT") ? card : type.toLowerCase();
            String path = type.equals("IMAGE") || type.equals("LOCATION") ? png
                    : type.equals("TEXT") || type.equals("CONTACT") || type.equals("USER_JOINED") ? null : file(type, type.toLowerCase() + ".bin", new byte[64]).getPath();
            message(null, PEER, type, msg, path, "SUBMITTED");
            message(PEER, ME, type, msg, path, "RECIEVED");
        }
        // A message from a third number; the item count of exactly 2 × 10 = 20 shows the chat
        // shows only the peer's messages.
        message("+91 95555 55555", ME, "TEXT", "another chat", null, "RECIEVED");
        // A 10,000 ms media info for each audio path lets ShadowMediaPlayer prepare those files.
        for (String audio : new String[]{"AUDIO", "VOICE_NOTE"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(ElloCommon.getMediaDirectory(audio), audio.toLowerCase() + ".bin").getPath()),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }

        ChatActivity activity = openChat(chat);
        AppRun.png(activity, "conversation.png");

        assertEquals("Ravi", String.valueOf(activity.getTitle()));
        assertEquals(PEER, ElloCommon.getCurrentChat());
        Cursor profile = query(Uri.withAppendedPath(DataProvider.profileUri, chat), null);
        profile.moveToFirst();
        // Opening the chat resets its unread count to 0.
        assertEquals(0, profile.getInt(profile.getColumnIndex("COUNT")));
        // The list is the first child of the chat_messages view.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.chat_messages)).getChildAt(0);
        assertEquals(2 * TYPES.length, list.getAdapter().getItemCount());
        String[] holders = {"TextStatusViewHolder", "IncomingTextViewHolder", "OutgoingImageViewHolder", "ChatImageViewHolder",
                "OutgoingVideoViewHolder", "IncomingVideoViewHolder", "AudioViewHolder", "AudioGroupViewHolder", "AudioViewHolder", "AudioGroupViewHolder",
                "DocumentViewHolder", "FileGroupViewHolder", "DownloadViewHolder", "FileViewHolder", "MediaThumbListViewHolder",
                "MediaThumbViewHolder", "VcardViewHolder", "ContactViewHolder", "TextStatusAltViewHolder", "TextStatusAltViewHolder"};
        View[] rows = new View[holders.length];
        for (int i = 0; i < holders.length; i++) {
            // Scrolling each position into view makes its holder exist; a failure names the row,
            // such as "IMAGE in" for position 3.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertEquals(TYPES[i / 2] + (i % 2 == 0 ? " out" : " in"), holders[i], holder.getClass().getSimpleName());
            rows[i] = holder.itemView;
        }

        // Drains earlier starts so each click below is checked against only the start it caused.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts (the launcher's permission request)
        }
        // Position 3 is the incoming image; its click opens the full-screen viewer with the file
        // path.
        rows[3].findViewById(R.id.image).performClick();
        Activity image = AppRun.follow(activity);
        assertEquals("FullScreenImageViewActivity", image.getClass().getSimpleName());
        assertEquals(png, image.getIntent().getStringExtra("path"));
        rows[5].findViewById(R.id.thumb).performClick();
        assertEquals("VideoPlayerActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // Position 6 is the outgoing audio; after 2 seconds of playback the seek bar's max is the
        // 10,000 ms duration and progress has passed 2,000.
        rows[6].findViewById(R.id.control_btn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SeekBar seek = (SeekBar) rows[6].findViewById(R.id.audio_seekbar);
        assertEquals(10000, seek.getMax());
        assertTrue(seek.getProgress() >= 2000);
        ResolveInfo viewer = fileViewer();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(new File(ElloCommon.getMediaDirectory("FILE"), "file.bin").getPath()), "*/*"), viewer);
        // Position 11 is the incoming file row, opened with ACTION_VIEW through the registered
        // viewer.
        rows[11].performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/files/file.bin"));
        // Position 17 is the incoming contact card; its button prefills a contact insert with the
        // card's name and number.
        rows[17].findViewById(R.id.add_contact_btn).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("Mina", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+91 90000 00001", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void eachAudioRowPlaysItsOwnClipAndAMissingOneNoneAndLetsGoOfItWithTheRow() throws Exception {
        String chat = peerChat();
        String one = file("AUDIO", "one.bin", new byte[64]).getPath(), two = file("AUDIO", "two.bin", new byte[64]).getPath();
        String gone = new File(ElloCommon.getMediaDirectory("AUDIO"), "gone.bin").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(one), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The missing file throws on set-up, so its rows must offer no playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new java.io.IOException("no such file"));
        // sent (AudioViewHolder) and received (AudioGroupViewHolder), each kind twice, a missing file, then one at 40 percent
        for (String[] fromTo : new String[][]{{null, PEER}, {PEER, ME}}) {
            // Outgoing rows sit at positions 0 to 3 and incoming at 4 to 7: clip one, clip two,
            // the missing file, then clip two held at 40 percent.
            String[] paths = {one, two, gone, two};
            for (int i = 0; i < paths.length; i++) {
                Uri row = message(fromTo[0], fromTo[1], "AUDIO", "clip", paths[i], fromTo[0] == null ? "SUBMITTED" : "RECIEVED");
                if (i == 3) {
                    ContentValues percent = new ContentValues();
                    percent.put("PROGRESS_PERCENT", 40);
                    app.getContentResolver().update(row, percent, null, null);
                }
            }
        }
        final java.util.List<android.media.MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, so playing() can find the one in STARTED
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent open = new Intent(app, ChatActivity.class).putExtra("PROFILE_ID", chat);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.get().findViewById(R.id.chat_messages)).getChildAt(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int first : new int[]{0, 4}) {
            list.scrollToPosition(first);
            ShadowLooper.idleMainLooper();
            View row = list.findViewHolderForAdapterPosition(first).itemView;
            row.findViewById(R.id.control_btn).performClick();
            // The first row of each kind plays clip one, and the row two below it, the missing
            // file, hides its play control.
            assertEquals(DataSource.toDataSource(one), shadowOf(playing(players)).getDataSource());
            row.findViewById(R.id.pause_btn).performClick();
            list.scrollToPosition(first + 2);
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(first + 2).itemView.findViewById(R.id.control_btn).getVisibility());

            // rebound while playing, to its clip again and then to one still transferring, a row keeps no updater and
            // lets go of the clip
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(first));
            adapter.onBindViewHolder(holder, first);
            holder.itemView.findViewById(R.id.control_btn).performClick();
            // Rebinding to the same row while playing must leave no seek bar updater posted.
            adapter.onBindViewHolder(holder, first);
            assertFalse(updaterPosted(holder));
            holder.itemView.findViewById(R.id.control_btn).performClick();
            android.media.MediaPlayer was = playing(players);
            // Binding to the row still at 40 percent must release the player that was playing,
            // which ShadowMediaPlayer reports as END.
            adapter.onBindViewHolder(holder, first + 3);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(was).getState());
        }

        // leaving the screen releases the clip that plays
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.control_btn).performClick();
        android.media.MediaPlayer was = playing(players);
        // Pausing, stopping and destroying the screen must also release the playing clip.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(was).getState());
    }

    /**
     * Returns the last recorded player in STARTED state, or null if none plays.
     */
    private static android.media.MediaPlayer playing(java.util.List<android.media.MediaPlayer> players) {
        android.media.MediaPlayer playing = null;
        for (android.media.MediaPlayer p : players) {
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) playing = p;
        }
        return playing;
    }

    /** Whether an audio row's seek bar updater is still posted. */
    private static boolean updaterPosted(RecyclerView.ViewHolder row) throws Exception {
        // getDeclaredField looks only at the holder's own class, so both fields must be declared
        // there or NoSuchFieldException is thrown.
        java.lang.reflect.Field handler = row.getClass().getDeclaredField("handler"), updater = row.getClass().getDeclaredField("progressUpdater");
        handler.setAccessible(true);
        updater.setAccessible(true);
        return ((android.os.Handler) handler.get(row)).hasCallbacks((Runnable) updater.get(row));
    }

    @Test
    public void aRecycledRowStillTransferringShowsAndOpensNothingOfTheRowBefore() throws Exception {
        String chat = peerChat();
        // document, file and app rows out and in, and audio in: a finished row, then one at 40 percent
        String[][] kinds = {{"FILE", null}, {"FILE", PEER}, {"APP", null}, {"APP", PEER}, {"AUDIO", PEER}};
        ResolveInfo viewer = fileViewer();
        for (String[] kind : kinds) {
            for (String name : new String[]{"done", "part"}) {
                String path = file(kind[0], kind[0] + name + ".bin", new byte[64]).getPath();
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
                // A viewer is registered for every path, so if a click did try to open a file the
                // start would be recorded and fail the assertion below.
                shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "*/*"), viewer);
                Uri row = message(kind[1], kind[1] == null ? PEER : ME, kind[0], name, path, kind[1] == null ? "SUBMITTED" : "RECIEVED");
                ContentValues percent = new ContentValues();
                // For each kind the "done" row at 100 percent comes right before its "part" row at
                // 40 percent.
                percent.put("PROGRESS_PERCENT", name.equals("done") ? 100 : 40);
                app.getContentResolver().update(row, percent, null, null);
            }
        }
        ChatActivity activity = openChat(chat);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts
        }
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.chat_messages)).getChildAt(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each even position is a finished row and the next a transferring one; binding a holder
        // to the first and then the second checks that nothing of the first survives.
        for (int i = 0; i < kinds.length * 2; i += 2) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            adapter.onBindViewHolder(holder, i + 1);
            String kind = holder.getClass().getSimpleName();
            holder.itemView.performClick();
            // Clicking a row still transferring must start no activity.
            assertNull(kind, shadowOf(app).getNextStartedActivity());
            View title = holder.itemView.findViewById(R.id.title);
            if (title != null) assertFalse(kind, ((TextView) title).getText().toString().contains("done"));
            View seek = holder.itemView.findViewById(R.id.audio_seekbar);
            if (seek != null) assertEquals(kind, View.GONE, seek.getVisibility());
        }
    }

    @Test
    public void tokenRefreshTheServerMissedIsNotStoredAsRegistered() {
        DateUtils.getFcmPreferences(app).edit().putString("REGISTRATION_ID", "old-token").commit();
        ChatServer.stop();
        // With the server stopped the refresh cannot reach it, so the previously stored token must
        // stay.
        Robolectric.buildService(ChatFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals("old-token", DateUtils.getFcmPreferences(app).getString("REGISTRATION_ID", null));
    }

    private String column(Uri row, String name) {
        Cursor c = query(row, null);
        try {
            // Returns null when the row no longer exists; the cursor is closed in every case.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(name)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * item is an index into the attachment chooser's list; the tests use 0 for images, 5 for
     * location, 6 for a contact and 7 for a voice note.
     */
    private void chooseAttachment(ChatActivity chat, int item) {
        chat.findViewById(R.id.chat_attach).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedTextContactCardAndPickedImageAreSentOnce() throws Exception {
        ChatActivity chat = openChat(peerChat());
        EditText compose = (EditText) chat.findViewById(R.id.chat_compose);
        compose.setText("   ");
        chat.findViewById(R.id.chat_send).performClick();
        // A whitespace-only message starts no sending service.
        assertNull(shadowOf(app).getNextStartedService());
        compose.setText("Hi Ravi");
        chat.findViewById(R.id.chat_send).performClick();
        // A sent message is stored PENDING before the service runs.
        Cursor pending = query(DataProvider.messagesUri, "MESSAGE_STATUS = ?", "PENDING");
        assertEquals(1, pending.getCount());
        pending.close();
        runStartedService();

        chooseAttachment(chat, 6);
        Intent pickContact = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pickContact, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        runStartedService();

        chooseAttachment(chat, 0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File photo = file("IMAGE", "sunset.png", pngBytes());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The start queued by the picked image is dropped and the sending worker runs directly;
        // runStartedService then runs the start that follows.
        shadowOf(app).getNextStartedService();
        assertEquals(Worker.Result.SUCCESS, new MessageSenderWorker().doWork());
        runStartedService();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.png(chat, "conversation-sent.png");

        Cursor sent = query(DataProvider.messagesUri, "M.FROM_CID IS NULL", new String[0]);
        // Three sent rows in order: text, contact card, image, all SUBMITTED, the image with its
        // path and progress 100.
        assertEquals(3, sent.getCount());
        sent.moveToLast();
        assertEquals("IMAGE", sent.getString(sent.getColumnIndex("MESSAGE_TYPE")));
        assertEquals(photo.getPath(), sent.getString(sent.getColumnIndex("ATTACHMENT_FILE_PATH")));
        assertEquals(100, sent.getInt(sent.getColumnIndex("PROGRESS_PERCENT")));
        sent.moveToFirst();
        assertEquals("Hi Ravi", sent.getString(sent.getColumnIndex("MSG")));
        assertEquals("SUBMITTED", sent.getString(sent.getColumnIndex("MESSAGE_STATUS")));
        sent.moveToNext();
        assertEquals("CONTACT", sent.getString(sent.getColumnIndex("MESSAGE_TYPE")));
        assertTrue(sent.getString(sent.getColumnIndex("MSG")).contains("Mina"));
        assertEquals("SUBMITTED", sent.getString(sent.getColumnIndex("MESSAGE_STATUS")));
        sent.moveToLast();
        assertEquals("SUBMITTED", sent.getString(sent.getColumnIndex("MESSAGE_STATUS")));
        sent.close();
        // one push a message: none was sent twice
        assertEquals(3, Collections.frequency(AppRun.serverLog, "push to peer-device: {ACTION=ACTION_GET_MESSAGES}"));
    }

    @Test
    public void voiceNoteIsRecordedThenSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openChat(peerChat());
        chooseAttachment(chat, 7);
        AlertDialog recording = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button ends recording and queues the note.
        recording.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Cursor note = query(DataProvider.messagesUri, "MESSAGE_TYPE = ?", "VOICE_NOTE");
        assertEquals(1, note.getCount());
        note.moveToFirst();
        assertEquals("PENDING", note.getString(note.getColumnIndex("MESSAGE_STATUS")));
        // The note is stored PENDING under the "other" media folder with a numbered 3gp name.
        assertTrue(note.getString(note.getColumnIndex("ATTACHMENT_FILE_PATH")).matches(".*/Ello/other/voice_\\d+\\.3gp"));
        note.close();
    }

    @Test
    public void locationSharedFromTheMapIsSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        // A simulated fix gives the map a location, so its share button is enabled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ChatActivity chat = openChat(peerChat());

        // The map is opened twice, cancelled and then shared; only the shared pass may store a
        // message, so exactly one location row is expected.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            chooseAttachment(chat, 5);
            Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
            ActivityController<LocationActivity> map = Robolectric.buildActivity(LocationActivity.class, started).setup();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View share = map.get().findViewById(R.id.shareButton);
            assertTrue(share.isEnabled());
            if (result == Activity.RESULT_OK) {
                AppRun.png(map.get(), "location.png");
                share.performClick();
            } else {
                map.get().onCancel(null);
            }
            assertTrue(map.get().isFinishing());
            assertEquals(result, shadowOf(map.get()).getResultCode());
            // The map's result and intent are passed back to the chat screen as Android would.
            shadowOf(chat).receiveResult(started, result, shadowOf(map.get()).getResultIntent());
        }

        Cursor sent = query(DataProvider.messagesUri, "M.MESSAGE_TYPE = ?", "LOCATION");
        assertEquals(1, sent.getCount());
        sent.moveToFirst();
        // The message holds latitude and longitude joined by a comma, and the attachment is a file
        // that exists.
        assertEquals("12.9716,77.5946", sent.getString(sent.getColumnIndex("MSG")));
        assertTrue(new File(sent.getString(sent.getColumnIndex("ATTACHMENT_FILE_PATH"))).isFile());
        sent.close();
    }

    @Test
    public void uploadWithServerStoppedIsCancelledThenRetriedFromItsRow() throws Exception {
        String chat = peerChat();
        ChatServer.stop();
        // An outgoing PENDING video queued while the server is down must end CANCELLED after the
        // sending service runs.
        Uri row = message(null, PEER, "VIDEO", "clip.mp4", file("VIDEO", "clip.mp4", new byte[4096]).getPath(), "PENDING");
        MessageSenderService.start(app);
        runStartedService();
        assertEquals("CANCELLED", column(row, "MESSAGE_STATUS"));

        // the server is back (its state is new): the row's retry button sends again
        AppRun.startServer();
        // The restarted server has no users, so both are registered again before retrying.
        AppRun.register(PEER, "Ravi", "peer-device");
        AppRun.register(ME, "Asha", FirebaseInstanceId.getInstance().getToken());
        RecyclerView list = (RecyclerView) ((ViewGroup) openChat(chat).findViewById(R.id.chat_messages)).getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        View retry = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.control_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry sets the row back to PENDING; the next service run submits it at 100 percent with
        // exactly one push to the peer.
        retry.performClick();
        assertEquals("PENDING", column(row, "MESSAGE_STATUS"));
        runStartedService();
        assertEquals("SUBMITTED", column(row, "MESSAGE_STATUS"));
        assertEquals("100", column(row, "PROGRESS_PERCENT"));
        assertEquals(1, Collections.frequency(AppRun.serverLog, "push to peer-device: {ACTION=ACTION_GET_MESSAGES}"));
    }

    @Test
    public void attachmentsGoToAFolderPerType() {
        // Each message type maps to its own folder under Ello on external storage, and
        // getMediaDirectory leaves that folder existing.
        String[][] folders = {{"IMAGE", "images"}, {"VIDEO", "videos"}, {"AUDIO", "audios"}, {"FILE", "files"}, {"APP", "apps"},
                {"LOCATION", "locations"}, {"CONTACT", "contacts"}, {"VOICE_NOTE", "other"}};
        for (String[] folder : folders) {
            File dir = ElloCommon.getMediaDirectory(folder[0]);
            assertEquals(new File(new File(Environment.getExternalStorageDirectory(), "Ello"), folder[1]), dir);
            assertTrue(dir.isDirectory());
        }
    }
}
