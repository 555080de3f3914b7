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

/**
 * Registration screen in three steps chosen by which fields are visible: enter the number and
 * request an OTP, enter the OTP, then enter a display name. A device already marked
 * PREF_DEVICE_REGISTERED goes straight to ChatMainActivity.
 */
public class RegistrationActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    EditText mobileNumberInput;

    EditText otpInput;

    CountryCodePicker countryCodePicker;

    EditText displayNameInput;

    /**
     * Fills the OTP field from the "otp" local broadcast. It is registered only between onResume
     * and onPause.
     */
    BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("otp")){
                final String message = intent.getStringExtra("message");
                // Takes the six characters at offsets 17 to 22 of the message. A message shorter
                // than 23 characters throws here.
                String otp = message.substring(17, 23);
                otpInput.setText(otp);
            }
        }
    };

    /**
     * Request code 4 matches the requestPermissions call below, so EasyPermissions calls this
     * method again once READ_CONTACTS is granted.
     */
    @AfterPermissionGranted(4)
    private void CreateSyncAccount() {
        String permission[] = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(this, permission)) {
            Account new_account = new Account(ElloCommon.getSyncAccountName(),
                    ElloCommon.getAccountType());
            AccountManager am = (AccountManager) AccountManager.get(this);

            // Returns false when the account already exists, so repeat calls only skip the log
            // line.
            if (am.addAccountExplicitly(new_account, null, null)) {
                Log.d("ElloCommon", "Ello account created");
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Written with commit, so the first contact sync is requested once per install and the
            // flag is stored before the method returns.
            if (!sharedPreferences.getBoolean("INITIAL_SYNC_COMPLETED", false)) {
                ElloCommon.requestContactSync();
                sharedPreferences.edit().putBoolean("INITIAL_SYNC_COMPLETED", true).commit();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(AppResources.string.permission_rationale), 4, permission);
        }
    }

    final boolean validateInput() {
        if (TextUtils.isEmpty(mobileNumberInput.getText().toString())) {
            Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_LONG).show();
            return false;
        }

        // The OTP is required only after its field has been shown.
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
        // A permanent denial opens the settings dialog. Any other denial closes the screen after
        // 3000 ms.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).b(getString(AppResources.string.rationale_ask_again)).a(getString(AppResources.string.title_settings_dialog)).
                    c(getString(AppResources.string.setting)).d(getString(AppResources.string.cancel)).a(10).build().a();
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
        // Request code 10 is the one passed to the settings dialog. The screen restarts itself so
        // onCreate checks the permission again.
        if (requestCode == 10) {
            ElloCommon.startActivityWithFade(this, new Intent(this, RegistrationActivity.class), false);
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(AppResources.layout.ello_activity_registration);

        mobileNumberInput = (EditText) findViewById(AppResources.id.mobileNo);
        mobileNumberInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mobileNumberInput, InputMethodManager.SHOW_IMPLICIT);

        otpInput = (EditText) findViewById(AppResources.id.sms);
        countryCodePicker = (CountryCodePicker) findViewById(AppResources.id.ccp);
        displayNameInput = (EditText) findViewById(AppResources.id.display_name);

        // Only device contact mode needs the sync account and READ_CONTACTS.
        if(ElloCommon.getContactMode().equals("CONTACT_MODE_DEVICE")){
            CreateSyncAccount();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // finish does not end onCreate, so the click listener below is still attached.
        if(sharedPreferences.getBoolean("PREF_DEVICE_REGISTERED", false)){
            ElloCommon.startActivityWithFade(this, new Intent(this, ChatMainActivity.class), false);
            finish();
        }

        findViewById(AppResources.id.otp_bttn).setOnClickListener(new RegistrationActivity$3(this, sharedPreferences));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Paired with the unregister in onPause, so the OTP receiver is live only while the screen is
     * in the foreground.
     */
    @Override
    public void onResume() {
        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
        super.onResume();
    }
}
