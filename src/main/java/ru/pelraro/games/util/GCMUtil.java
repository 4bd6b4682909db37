/*
 * Reads one value from a shared preferences file instead of keeping its own copy, so each call
 * returns whatever the GCM client last stored there.
 */
package ru.pelraro.games.util;

import android.content.Context;

/**
 * Reads the push registration id that the C2DM/GCM client keeps in its own preferences file.
 */
public class GCMUtil {

    private static final String PREFERENCES = "com.google.android.c2dm";
    private static final String REGISTRATION_ID = "dm_registration";

    /**
     * Returns "" when this device has no registration id.
     */
    public static String getCurrentRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }
}
