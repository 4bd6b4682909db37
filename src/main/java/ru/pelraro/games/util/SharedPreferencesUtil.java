/*
 * Reads and writes login, token and display settings in one private SharedPreferences file. Each
 * setter opens an editor, writes its keys and calls commit, which saves synchronously; each getter
 * returns a fixed default when its key is absent.
 */
package ru.pelraro.games.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.AuthDto;

public class SharedPreferencesUtil {
	private static final String TAG = SharedPreferencesUtil.class.getSimpleName();
	
    /**
     * Renaming this file name or any key below makes values stored under the old name unreadable,
     * and the getters then fall back to their defaults.
     */
    private static final String STORAGE = "storage_games_mail_ru";
    
    private static final String AUTH_TIME = "AUTH_TIME";
    private static final String USER_MAIL = "USER_MAIL";
    private static final String AUTH = "AUTH";
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String EXPIRES_IN = "EXPIRES_IN";
    private static final String LAST_TIME_PAUSED = "LAST_TIME_PAUSED";
    private static final String CONTENT_CACHE_ENABLED = "CONTENT_CACHE_ENABLED";
    private static final String FONT_SIZE = "FONT_SIZE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferencesUtil.STORAGE, Context.MODE_PRIVATE);
    }
    
    public static void setAuthTime(Context context, long val){
        // commit writes on the calling thread, and its boolean result is ignored here and in every
        // setter below.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(AUTH_TIME, val);
        editor.commit();
    }
    
    public static long getAuthTime(Context context){
    	// If nothing is stored, 0 is returned, so a token without a login time counts as expired.
    	return getPreferences(context).getLong(AUTH_TIME, 0);
    }

    //задаем текущего пользователя
    public static void setUserMail(Context context, String login){
    	Log.d(TAG, "setUserMail = " + login);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(USER_MAIL, login);
        editor.commit();
    }

    //текущий пользователь
    public static String getUserMail(Context context){
        // An empty string, not null, when no mail was saved.
        return getPreferences(context).getString(USER_MAIL, "");
    }

    //залогинен ли в данный момент
    public static Boolean isAuth(Context context){
        // Returned as a boxed Boolean but never null, since getBoolean yields a primitive with
        // default false.
        return getPreferences(context).getBoolean(AUTH, false);
    }
    
    //задаем для данного пользователя что он залогинен
    public static void setAuth(Context context, boolean isLogin){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(AUTH, isLogin);
        editor.commit();
    }
    
    /**
     * Writes the three token fields in one commit; it changes neither the AUTH flag nor the auth
     * time, which have their own setters.
     */
    public static void setAuth(Context context, AuthDto authDto){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(EXPIRES_IN, authDto.getExpiresIn());
        editor.putString(ACCESS_TOKEN, authDto.getAccessToken());
        editor.putString(REFRESH_TOKEN, authDto.getRefreshToken());
        editor.commit();
    }
    
    /**
     * Always builds a new AuthDto; keys never written give 0 and empty strings, so with nothing
     * stored getAccessToken returns "".
     */
    public static AuthDto getAuth(Context context){
    	AuthDto authDto = new AuthDto();
    	authDto.setExpiresIn(getPreferences(context).getLong(EXPIRES_IN, 0));
    	authDto.setAccessToken(getPreferences(context).getString(ACCESS_TOKEN, ""));
    	authDto.setRefreshToken(getPreferences(context).getString(REFRESH_TOKEN, ""));
        return authDto;
    }
    
    public static void saveLastPausedTime(Context context) {
    	SharedPreferences.Editor editor = getPreferences(context).edit();
    	// Stores wall-clock milliseconds from System.currentTimeMillis at the moment of the call.
    	editor.putLong(LAST_TIME_PAUSED, System.currentTimeMillis());
    	editor.commit();
    }
    
    public static boolean getCacheEnabled(Context context){
    	// Caching counts as enabled until setCacheEnabled stores false.
    	return getPreferences(context).getBoolean(CONTENT_CACHE_ENABLED, true);
    }
    
    public static void setCacheEnabled(Context context, boolean value){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(CONTENT_CACHE_ENABLED, value);
        editor.commit();
    }
    
    public static int getFontSize(Context context){
    	// The fallback comes from the default_font_size integer resource, so it follows the
    	// resource configuration.
    	return getPreferences(context).getInt(FONT_SIZE, context.getResources().getInteger(R.integer.default_font_size));
    }
    
    public static void setFontSize(Context context, int value){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(FONT_SIZE, value);
        editor.commit();
    }
}
