package com.quadevia.tabridge.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class TaLang {

    /**
     * Takes a language code such as "en", "pt-BR" or "pt_BR".
     */
    public static Locale getLanguage(String language) {
        // Underscores become hyphens so "pt_BR" parses as the tag "pt-BR"; null throws.
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    public static boolean isRTL(String language) {
        return TextUtils.getLayoutDirectionFromLocale(getLanguage(language)) == View.LAYOUT_DIRECTION_RTL;
    }
}
