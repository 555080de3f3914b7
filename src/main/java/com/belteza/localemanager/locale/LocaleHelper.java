/*
 * Applies the user's chosen display language to contexts and to text. The language code is read
 * from the default SharedPreferences key "PREF_LANGUAGE", with a fallback string resource, then
 * turned into a Locale and pushed into a Configuration. Typefaces are loaded from assets on first
 * use and kept in static fields, and the typeface chosen for each language is kept in a map. The
 * span helpers give listed honorific strings the Urdu typeface and give quote-delimited ranges a
 * typeface the caller supplies, and digits are swapped using a string array resource. The typeface
 * and preference helpers use HLApplication's context, so they need that application to have been
 * created.
 */
package com.belteza.localemanager.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.belteza.common.util.HLApplication;
import com.belteza.localemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocaleHelper {

    private static Typeface noorehudaTypeface;
    private static Typeface quranTypeface;
    private static Typeface quranMajeedTypeface;
    private static Typeface urduTypeface;
    private static Typeface besmellahTypeface;
    private static Typeface dinRegularTypeface;
    private static Typeface dinBoldTypeface;
    private static Typeface openSansTypeface;
    private static Typeface openSansBoldTypeface;
    private static Typeface robotoLightTypeface;
    private static Typeface saleemTypeface;
    private static Typeface manzarTypeface;
    /**
     * Filled lazily by getTypefaceFor; cacheTypeface overwrites an entry, and later lookups for
     * that language then return the replacement.
     */
    private static final Map<Language, Typeface> typefaceCache = new ConcurrentHashMap<>();

    public static Context wrapWithPreferredLanguage(Context context) {
        // Reads the stored code through the context being wrapped and returns a new or updated
        // context set to that language.
        return wrapContextWithLanguage(context, readPreferredLanguage(context));
    }

    public static String readPreferredLanguage(Context context) {
        //read language preference code from shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is resolved from this context's own resources, so it follows whatever
        // configuration the context has at that moment.
        return sharedPreferences.getString("PREF_LANGUAGE", context.getString(R.string.languageDefault));
    }

    /**
     * function to wrap context with language, and return wrapped context
     * @param context original context to be wrapped
     * @param languageCode currently active language code
     *
     * @return localized context
     */
    public static Context wrapContextWithLanguage(Context context, String languageCode) {
        String country = "";
        // Transliteration has no locale of its own and is shown as English with country "IN", so
        // "TR" becomes Locale("EN", "IN"); every other code passes through with an empty country.
        // languageCode must not be null, since equals is called on it.
        if(languageCode.equals(Language.LANGUAGE_TRANSLITERATION.getCode())) {
            languageCode = Language.LANGUAGE_ENGLISH.getCode();
            country = "IN";
        }
        return createLocaleContext(context, languageCode, country);
    }




    /**
     * create and return a localized context
     */
    private static Context createLocaleContext(Context context, String language, String country) {
        // The Locale constructor lowercases the language, so "EN" is stored as "en".
        Locale locale = new Locale(language, country);

        Configuration configuration = context.getResources().getConfiguration();

        // Also changes the JVM default locale, so Locale-dependent formatting elsewhere in the
        // process follows the chosen language.
        Locale.setDefault(locale);

        // From API 24 a new context is built from the configuration and returned; on older
        // versions the existing resources are updated in place and the same context object is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(locale);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }

        return context;
    }


    /*
        styling functions for applying the contextual styles to text based on currently preferred language
        the type face management is implemented on basis of current locale
     */
    public static Typeface getManzarTypeface() {
        // Each getter loads its asset once and keeps it in a static field; a failed load stores
        // Typeface.DEFAULT, so that asset is not tried again.
        if (manzarTypeface == null) {
            manzarTypeface = loadTypeface("quranfonts/ManzarIndianNaskh.ttf");
        }
        return manzarTypeface;
    }

    public static Typeface getNoorehudaTypeface() {
        if (noorehudaTypeface == null) {
            noorehudaTypeface = loadTypeface("quranfonts/noorehuda.ttf");
        }
        return noorehudaTypeface;
    }

    public static Typeface getQuranTypeface() {
        if (quranTypeface == null) {
            quranTypeface = loadTypeface("quranfonts/AlQalamQuran.ttf");
        }
        return quranTypeface;
    }

    public static Typeface getSaleemTypeface() {
        if (saleemTypeface == null) {
            saleemTypeface = loadTypeface("quranfonts/PDMSSaleemQuranFont.ttf");
        }
        return saleemTypeface;
    }

    public static Typeface getQuranMajeedTypeface() {
        if (quranMajeedTypeface == null) {
            quranMajeedTypeface = loadTypeface("quranfonts/AlQalamQuranMajeed2.ttf");
        }
        return quranMajeedTypeface;
    }

    public static Typeface getUrduTypeface() {
        if (urduTypeface == null) {
            urduTypeface = loadTypeface("fonts/jameelnoorinastaleeq.ttf");
        }
        return urduTypeface;
    }

    public static Typeface getBesmellahTypeface() {
        if (besmellahTypeface == null) {
            besmellahTypeface = loadTypeface("fonts/Besmellah_2.ttf");
        }
        return besmellahTypeface;
    }

    public static Typeface getDinRegularTypeface() {
        if (dinRegularTypeface == null) {
            dinRegularTypeface = loadTypeface("fonts/DINRegular.ttf");
        }
        return dinRegularTypeface;
    }

    public static Typeface getDinBoldTypeface() {
        if (dinBoldTypeface == null) {
            dinBoldTypeface = loadTypeface("fonts/DINBold.ttf");
        }
        return dinBoldTypeface;
    }

    public static Typeface getOpenSansTypeface() {
        if (openSansTypeface == null) {
            openSansTypeface = loadTypeface("fonts/OpenSans-Regular.ttf");
        }
        return openSansTypeface;
    }

    public static Typeface getOpenSansBoldTypeface() {
        if (openSansBoldTypeface == null) {
            openSansBoldTypeface = loadTypeface("fonts/OpenSans-Bold.ttf");
        }
        return openSansBoldTypeface;
    }

    public static Typeface getRobotoLightTypeface() {
        if (robotoLightTypeface == null) {
            robotoLightTypeface = loadTypeface("fonts/Roboto-Light.ttf");
        }
        return robotoLightTypeface;
    }

    public static Typeface getCurrentTypeface() {
        // fromCode returns null when the stored code matches no Language constant, and that null
        // is passed straight to getTypefaceFor.
        return getTypefaceFor(Language.fromCode(getPreferredLanguage()));
    }

    public static Typeface getTypefaceFor(Language language) {
        // Urdu gets the Urdu asset font, Arabic gets the quranMajeed asset font, and every other
        // language gets Typeface.DEFAULT; the choice is cached, so later calls skip these
        // branches.
        Typeface typeface = typefaceCache.get(language);
        if(typeface == null) {
            if (language == Language.LANGUAGE_URDU) {
                typeface = getUrduTypeface();
            } else if (language == Language.LANGUAGE_ARABIC) {
                typeface = getQuranMajeedTypeface();
            } else {
                typeface = Typeface.DEFAULT;
            }
            cacheTypeface(language, typeface);
        }
        return typeface;
    }

    public static Typeface loadTypeface(String path) {
        try {
            // createFromAsset throws when the asset cannot be read, and any exception falls back
            // to Typeface.DEFAULT rather than reaching the caller.
            return Typeface.createFromAsset(HLApplication.getAppContext().getAssets(), path);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static void applyDefaultTypeface(TextView textView) {
        textView.setTypeface(getCurrentTypeface());
    }


    /**
     * takes case where the text to be displayed contains a string within specific range of marks
     * and style it with font passed as second parameter
     */
    public static SpannableStringBuilder styleQuotedText(String originalString, Typeface typeface) {
        // Two-character backslash-n sequences become real newlines before any offsets are taken;
        // styledText and the matcher both use sanitizedString, so the span offsets line up.
        String sanitizedString = originalString.replace("\\n", "\n");
        SpannableStringBuilder styledText = styleHonorifics(sanitizedString);
        // The non-greedy group stops at the first closing pair after each opening pair, and
        // because the whole match's start and end are used, the styled range includes the marker
        // characters themselves.
        String patternString = "\u2019\u2019" + "(.*?)" + "\u2018\u2018";

        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(sanitizedString);

        while (matcher.find()) {
            // These spans are laid over the honorific spans already set, so a quoted range that
            // contains an honorific carries both typeface spans.
            styledText.setSpan(new CustomTypefaceSpan(typeface), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }

    /**
     * fetch honorific style strings and set them to be styles
     */
     public static SpannableStringBuilder styleHonorifics(String originalString) {
        SpannableStringBuilder styledText = new SpannableStringBuilder(originalString);
        List<String> honorifics = new ArrayList<>();
        // Fixed list of multi-character phrases followed by single characters, each matched
        // literally with no normalisation.
        honorifics.add("\u0635\u0644\u06cc \u0627\u0644\u0644\u06c1 \u0639\u0644\u06cc\u06c1 \u0648\u0633\u0644\u0645");
        honorifics.add("\u0631\u0636\u06cc \u0627\u0644\u0644\u06c1 \u0639\u0646\u06c1\u0645\u0627");
        honorifics.add("\u0631\u0636\u06cc \u0627\u0644\u0644\u06c1 \u0639\u0646\u06c1\u0645");
        honorifics.add("\u0631\u0636\u06cc \u0627\u0644\u0644\u06c1 \u0639\u0646\u06c1\u0627");
        honorifics.add("\u0631\u0636\u06cc \u0627\u0644\u0644\u06c1 \u0639\u0646\u06c1");
        honorifics.add("\u0631\u062d\u0645\u062a \u0627\u0644\u0644\u06c1 \u0639\u0644\u06cc\u06c1");
        honorifics.add("\u0639\u0644\u06cc\u06c1 \u0627\u0644\u0633\u0644\u0627\u0645");
        honorifics.add("\u0639\u0644\u06cc\u06c1\u0645 \u0627\u0644\u0633\u0644\u0627\u0645");
        honorifics.add("\ufdfa");
        honorifics.add("\ufddf");
        honorifics.add("\ufde0");
        honorifics.add("\ufde1");
        honorifics.add("\ufde2");
        honorifics.add("\ufddd");
        honorifics.add("\ufdde");
        honorifics.add("\ufddb");
        honorifics.add("\ufddc");
        honorifics.add("\ufdeb");
        honorifics.add("\ufdec");
        honorifics.add("\ufde3");
        honorifics.add("\ufde4");
        honorifics.add("\ufde7");
        honorifics.add("\ufde8");

        for (String honorific : honorifics) {
            // Offsets come from originalString, which is the text styledText was built from, so
            // they are valid span positions. The entry added at 702 is a prefix of those added at
            // 699 to 701, so text that matches one of those longer entries is matched again and
            // gets a second span over part of its range.
            int index = originalString.indexOf(honorific);
            while (index >= 0) {
                int end = index + honorific.length();
                styledText.setSpan(new CustomTypefaceSpan(LocaleHelper.getUrduTypeface()), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // search resumes at the end of the styled match
                index = originalString.indexOf(honorific, end);
            }
        }
        return styledText;
    }

    /**
     * implementation for locale specific number formatting
     */
    public static String localizeDigits(Context context, String number) {
        StringBuilder correctNumericStringBuilder = new StringBuilder();
        // The array is indexed by the digit's value, so it needs entries at indices 0 to 9 in
        // digit order.
        String[] numbers = context.getResources().getStringArray(R.array.numbers);
        for (int i = 0; i < number.length(); ++i) {
            String currentChar = number.substring(i, i + 1);
            // Each character is checked on its own; digits are replaced and everything else is
            // copied, so localizeNumber(-42) gives "-" followed by numbers[4] and numbers[2].
            if (TextUtils.isDigitsOnly(currentChar)) {
                currentChar = numbers[Integer.valueOf(currentChar)];
            }
            correctNumericStringBuilder.append(currentChar);
        }
        return correctNumericStringBuilder.toString();
    }

    public static String localizeNumber(Context context, int number) {
        return localizeDigits(context, String.valueOf(number));
    }


    /**
     * fetches preferred language from shared preferences*/
    public static String getPreferredLanguage() {
        //read language preference code from shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HLApplication.getAppContext());
        // Same key and fallback as readPreferredLanguage, but read through the application
        // context, so the fallback string comes from the application's resources.
        return sharedPreferences.getString("PREF_LANGUAGE", HLApplication.getAppContext().getString(R.string.languageDefault));
    }

    /**
     * replaces the cached typeface for the given language*/
    public static void cacheTypeface(Language language, Typeface typeface)  {
        typefaceCache.put(language, typeface);
    }
}
