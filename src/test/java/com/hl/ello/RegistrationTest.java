/*
 * Drives the registration screen from launch to the main chat screen under Robolectric, against a
 * chat server that AppRun starts in the same process. A java.util.logging handler on the
 * "chatserver" logger catches the one-time code and the SMS text the server logs. The test can
 * then broadcast that SMS as the phone would and check that the screen filled the code in by
 * itself. Each step is driven by the same button, and the next step's field showing up, or a
 * toast, is awaited by polling while background work finishes. Setup attaches the handler after
 * starting the server; teardown detaches it before stopping the server.
 */
package com.hl.ello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.util.DateUtils;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration of a new user, from the app's start, against the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Logger log = Logger.getLogger("chatserver");
    /**
     * Volatile because the handler writes these on whatever thread the server logs from, while the
     * test thread reads them in waitFor conditions and assertions; both stay null until a matching
     * record arrives.
     */
    private volatile String code, sms;
    /**
     * Records that don't match leave the last captured values in place, so a later unrelated log
     * line cannot clear a code already seen.
     */
    private final Handler otpLog = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // find() lets the pattern sit anywhere in the message; group 1 holds digits only and
            // group 2 everything between the quotes.
            Matcher m = Pattern.compile("OTP for .*: (\\d+) \\(SMS: \"(.*)\"\\)").matcher(record.getMessage());
            if (m.find()) {
                code = m.group(1);
                sms = m.group(2);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void startServer() throws Exception {
        AppRun.startServer();
        // The handler must be attached before any code is requested, or the record is missed and
        // deliverSms gets null.
        log.addHandler(otpLog);
        // a device has its ANDROID_ID from the first boot
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
    }

    @After
    public void stopServer() {
        // Logger.getLogger returns a logger shared across test instances, so without this removal
        // handlers from earlier tests would keep writing into their own stale fields.
        log.removeHandler(otpLog);
        ChatServer.stop();
    }

    @Test
    public void newUserRegistersAndNextStartSkipsRegistration() throws Exception {
        // Granted before launch so the screen does not stop at the contacts request that the
        // denial tests drive.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity reg = AppRun.launch();
        EditText number = reg.findViewById(R.id.mobileNo), otp = reg.findViewById(R.id.sms), name = reg.findViewById(R.id.display_name);

        number.setText("6505550123");
        click(reg);
        // The number step finishes asynchronously; the code field turning visible means the server
        // accepted the number.
        waitFor(() -> otp.getVisibility() == View.VISIBLE);
        assertFalse(number.isEnabled());
        assertEquals(View.GONE, name.getVisibility());

        // Uses the text the server logged; the next assertion shows the app's SMS receiver pulled
        // the same digits into the code field.
        deliverSms(sms);
        assertEquals(code, otp.getText().toString());
        AppRun.png(reg, "registration-otp.png");

        click(reg);
        waitFor(() -> name.getVisibility() == View.VISIBLE);
        assertFalse(otp.isEnabled());

        name.setText("Asha");
        click(reg);
        // The screen finishing itself marks a successful display-name submission.
        waitFor(reg::isFinishing);
        // The typed national number comes back stored in international form, so "6505550123" is
        // expected as "+1 650-555-0123" under both preference keys.
        String phone = "+1 650-555-0123";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app), fcm = DateUtils.getFcmPreferences(app);
        assertTrue(prefs.getBoolean("PREF_DEVICE_REGISTERED", false));
        assertEquals(phone, prefs.getString("MOBILE_NUMBER", null));
        assertEquals(phone, prefs.getString("PREF_MOBILE_NUMBER", null));
        assertEquals("Asha", prefs.getString("display_name", null));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), fcm.getString("REGISTRATION_ID", null));
        assertEquals(1, fcm.getInt("PROFILE_ID", 0));
        // The device's own profile row is keyed by the phone number, with name "Myself" and
        // profile type -1.
        try (Cursor own = app.getContentResolver().query(DataProvider.profileUri, new String[] {"NAME", "PROFILE_TYPE"}, "CHAT_ID = ?", new String[] {phone}, null)) {
            assertTrue(own.moveToFirst());
            assertEquals("Myself", own.getString(0));
            assertEquals(-1, own.getInt(1));
        }
        Activity main = AppRun.follow(reg);
        AppRun.png(main, "registration-main.png");
        assertEquals("com.hl.ello.ui.activities.ChatMainActivity", main.getClass().getName());

        // the sync account and the first contact sync, asked for once
        Account account = new Account(app.getString(R.string.ello_sync_account_name), "com.hl.ello.ello");
        // Exactly one account of the sync type, so registration created it once.
        assertEquals(1, AccountManager.get(app).getAccountsByType(account.type).length);
        assertTrue(prefs.getBoolean("INITIAL_SYNC_COMPLETED", false));
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);

        // A second launch finds the registered flag set, finishes at once and forwards to the main
        // screen; the sync request count staying at 1 shows the initial sync is not asked for
        // again.
        Activity next = AppRun.launch();
        assertTrue(next.isFinishing());
        assertEquals(main.getClass().getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
    }

    @Test
    public void eachStepRefusesEmptyOrWrongInputAndServerErrors() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity reg = AppRun.launch();
        EditText number = reg.findViewById(R.id.mobileNo), otp = reg.findViewById(R.id.sms), name = reg.findViewById(R.id.display_name);

        // With an empty field the toast is checked without waiting, so the check happens before
        // any request; the bad number's toast arrives only after a round trip, hence waitForToast.
        click(reg);
        assertToast("Please enter your mobile number");
        number.setText("123");
        click(reg);
        waitForToast("Invalid phone number");
        assertEquals(View.GONE, otp.getVisibility());
        assertTrue(number.isEnabled());

        number.setText("6505550123");
        click(reg);
        waitFor(() -> otp.getVisibility() == View.VISIBLE);
        click(reg);
        assertToast("Please enter your OTP");
        // Picks a code certain to differ from the real one: "111111" if the server chose "000000",
        // otherwise "000000".
        otp.setText(code.equals("000000") ? "111111" : "000000");
        click(reg);
        waitForToast("Invalid OTP");
        assertEquals(View.GONE, name.getVisibility());
        assertTrue(otp.isEnabled());

        otp.setText(code);
        click(reg);
        waitFor(() -> name.getVisibility() == View.VISIBLE);
        click(reg);
        assertToast("Please enter display name");

        // the server gone: the request's error message, nothing saved, the screen stays
        ChatServer.stop();
        name.setText("Asha");
        click(reg);
        waitForToast("Network Error, please check your internet connection and try again");
        assertFalse(reg.isFinishing());
        // A failed final step must leave no registered flag and no stored profile id.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_DEVICE_REGISTERED", false));
        assertEquals(0, DateUtils.getFcmPreferences(app).getInt("PROFILE_ID", 0));
    }

    @Test
    public void contactsDeniedClosesScreenAndNextStartExplains() throws Exception {
        // No permission is granted here, so launch asks for READ_CONTACTS.
        Activity reg = AppRun.launch();
        // With the rationale flag set the denial counts as a first refusal, not a permanent one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        deny(reg);
        assertFalse(reg.isFinishing());
        // The screen closes only after a delay; advancing the main looper by 3 seconds runs that
        // delayed finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(reg.isFinishing());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.hl.ello.ello").length);

        // the next start explains first, then asks again
        Activity again = AppRun.launch();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_rationale), message(rationale));
        // While the explanation dialog shows, no permission request has been started yet.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertAskedForContacts(again);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is fed straight to the callback with the same request code deny uses.
        again.onRequestPermissionsResult(4, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.hl.ello.ello").length);
    }

    @Test
    public void contactsDeniedForGoodOffersAppSettings() throws Exception {
        Activity reg = AppRun.launch();
        deny(reg);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rationale_ask_again), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // back from the settings page, the screen starts again
        shadowOf(reg).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(reg.isFinishing());
        assertEquals(reg.getClass().getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks that a request was made, feeds a denial to the callback and idles the looper so the
     * activity's reaction runs.
     */
    private static void deny(Activity reg) {
        assertAskedForContacts(reg);
        reg.onRequestPermissionsResult(4, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
    }

    private static void assertAskedForContacts(Activity reg) {
        // Robolectric records a permission request as an activity started for result whose intent
        // lists the names under this extra; the first name is checked.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(reg).getNextStartedActivityForResult().intent.getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's message view rather than the dialog object, so the assertion sees the
        // text as shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Counting first means only a toast shown after this point ends the wait, so an older
        // toast with the same text cannot pass it.
        int shown = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertToast(text);
    }

    private static void click(Activity activity) {
        // One button advances every step, from number to code to display name.
        activity.findViewById(R.id.otp_bttn).performClick();
    }

    /** Runs the main looper until the condition holds, while the app's tasks run in the background. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30-second deadline: each round sleeps 20 ms to let background threads work, then idles
        // the main looper to run what they posted, and fails with "timed out" once the deadline
        // passes.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Delivers an SMS to the app as the phone does: SMS_RECEIVED with a GSM SMS-DELIVER PDU. */
    private void deliverSms(String text) {
        // UTF-16BE matches the UCS2 coding in the header; the user data length is the byte count,
        // so a 6-character text gives 12.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC; SMS-DELIVER; sender "12345"; PID; DCS UCS2; timestamp; user data
        pdu.write(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08, 0x52, 0x01, 0x01, 0, 0, 0, 0, (byte) ud.length}, 0, 17);
        pdu.write(ud, 0, ud.length);
        // A single PDU in the "pdus" array plus the "3gpp" format extra, the form the platform's
        // SMS parsing reads.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Idling runs the app's receiver for the broadcast before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
