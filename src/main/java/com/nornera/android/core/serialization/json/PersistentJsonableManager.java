/*
 * Owns one shared-preferences entry keyed "com.nornera.persistentModel". init clears that entry
 * and then, if clearing reported success, commits the given SDK version under "sdk_version". Being
 * synchronized on the class, two init calls cannot interleave their clear and write.
 */
package com.nornera.android.core.serialization.json;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Manages the shared preferences entry used to keep persistent {@link Jsonable} data.
 */
public final class PersistentJsonableManager {

    /**
     * Resolves to "com.nornera.persistentModel".
     */
    private static final String storageKey = buildStorageKey("persistentModel");

    static String buildStorageKey(String storageKey) {
        return prefixWithPackage(storageKey);
    }

    @SuppressLint("CommitPrefEdits") public static synchronized void init(
            Context context, int sdkVersion) {
        // If clear returns false the write is skipped, so no SDK version is stored by this call.
        if (clearEntry(context)) {
            getPersistentEntry(context)
                    .put("sdk_version", sdkVersion)
                    .commit();
        }
    }

    private static boolean clearEntry(Context context) {
        return getPersistentEntry(context).clear();
    }

    private static String prefixWithPackage(String key) {
        return "com.nornera." + key;
    }

    private static SharedPreferencesManager.Entry getPersistentEntry(Context context) {
        return SharedPreferencesManager.getInstance(context).getEntry(storageKey);
    }
}
