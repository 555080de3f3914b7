package com.hl.ello.ui.activities;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.hl.ello.util.ElloCommon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler for the single button, whose action depends on which input fields are visible.
 */
class RegistrationActivity$3 implements View.OnClickListener {
    final RegistrationActivity activity;
    final SharedPreferences preferences;

    RegistrationActivity$3(RegistrationActivity paramRegistrationActivity, SharedPreferences paramSharedPreferences){
        this.activity = paramRegistrationActivity;
        this.preferences = paramSharedPreferences;
    }

    public void onClick(View paramView){
        if (this.activity.validateInput()){
            // The country code with its plus sign is followed by the typed digits. For example,
            // "+1" and "5551234" give "+15551234" before normalization.
            String phoneNum = this.activity.countryCodePicker.getSelectedCountryCodeWithPlus() + this.activity.mobileNumberInput.getText().toString();
            phoneNum = ElloCommon.normalizePhoneNumber(phoneNum);
            Map<String, String> params = new ConcurrentHashMap();
            params.put("phoneNumber", phoneNum);

            // The non-short-circuit & evaluates both checks and gives the same result as &&.
            // Verification applies only while the name field is still GONE.
            if ((this.activity.otpInput.getVisibility() == View.VISIBLE) & (this.activity.displayNameInput.getVisibility() == View.GONE)){
                // OTP entered: verify it
                params.put("sms", this.activity.otpInput.getText().toString());
                new RegistrationActivity$3$1(this, params).execute(new Void[] { null, null, null });
            } else if (this.activity.displayNameInput.getVisibility() == View.VISIBLE){
                // OTP verified: register with the display name
                String displayName = this.activity.displayNameInput.getText().toString();
                if (!displayName.isEmpty()){
                    // Only the first argument, the display name, is used.
                    new RegistrationActivity$3$2(this, phoneNum).execute(new String[] { displayName, null, null });
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), "Please enter display name", Toast.LENGTH_LONG).show();
                }
            } else {
                // only the number entered: start listening for the SMS and request an OTP
                Task<Void> task = SmsRetriever.getClient(this.activity.getApplicationContext()).startSmsRetriever();
                task.addOnSuccessListener(new RegistrationActivity$3$3(this));

                task.addOnFailureListener(new RegistrationActivity$3$4(this));

                new RegistrationActivity$3$5(this, params).execute(new Void[] { null, null, null });
            }
        }
    }
}
