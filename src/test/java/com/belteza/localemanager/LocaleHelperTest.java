/*
 * Checks LocaleHelper under Robolectric end to end. The language code stored under PREF_LANGUAGE
 * in the default shared preferences decides the wrapped context's locale, the JVM default locale,
 * digit shaping, the current typeface and the layout direction of a screen.
 */
package com.belteza.localemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.belteza.common.util.HLApplication;
import com.belteza.localemanager.locale.LocaleHelper;
import com.belteza.localemanager.ui.base.LocaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    private Context withLanguage(String code) {
        Context app = HLApplication.getAppContext();
        // commit rather than apply, so the value is written before wrapWithPreferredLanguage runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_LANGUAGE", code).commit();
        return LocaleHelper.wrapWithPreferredLanguage(app);
    }

    @Test
    public void storedLanguageGivesLocaleDigitsAndTypeface() {
        // The stored code is upper case, while the resulting locale language is lower-case "ur".
        Context urdu = withLanguage("UR");
        assertEquals("ur", urdu.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ur", Locale.getDefault().getLanguage());
        assertEquals("۱۲:۰۵", LocaleHelper.localizeDigits(urdu, "12:05"));
        // The minus sign stays in front of the localized digit.
        assertEquals("-۷", LocaleHelper.localizeNumber(urdu, -7));
        assertSame(LocaleHelper.getUrduTypeface(), LocaleHelper.getCurrentTypeface());
        assertNotSame(Typeface.DEFAULT, LocaleHelper.getCurrentTypeface());
        // a screen's views lay out right to left
        LocaleActivity activity = Robolectric.buildActivity(LocaleActivity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.LAYOUT_DIRECTION_RTL, view.getLayoutDirection());
    }

    @Test
    public void defaultAndTransliterationLanguages() {
        // This test stores no language, and Robolectric resets preferences between tests, so the
        // fallback is English with unchanged digits and the default typeface.
        Context english = LocaleHelper.wrapWithPreferredLanguage(HLApplication.getAppContext());
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("12", LocaleHelper.localizeDigits(english, "12"));
        assertSame(Typeface.DEFAULT, LocaleHelper.getCurrentTypeface());

        // The code TR gives English with India as the country, not a Turkish locale.
        withLanguage("TR");
        assertEquals(new Locale("en", "IN"), Locale.getDefault());
    }
}
