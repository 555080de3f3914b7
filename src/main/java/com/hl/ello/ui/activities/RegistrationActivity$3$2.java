package com.hl.ello.ui.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.AppResources;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device using the display name, passed as the first execute argument, and the
 * normalized phone number. On success it opens the chat screen.
 */
class RegistrationActivity$3$2 extends AsyncTask<String, Void, BaseResponse> {
    MaterialDialog progressDialog;

    final RegistrationActivity$3 reference;
    final String val$phoneNumber;

    RegistrationActivity$3$2(RegistrationActivity$3 paramRegistrationActivity$3, String paramString)
    {
        this.reference = paramRegistrationActivity$3;
        this.val$phoneNumber = paramString;
    }

    @Override
    protected BaseResponse doInBackground(String... params) {
        return registerDevice(params);
    }

    protected BaseResponse registerDevice(String... paramVarArgs){
        // The same token is sent to the server and then stored on success.
        String token = FirebaseInstanceId.getInstance().d();
        BaseResponse<JSONObject> response = ChatApi.register(paramVarArgs[0], this.val$phoneNumber, token);

        if (response.isSuccess()){
            JSONObject data = response.getData();
            // The token and profile id are saved only for a successful registration, into the FCM
            // preferences rather than the default ones.
            if (data.optBoolean("successful")){
                SharedPreferences sharedPreferences;
                try{
                    sharedPreferences = DateUtils.getFcmPreferences(this.reference.activity.getApplicationContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("REGISTRATION_ID", token);
                    editor.putInt("PROFILE_ID", response.getData().getJSONObject("result").getInt("profileId"));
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
                // onCreate reads this flag to skip the registration screen on later launches.
                this.reference.preferences.edit().putBoolean("PREF_DEVICE_REGISTERED", true).apply();
                this.reference.preferences.edit().putString("PREF_MOBILE_NUMBER", this.val$phoneNumber).apply();
                ElloCommon.setMobileNumber(this.val$phoneNumber);

                // Creates the user's own profile row keyed by the phone number, with PROFILE_TYPE
                // "-1".
                ContentValues contentValues = new ContentValues(2);
                contentValues.put("CHAT_ID", this.val$phoneNumber);
                contentValues.put("NAME", "Myself");
                contentValues.put("PROFILE_TYPE", "-1");
                this.reference.activity.getContentResolver().insert(DataProvider.profileUri, contentValues);

                // The name is read from the field when the response arrives.
                ElloCommon.setDisplayName(this.reference.activity.displayNameInput.getText().toString());

                Intent intent = new Intent(this.reference.activity, ChatMainActivity.class);
                ElloCommon.startActivityWithFade(this.reference.activity, intent, false);
                this.reference.activity.finish();
                return;
            }

            String message = data.optString("errorMessage");
            Toast.makeText(this.reference.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }

        String errorMsg = response.getErrorMessage();
        Toast.makeText(this.reference.activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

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
        this.progressDialog = new MaterialDialog.Builder(this.reference.activity).a(AppResources.string.title_registration)
                .b(AppResources.string.content_registration)
                .progress(true, 0)
                .a(false)
                .c();
    }
}
