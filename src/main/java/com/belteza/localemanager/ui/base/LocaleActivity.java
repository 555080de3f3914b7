/*
 * Makes every screen built on this activity use the preferred language chosen through
 * LocaleHelper, and lays out its window right-to-left or left-to-right to match. The base context
 * is wrapped when it is attached, before onCreate runs. The same wrapping is applied again on each
 * configuration change and on each resume. On resume, the default locale's language then decides
 * the layout direction. The current orientation is re-read whenever the configuration may have
 * changed.
 */
package com.belteza.localemanager.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.belteza.common.ui.base.BaseActivity;
import com.belteza.localemanager.locale.Language;
import com.belteza.localemanager.locale.LocaleHelper;

import java.util.Locale;

public class LocaleActivity extends BaseActivity {

    /**
     * Orientation value from the current resources configuration, refreshed in onCreate and after
     * every configuration change.
     */
    int orientation;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here makes resources loaded later in this activity's life resolve against the
        // preferred language.
        super.attachBaseContext(LocaleHelper.wrapWithPreferredLanguage(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The wrapped context returned here is discarded; the call is made before super so it
        // precedes the framework's configuration handling.
        LocaleHelper.wrapWithPreferredLanguage(LocaleActivity.this);
        super.onConfigurationChanged(newConfig);
        // Read after super so the value reflects the new configuration.
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    protected void onResume() {
        // Runs before the direction check below, because that check reads Locale.getDefault().
        LocaleHelper.wrapWithPreferredLanguage(LocaleActivity.this);

        /* Set the layout direction programmatically: right-to-left for Arabic and Urdu, left-to-right otherwise. */
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Language.LANGUAGE_ARABIC.getCode())
                || Locale.getDefault().getLanguage().
                equalsIgnoreCase(Language.LANGUAGE_URDU.getCode())

                )
        {
            LocaleActivity.this.getWindow().getDecorView().setLayoutDirection
                    (View.LAYOUT_DIRECTION_RTL);
        }
        else
        {
            // Any language other than the two above, in any letter case, gets left-to-right.
            LocaleActivity.this.getWindow().getDecorView().setLayoutDirection
                    (View.LAYOUT_DIRECTION_LTR);
        }

        // super.onResume runs only after the direction has been applied.
        super.onResume();
    }

}
