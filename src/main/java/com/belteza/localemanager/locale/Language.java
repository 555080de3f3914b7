package com.belteza.localemanager.locale;

/**
 * enum defining languages supported for localized view rendering
 * code is the 2 char identifier used to persist the selected language
 */
public enum Language {

    /**
     * Codes are uppercase and matched case-sensitively by fromCode, so "en" finds nothing.
     */
    LANGUAGE_ENGLISH("EN"),
    LANGUAGE_URDU("UR"),
    LANGUAGE_TRANSLITERATION("TR"),
    LANGUAGE_ARABIC("AR"),
    LANGUAGE_HINDI("HI"),
    LANGUAGE_GUJARATI("GU"),
    LANGUAGE_TAMIL("TA"),
    LANGUAGE_TELGU("TE"),
    LANGUAGE_BENGALI("BN");

    private String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * Returns null for an unknown or null code.
     */
    public static Language fromCode(String code) {
        for(Language language: Language.values()) {
            if(language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    public String getCode() {
        return this.code;
    }
}
