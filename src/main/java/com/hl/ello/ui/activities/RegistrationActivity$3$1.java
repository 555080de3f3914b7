package com.hl.ello.ui.activities;

import android.os.AsyncTask;
import android.view.View;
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
 * Verifies the entered OTP off the main thread. The params hold "phoneNumber" and "sms", and the
 * execute arguments are ignored.
 */
class RegistrationActivity$3$1 extends AsyncTask<Void, Void, BaseResponse> {
    MaterialDialog progressDialog;

    final RegistrationActivity$3 reference;
    final Map val$params;

    RegistrationActivity$3$1(RegistrationActivity$3 paramRegistrationActivity$3, Map paramMap)
    {
        this.reference = paramRegistrationActivity$3;
        this.val$params = paramMap;
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        return verifyOtp(params);
    }

    protected BaseResponse verifyOtp(Void... paramVarArgs){
        return ChatApi.verifyOtp(this.val$params);
    }

    @SuppressWarnings("unchecked")
    protected void handleVerifyResponse(BaseResponse baseResponse){
        // Dismissed first so the dialog closes on every outcome, including the error toasts.
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }

        String msg;
        if (baseResponse.isSuccess()){
            JSONObject result = (JSONObject)baseResponse.getData();

            // Showing the name field moves the next click into the registration branch of
            // RegistrationActivity$3. The OTP field is disabled so the verified code cannot
            // change.
            if (result.optBoolean("successful")){
                this.reference.activity.displayNameInput.setVisibility(View.VISIBLE);
                this.reference.activity.displayNameInput.requestFocus();
                this.reference.activity.otpInput.setEnabled(false);

                InputMethodManager localInputMethodManager = (InputMethodManager)this.reference.activity.getSystemService("input_method");
                localInputMethodManager.showSoftInput(this.reference.activity.displayNameInput, 1);

                ((Button)this.reference.activity.findViewById(AppResources.id.otp_bttn)).setText(AppResources.string.btn_title_proceed);
                return;
            }

            // The server answered but refused, and its errorMessage is shown.
            msg = result.optString("errorMessage");
            Toast.makeText(this.reference.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        // The request itself failed, and the response's error message is shown.
        msg = baseResponse.getErrorMessage();
        Toast.makeText(this.reference.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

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

    protected void onPreExecute(){
        super.onPreExecute();

        // progress(true, 0) makes the dialog an indeterminate spinner.
        this.progressDialog = new MaterialDialog.Builder(this.reference.activity).a(AppResources.string.title_verification)
                .b(AppResources.string.content_verification)
                .progress(true, 0)
                .a(false)
                .c();
    }
}
