package com.belteza.common.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the project's screens: an AppCompatActivity whose back press first closes a drawer.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Closes an open drawer; true when one was closed. Screens with a drawer override it.
     */
    public boolean toggleDrawer() {
        return false;
    }

    public void handleBackPressed() {
        if (!toggleDrawer()) {
            super.onBackPressed();
        }
    }
}
