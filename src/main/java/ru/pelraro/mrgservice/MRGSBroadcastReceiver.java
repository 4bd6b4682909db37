/*
 * Handles install-referrer broadcasts in two phases. First it hands the intent to each tracker
 * integration held by MRGService and to every receiver class listed in the app's manifest
 * meta-data. Then, for INSTALL_REFERRER intents only, it splits the referrer query string into
 * key/value pairs, replaces the stored pairs in a SharedPreferences file and asks MRGService to
 * check the referrer. The static methods read, replace or mark those stored pairs.
 */
package ru.pelraro.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MRGSBroadcastReceiver extends BroadcastReceiver {

    private static final String PREFS_FILE_NAME = "ReferralParamsFile";
    static final String PREF_DEL_FIELD = "_mrgs_removed";
    /**
     * Static, so the flag is shared by every receiver instance, including the ones onVendorReceive
     * creates.
     */
    static boolean inwork = false; // защита от повторного входа в onReceive

    /**
     * Вызывает onReceive с синтезированным intent INSTALL_REFERRER,
     * где utm_source равен переданному значению.
     */
    static void onVendorReceive(Context context, String referrer) {
        // Because it goes through onReceive, the synthetic intent also reaches the trackers and
        // forwarded receivers. It is dropped entirely while inwork is set.
        Intent fakeIntent = new Intent();
        fakeIntent.setAction("com.android.vending.INSTALL_REFERRER");
        fakeIntent.putExtra("referrer", "utm_source=" + referrer);
        MRGSBroadcastReceiver recv = new MRGSBroadcastReceiver();
        recv.onReceive(context, fakeIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A call that arrives while inwork is set is dropped, not queued.
        if (!inwork) {
            inwork = true;
            MRGSLog.v("MRGSBroadcastReceiver has started processing refer");
            MRGService.setAppContext(context);
            // The fan-out runs for every action, not only INSTALL_REFERRER. Without a service
            // instance it is skipped, but the parsing below still runs.
            if (MRGService.instance() != null) {
                MRGService.instance().getAppFly().onReceive(context, intent);
                MRGService.instance().getGA().onReceive(context, intent);
                MRGService.instance().getMAT().onReceive(context, intent);
                MRGService.instance().getMyTracker().onReceive(context, intent);
                MRGService.instance().getGoogleConversion().onReceive(context, intent);

                forwardIntent(context, intent);
            }
            // Cleared here, so the guard covers only the fan-out; the finally below clears it
            // again after parsing.
            inwork = false;
            try {
                try {
                    final Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // обращение к extras заставляет распаковать Bundle, битые данные падают здесь
                        extras.containsKey(null);
                    }
                } catch (Exception e) {
                    MRGSLog.error(e);
                    // Returning from inside the outer try still runs the finally, but it skips the
                    // closing log line.
                    return;
                }

                Map<String, String> params = new HashMap<String, String>();

                if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()))
                    return;
                final String referrer = intent.getStringExtra("referrer");
                if (referrer == null || referrer.length() == 0) {
                    return;
                }
                MRGSLog.v("MRGSBroadcastReceiver referrer is " + referrer);

                // Each piece is split on its first '=' only. Pieces without '=' are dropped, and a
                // repeated key keeps its last value. For example, "utm_source=ad&x&k=a=b&k=c"
                // yields {utm_source=ad, k=c}.
                String[] pieces = referrer.split("&");
                for (String part : pieces) {
                    String[] part_pieces = part.split("=", 2);
                    if (part_pieces.length >= 2) {
                        params.put(part_pieces[0], part_pieces[1]);
                    }
                }
                MRGSBroadcastReceiver.storeReferralParams(params);
                MRGService.instance().checkRefferer();
            } catch (Throwable e) {
                MRGSLog.error(e);
            } finally {
                inwork = false;
            }
            MRGSLog.v("MRGSBroadcastReceiver has finished processing refer");
        }
    }

    /**
     * Replaces rather than merges. MRGSIsRefferChecked is reset to false first, then clear() drops
     * every previous pair, including the removal marker, before the new pairs are written. Null
     * values are skipped, commit writes synchronously, and any failure is only logged.
     */
    public static void storeReferralParams(Map<String, String> params) {
        try {
            MRGS.setUserDefaults("MRGSIsRefferChecked", false);

            SharedPreferences pref = MRGService.getSharedPreferences(PREFS_FILE_NAME);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();

            Set<String> keys = params.keySet();
            String param = null;
            for (String key : keys) {
                param = params.get(key);
                if (param != null)
                    editor.putString(key, param);
            }
            editor.commit();
        } catch (Throwable ignore) {
            MRGSLog.error(ignore);

        }
    }

    /**
     * Leaves the stored pairs in place and only adds PREF_DEL_FIELD with the value "true"; the
     * next storeReferralParams clears it.
     */
    public static void removeReferralParams() {
        try {
            SharedPreferences pref = MRGService.getSharedPreferences(PREFS_FILE_NAME);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString(PREF_DEL_FIELD, "true");
            editor.commit();
        } catch (Throwable ignore) {
            MRGSLog.error(ignore);

        }
    }

    /**
     * Never returns null. On a failure the map holds whatever was read before it, possibly
     * nothing. Every stored string is returned, the PREF_DEL_FIELD marker included.
     */
    public static Map<String, String> retrieveReferralParams() {
        Map<String, String> items = new HashMap<String, String>();
        try {
            SharedPreferences pref = MRGService.getSharedPreferences(PREFS_FILE_NAME);

            Map<String, ?> keyset = pref.getAll();
            if (keyset != null) {
                Set<String> keys = keyset.keySet();
                String param = null;
                if (keys != null) {
                    for (String key : keys) {
                        param = pref.getString(key, null);
                        if (param != null)
                            items.put(key, param);
                    }
                }

            }
        } catch (Throwable ignore) {
            MRGSLog.error(ignore);
        }
        return items;
    }

    /**
     * Each meta-data key that starts with the forward prefix names one receiver class. Every such
     * receiver gets the same intent, synchronously and in the Bundle's key order, which is not
     * defined.
     */
    private static void forwardIntent(Context context, Intent intent) {

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    Set<String> keys = ai.metaData.keySet();
                    for (String key : keys) {
                        final String forwardKeyPrefix = "ru.pelraro.mrgservice.install_refer_forward.";
                        if (key.startsWith(forwardKeyPrefix)) {
                            final String value = ai.metaData.getString(key);

                            forwardIntentToReceiver(value, context, intent);

                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            MRGSLog.error("Fail to load meta-data. Name not found.", e);
        }

    }

    /**
     * The class is loaded by name and built through its accessible no-argument constructor. A
     * class that is not a BroadcastReceiver is ignored. Any load, construction or onReceive
     * failure is logged and swallowed, so the other receivers still run.
     */
    private static void forwardIntentToReceiver(String receiverClass, Context context, Intent intent) {
        if (receiverClass == null || receiverClass.length() == 0) {
            return;
        }
        try {
            Class<?> clazz = Class.forName(receiverClass);
            Object obj = clazz.newInstance();
            if (obj instanceof BroadcastReceiver) {
                BroadcastReceiver receiver = (BroadcastReceiver) obj;
                receiver.onReceive(context, intent);
            }
        } catch (Exception e) {
            MRGSLog.error(String.format("Cannot forward INSTALL_REFERRER to receiver '%s'.", receiverClass), e);
        }
    }
}
