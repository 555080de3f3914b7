package com.hl.ello.fcm;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.network.ChatApi;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server registration and the stored FCM preferences in step with the current instance
 * ID token.
 */
public class ChatFirebaseInstanceIDService extends FirebaseInstanceIdService {


    /**
     * Registers the token on the server and stores the returned profile id together with the
     * token and the current app version.
     *
     * @param token The new token.
     * @return whether the server took the token.
     */
    private boolean sendRegistrationToServer(String token) {
        BaseResponse<JSONObject> mobileRegisterResp = ChatApi.register(ElloCommon.getDisplayName(), ElloCommon.getMobileNumber(),
                    token);
        // Nothing is written when registration fails, so the previously stored token, profile id
        // and app version stay as they were.
        if (mobileRegisterResp.isSuccess()) {
            try {
                SharedPreferences preferences = DateUtils.getFcmPreferences(getApplicationContext());
                int appVersion = ElloCommon.getVersionCode(getApplicationContext());
                Log.i("ChatInstanceIDService",
                            "Saving registrationId on app version " + appVersion);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("REGISTRATION_ID", token);
                // The response data must hold an int "profileId". If it does not, the
                // JSONException skips apply(), so none of the three values is saved.
                editor.putInt("PROFILE_ID", mobileRegisterResp.getData().getInt("profileId"));
                editor.putInt("APP_VERSION", appVersion);
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mobileRegisterResp.isSuccess();
    }

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("ChatInstanceIDService", "Refreshed token: " + refreshedToken);

        // Only re-register when a different token was stored before
        if (ElloCommon.getGoogleRegistrationId() != null && !ElloCommon.getGoogleRegistrationId().equals(refreshedToken)) {
            // The new token is cached and stored only once the server has it, so a failed
            // registration is tried again at the next refresh.
            if (sendRegistrationToServer(refreshedToken)) {
                ElloCommon.setGoogleRegistrationId(refreshedToken);
                SharedPreferences preferences = DateUtils.getFcmPreferences(getApplicationContext());
                preferences.edit().putString("REGISTRATION_ID", refreshedToken).apply();
            }
        }
    }
}
