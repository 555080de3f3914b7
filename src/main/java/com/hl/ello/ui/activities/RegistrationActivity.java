/*
 * Runs phone-number registration as three steps on one button: request an OTP for the entered
 * number, verify the OTP, then register the device with a display name. Each click picks its step
 * from which input fields are visible. Each server call runs in an AsyncTask, and a successful
 * reply reveals the next field and relabels the button. A local broadcast with action "otp" can
 * fill the OTP field, but only between onResume and onPause. Registration sets
 * PREF_DEVICE_REGISTERED, so later launches go straight to ChatMainActivity; in device contact
 * mode, READ_CONTACTS is requested through EasyPermissions before the sync account is created.
 */
package com.hl.ello.ui.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.hl.ello.AppResources;
import com.hl.ello.util.ElloCommon;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Button;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belteza.networks.api.BaseResponse;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;
import com.hl.ello.util.DateUtils;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PermissionCallbacks so EasyPermissions can report the READ_CONTACTS result that
 * onRequestPermissionsResult forwards to it.
 */
public class RegistrationActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Joined with the picker's country code on every click. It is disabled once an OTP is issued,
     * so the verify and register steps send the same number the OTP went to.
     */
    EditText mobileNumberInput;

    /**
     * Its visibility, together with displayNameInput's, selects what the button does. otpReceiver
     * can also fill it.
     */
    EditText otpInput;

    CountryCodePicker countryCodePicker;

    /**
     * Made visible only after a successful OTP verification; while VISIBLE, clicks go to the
     * registration branch.
     */
    EditText displayNameInput;

    /**
     * Copies a fixed six-character slice of the broadcast's "message" extra into the OTP field.
     */
    BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("otp")){
                final String message = intent.getStringExtra("message");
                // Takes the characters at indices 17 to 22. The message must be at least 23
                // characters long, or substring throws StringIndexOutOfBoundsException on the main
                // thread.
                String otp = message.substring(17, 23);
                otpInput.setText(otp);
            }
        }
    };

    /**
     * EasyPermissions calls this method again once request code 4 is fully granted, so a granted
     * prompt resumes account creation here; onPermissionsGranted does nothing.
     */
    @AfterPermissionGranted(4)
    private void CreateSyncAccount() {
        String permission[] = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(this, permission)) {
            Account account = new Account(ElloCommon.getSyncAccountName(),
                    ElloCommon.getAccountType());
            AccountManager am = AccountManager.get(this);

            // addAccountExplicitly returns false when the account already exists, so calls on
            // later launches leave the existing account in place.
            if (am.addAccountExplicitly(account, null, null)) {
                Log.d("ElloCommon", "Ello account created");
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // The flag limits the initial contact sync to one request while it stays set. commit
            // writes synchronously, so the flag is stored before execution moves on.
            if (!sharedPreferences.getBoolean("INITIAL_SYNC_COMPLETED", false)) {
                ElloCommon.requestContactSync();
                sharedPreferences.edit().putBoolean("INITIAL_SYNC_COMPLETED", true).commit();
            }
        } else {
            // Shows the rationale and asks for READ_CONTACTS under code 4. The answer returns
            // through onRequestPermissionsResult into EasyPermissions.
            EasyPermissions.requestPermissions(this, getString(AppResources.string.permission_rationale), 4, permission);
        }
    }

    /**
     * Stops at the first missing value, shows a Toast and returns false. The OTP is required only
     * while its field is visible. The display name is not checked here; the registration branch
     * checks it.
     */
    final boolean validateInput() {
        if (TextUtils.isEmpty(mobileNumberInput.getText().toString())) {
            Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_LONG).show();
            return false;
        }

        if(otpInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(otpInput.getText().toString())) {
            Toast.makeText(this, "Please enter your OTP", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If the user chose never to ask again, only system settings can grant the permission. The
        // settings dialog uses request code 10, which onActivityResult watches for. Otherwise the
        // screen closes after 3000 ms.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(getString(AppResources.string.rationale_ask_again)).setTitle(getString(AppResources.string.title_settings_dialog)).
                    setPositiveButton(getString(AppResources.string.setting)).setNegativeButton(getString(AppResources.string.cancel)).setRequestCode(10).build().show();
        } else {
            //Close the screen shortly after the permissions were denied
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 10 is the settings dialog's result. Whatever the user changed, a fresh instance of
        // this activity starts, so its onCreate checks the permission again.
        if (requestCode == 10) {
            ElloCommon.startActivityWithFade(this, new Intent(this, RegistrationActivity.class), false);
            // Closes this instance once the replacement has been launched.
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(AppResources.layout.ello_activity_registration);

        mobileNumberInput = (EditText) findViewById(AppResources.id.mobileNo);
        // Focuses the number field and asks for the keyboard; SHOW_IMPLICIT lets the system
        // decline to show it.
        mobileNumberInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mobileNumberInput, InputMethodManager.SHOW_IMPLICIT);

        otpInput = (EditText) findViewById(AppResources.id.sms);
        countryCodePicker = (CountryCodePicker) findViewById(AppResources.id.ccp);
        displayNameInput = (EditText) findViewById(AppResources.id.display_name);

        // The sync account, and its permission request, are created only in device contact mode.
        if(ElloCommon.getContactMode().equals("CONTACT_MODE_DEVICE")){
            CreateSyncAccount();
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is set in handleRegisterResponse after a successful registration. finish() does
        // not return from onCreate, so the click listener below is still attached.
        if(sharedPreferences.getBoolean("PREF_DEVICE_REGISTERED", false)){
            ElloCommon.startActivityWithFade(this, new Intent(this, ChatMainActivity.class), false);
            finish();
        }

        // The branch is chosen at click time. OTP visible and name GONE verifies; name visible
        // registers; anything else requests an OTP.
        findViewById(AppResources.id.otp_bttn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                if (RegistrationActivity.this.validateInput()){
                    // Example: picker code +91 and input 9876543210 give "+919876543210" before
                    // normalization.
                    String phoneNum = RegistrationActivity.this.countryCodePicker.getSelectedCountryCodeWithPlus() + RegistrationActivity.this.mobileNumberInput.getText().toString();
                    phoneNum = ElloCommon.normalizePhoneNumber(phoneNum);
                    final String normalizedPhone = phoneNum;
                    // The map is read by ChatApi on a background thread. ConcurrentHashMap rejects
                    // null keys and values, so a null phone number would throw at the put.
                    final Map<String, Object> params = new ConcurrentHashMap();
                    params.put("phoneNumber", phoneNum);

                    // Verify step. & evaluates both sides, which gives the same result as && for
                    // booleans. If the name field were INVISIBLE rather than GONE, neither this
                    // branch nor the registration branch would match, and the click would request
                    // a new OTP.
                    if ((RegistrationActivity.this.otpInput.getVisibility() == View.VISIBLE) & (RegistrationActivity.this.displayNameInput.getVisibility() == View.GONE)){
                        // OTP entered: verify it
                        params.put("sms", RegistrationActivity.this.otpInput.getText().toString());
                        // Calls ChatApi.verifyOtp off the main thread behind a progress dialog
                        // that cannot be cancelled; onPostExecute handles the result on the main
                        // thread.
                        new AsyncTask<Void, Void, BaseResponse>() {
                            MaterialDialog progressDialog;



                            @Override
                            protected BaseResponse doInBackground(Void... params) {
                                // The varargs are the null placeholders passed to execute and
                                // carry no data.
                                return verifyOtp(params);
                            }

                            protected BaseResponse verifyOtp(Void... args){
                                // Here params is the enclosing map holding phoneNumber and sms;
                                // the doInBackground varargs of the same name are shadowed only
                                // inside doInBackground.
                                return ChatApi.verifyOtp(params);
                            }

                            @SuppressWarnings("unchecked")
                            protected void handleVerifyResponse(BaseResponse baseResponse){
                                // The dialog is dismissed on every outcome before any Toast or
                                // field change.
                                if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                                    this.progressDialog.dismiss();
                                }

                                String msg;
                                // Two failure layers. If isSuccess is false, the response's own
                                // error message is shown. If the data lacks a true "successful",
                                // the server's errorMessage is shown; optBoolean treats a missing
                                // key as false.
                                if (baseResponse.isSuccess()){
                                    // Assumes the response data is a JSONObject; any other type
                                    // throws ClassCastException.
                                    JSONObject result = (JSONObject)baseResponse.getData();

                                    // Showing the name field moves the next click into the registration branch of
                                    // the button's click handler. The OTP field is disabled so the verified code cannot
                                    // change.
                                    if (result.optBoolean("successful")){
                                        RegistrationActivity.this.displayNameInput.setVisibility(View.VISIBLE);
                                        RegistrationActivity.this.displayNameInput.requestFocus();
                                        RegistrationActivity.this.otpInput.setEnabled(false);

                                        InputMethodManager inputMethodManager = (InputMethodManager)RegistrationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.showSoftInput(RegistrationActivity.this.displayNameInput, InputMethodManager.SHOW_IMPLICIT);

                                        ((Button)RegistrationActivity.this.findViewById(AppResources.id.otp_bttn)).setText(AppResources.string.btn_title_proceed);
                                        return;
                                    }

                                    // optString returns an empty text when errorMessage is
                                    // missing, so the Toast can be blank.
                                    msg = result.optString("errorMessage");
                                    Toast.makeText(RegistrationActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                msg = baseResponse.getErrorMessage();
                                Toast.makeText(RegistrationActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }

                            // AsyncTask calls this instead of onPostExecute after cancellation, so
                            // the dialog is closed here too.
                            protected void onCancelled(){
                                super.onCancelled();
                                if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                                    this.progressDialog.dismiss();
                                }
                            }

                            @Override
                            protected void onPostExecute(BaseResponse baseResponse) {
                                handleVerifyResponse(baseResponse);
                            }

                            // Runs on the main thread before doInBackground. cancelable(false)
                            // keeps the dialog up until a result arrives, which blocks further
                            // clicks.
                            protected void onPreExecute(){
                                super.onPreExecute();

                                this.progressDialog = new MaterialDialog.Builder(RegistrationActivity.this).title(AppResources.string.title_verification)
                                        .content(AppResources.string.content_verification)
                                        .progress(true, 0)
                                        .cancelable(false)
                                        .show();
                            }
                        }.execute(new Void[] { null, null, null });
                    } else if (RegistrationActivity.this.displayNameInput.getVisibility() == View.VISIBLE){
                        // OTP verified: register with the display name
                        String displayName = RegistrationActivity.this.displayNameInput.getText().toString();
                        // An empty name shows a Toast and sends nothing; a name of only spaces
                        // passes this check.
                        if (!displayName.isEmpty()){
                            // The display name travels as the first execute argument; the trailing
                            // nulls are unused.
                            new AsyncTask<String, Void, BaseResponse>() {
                                MaterialDialog progressDialog;



                                @Override
                                protected BaseResponse doInBackground(String... params) {
                                    return registerDevice(params);
                                }

                                protected BaseResponse registerDevice(String... args){
                                    // Fetched on the background thread.
                                    // FirebaseInstanceId.getToken returns null if no token has
                                    // been generated yet, and that null is sent and stored as is.
                                    String token = FirebaseInstanceId.getInstance().getToken();
                                    // Sends the name, the phone number captured at click time, and
                                    // the token.
                                    BaseResponse<JSONObject> response = ChatApi.register(args[0], normalizedPhone, token);

                                    if (response.isSuccess()){
                                        JSONObject data = response.getData();
                                        if (data.optBoolean("successful")){
                                            SharedPreferences sharedPreferences;
                                            try{
                                                // This local sharedPreferences shadows onCreate's
                                                // default-preferences variable inside this method
                                                // only.
                                                sharedPreferences = DateUtils.getFcmPreferences(RegistrationActivity.this.getApplicationContext());
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("REGISTRATION_ID", token);
                                                // getInt throws JSONException if profileId is
                                                // missing or not a number. The catch logs it, apply
                                                // is skipped so neither value is saved, and the
                                                // response is still returned as a success.
                                                editor.putInt("PROFILE_ID", response.getData().getInt("profileId"));
                                                editor.apply();
                                            } catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                            return response;
                                        }
                                        // the error message is shown in onPostExecute on the main thread
                                    }
                                    return response;
                                }

                                @SuppressWarnings("unchecked")
                                protected void handleRegisterResponse(BaseResponse response){
                                    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                                        this.progressDialog.dismiss();
                                    }

                                    if (response.isSuccess()){
                                        JSONObject data = (JSONObject) response.getData();

                                        if (data.optBoolean("successful")){
                                            // sharedPreferences here is onCreate's default
                                            // preferences. Setting PREF_DEVICE_REGISTERED makes
                                            // the next onCreate skip registration; each edit is
                                            // applied on its own and written asynchronously.
                                            sharedPreferences.edit().putBoolean("PREF_DEVICE_REGISTERED", true).apply();
                                            sharedPreferences.edit().putString("PREF_MOBILE_NUMBER", normalizedPhone).apply();
                                            ElloCommon.setMobileNumber(normalizedPhone);

                                            // Inserts the user's own profile row, keyed by the
                                            // normalized number, into DataProvider before the chat
                                            // screen opens. The 2 is only an initial capacity and
                                            // grows to hold the three values.
                                            ContentValues contentValues = new ContentValues(2);
                                            contentValues.put("CHAT_ID", normalizedPhone);
                                            contentValues.put("NAME", "Myself");
                                            contentValues.put("PROFILE_TYPE", "-1");
                                            RegistrationActivity.this.getContentResolver().insert(DataProvider.profileUri, contentValues);

                                            ElloCommon.setDisplayName(RegistrationActivity.this.displayNameInput.getText().toString());

                                            Intent intent = new Intent(RegistrationActivity.this, ChatMainActivity.class);
                                            ElloCommon.startActivityWithFade(RegistrationActivity.this, intent, false);
                                            // Finishing removes registration from the back stack,
                                            // so Back from the chat screen does not return here.
                                            RegistrationActivity.this.finish();
                                            return;
                                        }

                                        String message = data.optString("errorMessage");
                                        Toast.makeText(RegistrationActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    String errorMsg = response.getErrorMessage();
                                    Toast.makeText(RegistrationActivity.this.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                                }

                                // Dismisses the registration dialog when the task is cancelled,
                                // since onPostExecute is then skipped.
                                protected void onCancelled(){
                                    super.onCancelled();
                                    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                                        this.progressDialog.dismiss();
                                    }
                                }

                                @Override
                                protected void onPostExecute(BaseResponse response) {
                                    handleRegisterResponse(response);
                                }

                                protected void onPreExecute(){
                                    super.onPreExecute();
                                    this.progressDialog = new MaterialDialog.Builder(RegistrationActivity.this).title(AppResources.string.title_registration)
                                            .content(AppResources.string.content_registration)
                                            .progress(true, 0)
                                            .cancelable(false)
                                            .show();
                                }
                            }.execute(new String[] { displayName, null, null });
                        } else {
                            Toast.makeText(RegistrationActivity.this.getApplicationContext(), "Please enter display name", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // only the number entered: start listening for the SMS and request an OTP
                        Task<Void> task = SmsRetriever.getClient(RegistrationActivity.this.getApplicationContext()).startSmsRetriever();
                        // The SMS retriever is started before the OTP request so it is already
                        // listening when the SMS arrives. Both listeners only log, and the request
                        // below runs whatever the outcome.
                        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                            public void onSuccess(Void result)
                            {
                                Log.i("response sms", "started request to read sms ");
                            }
                        });

                        task.addOnFailureListener(new OnFailureListener() {
                            public void onFailure(Exception e)
                            {
                                Log.i("response sms", "Failed to initiate request to read sms ");
                            }
                        });

                        // Sends the number to ChatApi.generateOtp on a background thread;
                        // onPostExecute applies the reply to the UI.
                        new AsyncTask<Void, Void, BaseResponse>() {
                            MaterialDialog progressDialog;



                            @Override
                            protected BaseResponse doInBackground(Void... params) {
                                return requestOtp(params);
                            }

                            protected BaseResponse requestOtp(Void... args){
                                // params is the enclosing map, which holds only phoneNumber in
                                // this branch.
                                return ChatApi.generateOtp(params);
                            }

                            @SuppressWarnings("unchecked")
                            protected void handleOtpResponse(BaseResponse response){
                                if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                                    this.progressDialog.dismiss();
                                }

                                String msg;
                                if (response.isSuccess()){
                                    JSONObject data = (JSONObject)response.getData();
                                    // Showing the OTP field moves the next click into the verify
                                    // branch. Disabling the number field keeps the number that is
                                    // recomputed on each click equal to the one the OTP was sent
                                    // to.
                                    if (data.optBoolean("successful")){
                                        RegistrationActivity.this.otpInput.setVisibility(View.VISIBLE);
                                        RegistrationActivity.this.otpInput.requestFocus();
                                        RegistrationActivity.this.mobileNumberInput.setEnabled(false);
                                        InputMethodManager inputMethodManager = (InputMethodManager)RegistrationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.showSoftInput(RegistrationActivity.this.otpInput, InputMethodManager.SHOW_IMPLICIT);
                                        ((Button)RegistrationActivity.this.findViewById(AppResources.id.otp_bttn)).setText(AppResources.string.btn_title_register);
                                        return;
                                      }
                                    // Error from the server payload; a transport-level failure
                                    // falls through to getErrorMessage below.
                                    msg = data.optString("errorMessage");
                                    Toast.makeText(RegistrationActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                    return;
                                  }
                                msg = response.getErrorMessage();
                                Toast.makeText(RegistrationActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }

                            protected void onCancelled(){
                                super.onCancelled();
                                if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                                    this.progressDialog.dismiss();
                                }
                            }

                            @Override
                            protected void onPostExecute(BaseResponse response) {
                                handleOtpResponse(response);
                            }
                        }.execute(new Void[] { null, null, null });
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume. An "otp" broadcast sent while the activity is
        // paused has no receiver and is not queued.
        super.onPause();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and run
        // the @AfterPermissionGranted(4) method again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
        // The "otp" filter matches the Intent action that SmsReceiver broadcasts locally.
        super.onResume();
    }
}
