package com.hl.ello.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.hl.ello.R;
import com.hl.ello.ui.activities.ChatMainActivity;
import com.hl.ello.util.ElloCommon;

/**
 * Notification settings: new-message notifications on or off, and their ringtone. Back returns to
 * the main screen, which closed itself to open this one.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ello_settings);
    }

    @Override
    public void onBackPressed() {
        ElloCommon.startActivityWithFade(this, new Intent(this, ChatMainActivity.class), true);
    }
}
