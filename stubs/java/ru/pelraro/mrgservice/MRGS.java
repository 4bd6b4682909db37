// Stand-in for the maker's SDK helper class MRGS: user defaults in SharedPreferences, time, md5,
// ids and HTTP formatting. encode/decode hide the SDK's data in the original; here they return
// their input unchanged (no cipher, no decoder).
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class MRGS {
    private static final String USER_DEFAULTS = "MRGSUserDefaults";
    private static final Random RANDOM = new Random();

    static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static SharedPreferences userDefaults() {
        return MRGService.getAppContext().getSharedPreferences(USER_DEFAULTS, Context.MODE_PRIVATE);
    }

    static boolean getUserDefaults(String key, boolean defaultValue) {
        return userDefaults().getBoolean(key, defaultValue);
    }

    static String getUserDefaults(String key, String defaultValue) {
        return userDefaults().getString(key, defaultValue);
    }

    static void setUserDefaults(String key, boolean value) {
        userDefaults().edit().putBoolean(key, value).commit();
    }

    static void setUserDefaults(String key, String value) {
        userDefaults().edit().putString(key, value).commit();
    }

    /**
     * Seconds since the epoch.
     */
    static long timeUnix() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A number from min to max, both included.
     */
    static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String md5File(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            return hex(digest.digest());
        } catch (Exception e) {
            MRGSLog.error("md5File " + path, e);
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02x", b & 0xff));
        }
        return result.toString();
    }

    /**
     * URL-encoded "key=value" pairs joined by '&'. A nested map's keys are written under the
     * outer key, e.g. {"a": {"b": 1}} gives "a[b]=1".
     */
    static String formatForHTTP(MRGSMap map, String prefix) {
        StringBuilder result = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            String key = prefix == null ? String.valueOf(entry.getKey()) : prefix + "[" + entry.getKey() + "]";
            String part;
            if (entry.getValue() instanceof MRGSMap) {
                part = formatForHTTP((MRGSMap) entry.getValue(), key);
            } else {
                part = encodeUrl(key) + "=" + encodeUrl(String.valueOf(entry.getValue()));
            }
            if (part.length() > 0) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(part);
            }
        }
        return result.toString();
    }

    private static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No cipher in the stand-in: the data is returned unchanged.
     */
    static byte[] encode(byte[] data, byte[] key) {
        return data;
    }

    /**
     * No cipher in the stand-in: the data is returned unchanged.
     */
    static byte[] decode(byte[] data, byte[] key) {
        return data;
    }
}
