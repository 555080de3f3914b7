/*
 * Decides how contacts are loaded and which screen opens next. Callers configure a fluent builder
 * (mode, URL, credentials, auth token, whether registration is needed) and then call proceed. In
 * online mode proceed starts a background download that replaces the local contacts table; in
 * device mode it ensures the app's sync account exists and requests a first sync. proceed then
 * opens ChatMainActivity or RegistrationActivity straight away, without waiting for the download.
 * setContactMode and setAuthToken write shared state at once, while the other setters only affect
 * this instance.
 */
package com.hl.ello.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;
import com.hl.ello.ui.activities.ChatMainActivity;
import com.hl.ello.ui.activities.RegistrationActivity;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSyncManager {
    private final String logTag = "ElloUtil";
    private final Activity activity;
    /**
     * url starts empty so the online branch can test isEmpty directly; phoneNumber and profileName
     * are only forwarded to the next screen.
     */
    private String phoneNumber, url = "", username, password;
    private String profileName;
    /**
     * authenticated is set only by setCredentials and selects the authorized request.
     */
    private boolean syncEnabled, authenticated, registrationRequired;
    private SharedPreferences prefs;

    private ContactSyncManager(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public static ContactSyncManager create(Activity activity) {
        return new ContactSyncManager(activity);
    }

    /**
     * Runs on the AsyncTask's background thread. The contacts table is cleared before parsing, so
     * a malformed body leaves it empty and a failure partway keeps only the contacts inserted so
     * far.
     */
    private void importContacts(String json) {
        DataProvider.ChatDatabaseHelper chatDbHelper = new DataProvider.ChatDatabaseHelper(
                ElloCommon.getAppContext());
        chatDbHelper.clearContacts();

        JSONObject jObject;
        try {
            jObject = new JSONObject(json);
            // Expects a contacts array of objects with name and number; an entry missing either
            // field stops the loop at that entry.
            JSONArray jArray = jObject.getJSONArray("contacts");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject oneObject = jArray.getJSONObject(i);
                String name = oneObject.getString("name");
                String number = oneObject.getString("number");
                ContentValues values = new ContentValues();
                values.put("CONTACT_NAME", name);
                // Numbers are stored in normalizePhoneNumber form, which
                // ChatMessage.resolveContactName compares against exactly.
                values.put("CONTACT_NUMBER", ElloCommon.normalizePhoneNumber(number));
                ElloCommon
                        .getAppContext()
                        .getContentResolver()
                        .insert(DataProvider.contactsUri,
                                values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ContactSyncManager proceed() {
        // The mode is read from preferences, so setContactMode must be called before proceed to
        // take effect here.
        if (ElloCommon.getContactMode().equals("CONTACT_MODE_ONLINE")) {
            // Credentials are used only when a URL is also set; with no URL nothing is downloaded.
            if (authenticated && !url.isEmpty()) {
                new AuthContactsTask().execute(username, password, url);
            } else if (!url.isEmpty()) {
                new ContactsFetchTask().execute(url);
            } else if (syncEnabled) {
            }
        } else if (ElloCommon.getContactMode().equals("CONTACT_MODE_DEVICE")) {
            Account account = new Account(ElloCommon.getSyncAccountName(), ElloCommon.getAccountType());
            AccountManager accountManager = AccountManager.get(ElloCommon.getAppContext());
            // addAccountExplicitly returns false when the account already exists, so only the
            // first creation is logged.
            if (accountManager.addAccountExplicitly(account, null, null)) {
                Log.d("ElloCommon", "Ello account created");
            }
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ElloCommon.getAppContext());
            // The flag limits the explicit sync request to the first proceed in device mode;
            // requestContactSync also turns on automatic syncing for later runs.
            boolean initialSyncCompleted = defaultPrefs.getBoolean("INITIAL_SYNC_COMPLETED", false);
            if (!initialSyncCompleted) {
                ElloCommon.requestContactSync();
                defaultPrefs.edit().putBoolean("INITIAL_SYNC_COMPLETED", true).commit();
            }

        }
        // Navigation happens right after the fetch task is started, not after it finishes.
        Intent intent;
        if (!registrationRequired) {
            intent = new Intent(activity, ChatMainActivity.class);
            intent.putExtra("REGISTRATION_REQUIRED", registrationRequired);
            intent.putExtra("PROFILE_NAME",profileName);
            intent.putExtra("PHONE_NUMBER", ElloCommon.normalizePhoneNumber(phoneNumber));
        } else {
            intent = new Intent(activity, RegistrationActivity.class);
        }
        ElloCommon.startActivityWithFade(activity, intent, false);


        return this;
    }

    public ContactSyncManager setContactMode(String contactMode) {
        ElloCommon.setContactMode(contactMode);
        return this;
    }

    public ContactSyncManager setRegistrationRequired(boolean registrationRequired) {
        this.registrationRequired = registrationRequired;
        return this;
    }

    /**
     * The address the online contact mode fetches from.
     */
    public ContactSyncManager setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Makes the online fetch send these as Basic authorization.
     */
    public ContactSyncManager setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
        this.authenticated = true;
        return this;
    }

    public ContactSyncManager setAuthToken(String authToken) {
        ChatApi.setAuthToken(authToken);
        return this;
    }

    private class ContactsFetchTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            String url = params[0];
            OkHttpClient client = new OkHttpClient();
            // Plain GET; importContacts runs only on a success response, so a failed request keeps
            // the existing table.
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    importContacts(responseBody);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class AuthContactsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Parameter order must match the execute call in proceed: username, password, url.
            String username = params[0], password = params[1], url = params[2];
            // Credentials.basic builds the Basic header value from the username and password
            // passed to execute.
            String credential = Credentials
                    .basic(username, password);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).addHeader("content-type", "application/json").addHeader("Authorization", credential).build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    importContacts(responseBody);
                    // true and false tell onPostExecute whether the server accepted the request;
                    // any non-success code, not only an authentication refusal, counts as false.
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // null means the request itself failed, not the authentication
            if (result != null && !result) {
                Toast.makeText(ElloCommon.getAppContext(), R.string.authentication_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
