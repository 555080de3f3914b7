package com.hl.ello.ui.activities;

import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.AppResources;
import com.hl.ello.network.ChatApi;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to send an OTP to "phoneNumber". This task never creates its dialog, so
 * progressDialog stays null and the dismiss checks skip it.
 */
class RegistrationActivity$3$5 extends AsyncTask<Void, Void, BaseResponse> {
    MaterialDialog progressDialog;

    final RegistrationActivity$3 reference;
    final Map val$params;

    RegistrationActivity$3$5(RegistrationActivity$3 paramRegistrationActivity$3, Map paramMap)
    {
        this.reference = paramRegistrationActivity$3;
        this.val$params = paramMap;
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        return requestOtp(params);
    }

    protected BaseResponse requestOtp(Void... paramVarArgs){
        return ChatApi.generateOtp(this.val$params);
    }

    @SuppressWarnings("unchecked")
    protected void handleOtpResponse(BaseResponse response){
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }

        String msg;
        if (response.isSuccess()){
            JSONObject data = (JSONObject)response.getData();
            // Showing the OTP field moves the next click into the verify branch. The number field
            // is locked so the code is verified against the number it was sent to.
            if (data.optBoolean("successful")){
                // 0 is View.VISIBLE.
                this.reference.activity.otpInput.setVisibility(0);
                this.reference.activity.otpInput.requestFocus();
                this.reference.activity.mobileNumberInput.setEnabled(false);
                InputMethodManager localInputMethodManager = (InputMethodManager)this.reference.activity.getSystemService("input_method");
                localInputMethodManager.showSoftInput(this.reference.activity.otpInput, 1);
                ((Button)this.reference.activity.findViewById(AppResources.id.otp_bttn)).setText(AppResources.string.btn_title_register);
                return;
              }
            // On a refusal the screen stays on the number step and the server's errorMessage is
            // shown.
            msg = data.optString("errorMessage");
            Toast.makeText(this.reference.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            return;
          }
        msg = response.getErrorMessage();
        Toast.makeText(this.reference.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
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
}
