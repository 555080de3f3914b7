/*
 * Drives the app under Robolectric from process start, against a chat server listening on the port
 * of the app's configured server URL. startServer hooks LOG_READER onto the "chatserver" logger.
 * From then on every logged line lands in serverLog, and each OTP line is parsed into otps keyed
 * by number. register reads that map to finish the OTP exchange, so startServer must run before
 * it. registeredDevice seeds what registration leaves behind, launch resolves and starts the
 * launcher activity as the system would, and follow brings up whatever an activity started next.
 */
package com.hl.ello;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belteza.networks.ApiClient;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.network.ChatApi;

import chatserver.ChatServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the app as Android does, against the chat server's stand-in on the port of server_url. */
public final class AppRun {

    /** The lines the server has logged since it started: OTPs, QR codes, pushes. */
    public static final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());
    /**
     * OTPs keyed by the exact number text in the log line. A newer OTP for the same number
     * replaces the older one.
     */
    private static final Map<String, String> otps = new ConcurrentHashMap<>();
    /** Held here: java.util.logging keeps loggers weakly, and a collected one loses its handlers. */
    private static final Logger SERVER_LOGGER = Logger.getLogger("chatserver");
    /**
     * Receives every record the server logger publishes. It holds no resources, so flush and close
     * have nothing to do.
     */
    private static final Handler LOG_READER = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // The lazy group stops at the first ": " followed by digits. For example, "OTP for +1
            // 555 0100: 4821" gives key "+1 555 0100" and value "4821".
            Matcher otp = Pattern.compile("OTP for (.*?): (\\d+)").matcher(record.getMessage());
            // Only matching lines reach otps, but every line, OTP or not, is appended to serverLog
            // below.
            if (otp.find()) otps.put(otp.group(1), otp.group(2));
            serverLog.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    public static void startServer() throws Exception {
        // Clearing both maps keeps an earlier test's lines and codes from satisfying this test's
        // lookups.
        serverLog.clear();
        otps.clear();
        // Removing before adding keeps the handler attached once when startServer runs again in
        // the same JVM; otherwise each line would be recorded twice.
        SERVER_LOGGER.removeHandler(LOG_READER);
        SERVER_LOGGER.addHandler(LOG_READER);
        // Only the port is taken from the URL, so the app's own requests reach this server.
        // Uri.getPort gives -1 when the URL names no port.
        ChatServer.start(Uri.parse(ApiClient.getServerUrl()).getPort());
    }

    /** The server's log as one text, a line each. */
    public static String serverLogText() {
        // A synchronized list must be locked by hand while it is iterated. String.join iterates,
        // and the server's thread may append at the same time.
        synchronized (serverLog) {
            return String.join("\n", serverLog);
        }
    }

    /** Registers a number on the server as the registration screens do; returns its profile id. */
    public static int register(String number, String name, String token) throws Exception {
        // The same map is sent twice: first with the number alone, then with the number and the
        // sms code.
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", number);
        assertTrue(ChatApi.generateOtp(params).isSuccess());
        // The number must match the logged text exactly, spaces included, or get returns null and
        // null is sent as the code.
        params.put("sms", otps.get(number));
        assertTrue(ChatApi.verifyOtp(params).isSuccess());
        // The token argument goes to ChatApi.register unchanged; GroupsTest sees these same
        // strings arrive at its push sink.
        BaseResponse<JSONObject> registered = ChatApi.register(name, number, token);
        assertTrue(registered.isSuccess());
        // The response data must hold an integer profileId, or getInt throws JSONException.
        return registered.getData().getInt("profileId");
    }

    /** What registration leaves on the device, with every permission the main screen asks for granted. */
    public static void registeredDevice(String name, String number) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the launcher activity started afterwards reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREF_DEVICE_REGISTERED", true).putBoolean("INITIAL_SYNC_COMPLETED", true)
                .putString("display_name", name).putString("MOBILE_NUMBER", number).commit();
        // With these granted on the application's shadow, permission checks report granted and the
        // main screen has nothing left to ask for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates the manifest's providers, then builds the activity the launcher intent resolves to
     * and returns it after setup.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers when the process starts
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Acquiring a client makes Robolectric create the provider and run its onCreate. The
            // client is released at once because only the creation matters.
            app.getContentResolver().acquireContentProviderClient(provider.authority).release();
        }
        // This is the intent a home screen sends. setPackage limits resolution to this app's
        // activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // An explicit component makes the activity's getIntent carry the class it really runs as.
        main.setClassName(app, launcher.activityInfo.name);
        // setup runs create, start, postCreate and resume, then makes the window visible.
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** The next activity an activity started, brought up as Android would. */
    public static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed only once. It gives null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The QR scanner that fills the activity holds the camera while the activity is in front, and only then. */
    public static void assertScannerCameraFollowsPauseAndResume(Activity activity) {
        // The check assumes the scanner is the first child of the content frame.
        View scanner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The field is read by name through reflection, so a renamed field in the scanner view
        // makes getField throw rather than fail the assertion.
        assertNotNull(ReflectionHelpers.getField(scanner, "mCameraHandlerThread"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertNull(ReflectionHelpers.getField(scanner, "mCameraHandlerThread"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertNotNull(ReflectionHelpers.getField(scanner, "mCameraHandlerThread"));
    }

    /**
     * Renders the activity's whole window and writes it as a PNG file under the target directory,
     * relative to the working directory.
     */
    public static void png(Activity activity, String name) throws Exception {
        // a few frames, so layout requested while starting is done
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has width or height zero, and createBitmap throws;
        // the idling above is there to prevent that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
