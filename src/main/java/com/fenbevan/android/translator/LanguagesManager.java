/*
 * Picks the app's default language from its own package name. Two static maps share the same
 * package-name keys: one gives the locale code and the other the display name. Each getter looks
 * up context.getPackageName() in one of the maps. A package that is not listed makes either getter
 * throw, so a new package needs an entry in both maps.
 */
package com.fenbevan.android.translator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LanguagesManager {

    private static final Map<String, String> packageNamesToLocaleShorts = new HashMap<String, String>();
    private static final Map<String, String> packageNamesToLangNames = new HashMap<String, String>();
    static {
        packageNamesToLangNames.put("com.fenbevan.android.translator.enfr.c", "French");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enfr.c", "fr");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enes.a", "Spanish");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enes.a", "es");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enzh.b", "Chinese");
        // For this package the short code is "zh", which differs from the "zh-CN" that the pickers
        // map "Chinese" to.
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enzh.b", "zh");
        packageNamesToLangNames.put("com.fenbevan.android.translator.deen.a", "German");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.deen.a", "de");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enhi.c", "Hindi");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enhi.c", "hi");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enit.a", "Italian");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enit.a", "it");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enja.c", "Japanese");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enja.c", "ja");
        packageNamesToLangNames.put("com.fenbevan.android.translator.enkr.b", "Korean");
        packageNamesToLocaleShorts.put("com.fenbevan.android.translator.enkr.b", "ko");
    }

    /**
     * Throws instead of returning null when the package is not listed. For package
     * "com.fenbevan.android.translator.enkr.b" it returns "ko".
     */
    public static String getDefaultLocaleShort(Context context) {
        String packageName = context.getPackageName();
        String defaultLocaleShort =
            LanguagesManager.packageNamesToLocaleShorts.get(packageName);
        if (defaultLocaleShort == null) {
            throw new RuntimeException("Default language not defined for " + packageName);
        }
        return defaultLocaleShort;
    }

    /**
     * Returns a name in the same form as the pickers' display names, for example "Korean" for the
     * enkr.b package, and throws when the package is not listed.
     */
    public static String getDefaultLangName(Context context) {
        String packageName = context.getPackageName();
        String defaultLangName =
                LanguagesManager.packageNamesToLangNames.get(packageName);
        if (defaultLangName == null) {
            throw new RuntimeException("Default language not defined for " + packageName);
        }
        return defaultLangName;
    }

}
