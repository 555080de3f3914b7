/*
 * Application subclass that also serves as a static helper hub. onCreate loads the default
 * SharedPreferences into a static field. The static getters and setters for display name, mobile
 * number, contact mode, current chat and notification settings read and write through that field,
 * so they work only after the application has been created. Other helpers derive the sync account
 * identity, request or inspect contact syncs for it, normalize phone numbers, and create per-type
 * media folders on external storage. Profile id and registration id reads go to the separate FCM
 * preferences file from DateUtils.
 */
package com.hl.ello.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belteza.common.util.HLApplication;
import com.hl.ello.R;

import java.io.File;

public class ElloCommon extends HLApplication {
    /**
     * Null until onCreate runs; every preference accessor built on it dereferences it.
     */
    private static SharedPreferences prefs;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as fatal and rethrown as an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void logElapsed(String msg, long timeMillis) {
        // For example, a start time 1500 ms ago logs "msg: 1.5 sec".
        float elapsedSec = (System.currentTimeMillis() - timeMillis) / 1000f;
        Log.d("ElloCommon", msg + ": " + elapsedSec + " sec");
    }

    public static void setDisplayName(String displayName) {
        // commit writes synchronously, so the value is stored when the call returns.
        prefs.edit().putString("display_name", displayName).commit();
    }

    public static void setMobileNumber(String mobileNumber) {
        prefs.edit().putString("MOBILE_NUMBER", mobileNumber).commit();
    }

    public static void setContactMode(String contactMode) {
        prefs.edit().putString("CONTACT_MODE", contactMode).commit();
    }

    public static void setCurrentChat(String currentChat) {
        prefs.edit().putString("current_chat", currentChat).commit();
    }

    public static String getDisplayName() {
        return prefs.getString("display_name", "");
    }

    public static void setGoogleRegistrationId(String registrationId) {
        // Writes to the default preferences under PREF_GOOGLE_REGISTRATION_ID.
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putString("PREF_GOOGLE_REGISTRATION_ID", registrationId).commit();
    }

    public static String getMobileNumber() {
        return prefs.getString("MOBILE_NUMBER", "");
    }

    /**
     * Parses the number with the upper-cased network country ISO code as the default region and
     * reformats it in international form; any failure, including a number that cannot be parsed,
     * returns the input unchanged.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        try {
            TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String networkCountryIso = tm.getNetworkCountryIso().toUpperCase();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, networkCountryIso);
            phoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Maps a media type to a subfolder of an app-named folder on external storage, with unknown
     * types going to "other". The app folder is created first because mkdir makes only one level.
     */
    public static File getMediaDirectory(String mediaType) {
        File mediaDir;
        String dirname;
        switch (mediaType) {
            case "IMAGE":
                dirname = "images";
                break;
            case "VIDEO":
                dirname = "videos";
                break;
            case "AUDIO":
                dirname = "audios";
                break;
            case "FILE":
                dirname = "files";
                break;
            case "APP":
                dirname = "apps";
                break;
            case "LOCATION":
                dirname = "locations";
                break;
            case "CONTACT":
                dirname = "contacts";
                break;
            default:
                dirname = "other";
                break;
        }
        File appDir = new File(Environment.getExternalStorageDirectory(), getAppContext().getString(R.string.app_name));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        mediaDir = new File(appDir, dirname);
        if (!mediaDir.exists()) {
            mediaDir.mkdir();
        }
        return mediaDir;
    }

    public static String getContactMode() {
        // Device contact mode is the default when nothing was stored.
        return prefs.getString("CONTACT_MODE", "CONTACT_MODE_DEVICE");
    }

    public static Integer getProfileId() {
        // Returns 0 when no profile id was stored in the FCM preferences file.
        return DateUtils.getFcmPreferences(getAppContext()).getInt("PROFILE_ID", 0);
    }

    public static String getCurrentChat() {
        return prefs.getString("current_chat", null);
    }

    public static String getGoogleRegistrationId() {
        // Reads REGISTRATION_ID from the FCM preferences file, giving null when absent.
        return DateUtils.getFcmPreferences(getAppContext()).getString("REGISTRATION_ID", null);
    }

    public static String getSyncAccountName() {
        return getAppContext().getString(R.string.ello_sync_account_name);
    }

    /**
     * Also names the account type ContactSyncManager creates the sync account with;
     * getContentItemType builds on it.
     */
    public static String getAccountType() {
        return getAppContext().getPackageName() + ".ello";
    }

    public static String getContentItemType() {
        return "vnd.android.cursor.item/vnd." + getAccountType();
    }

    /**
     * Requests an immediate, expedited one-off sync of the contacts authority for the app's sync
     * account. It then turns on automatic sync so later changes sync as well.
     */
    public static void requestContactSync() {
        Account account = new Account(getSyncAccountName(), getAccountType());
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
    }

    /**
     * True only while a sync for this app's account and the contacts authority is among the
     * currently running syncs.
     */
    public static boolean isContactSyncRunning() {
        Account account = new Account(getSyncAccountName(), getAccountType());
        for (SyncInfo syncInfo : ContentResolver.getCurrentSyncs()) {
            if (syncInfo.account.equals(account)
                    && syncInfo.authority
                    .equals(ContactsContract.AUTHORITY)) {
                return true;
            }
        }
        return false;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public static boolean isNewMessageNotificationEnabled() {
        return prefs.getBoolean("notifications_new_message", true);
    }

    public static String getNotificationRingtone() {
        // Defaults to the system notification sound when no ringtone was chosen.
        return prefs.getString("notifications_new_message_ringtone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any static preference accessor; the field is static so those helpers
        // need no Context.
        prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }
}
