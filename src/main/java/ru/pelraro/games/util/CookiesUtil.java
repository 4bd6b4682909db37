/*
 * Copies every cookie in the client's store into the WebView CookieManager and then syncs it. Only
 * the cookies present at call time are copied, so this must run after the requests that set them.
 */
package ru.pelraro.games.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hands the cookies the REST client received on to the WebView cookie store, so pages shown in
 * WebViews share the client's session.
 */
public class CookiesUtil {

    /**
     * Each cookie is set for its own domain and path, e.g. "sid=1; domain=127.0.0.1; path=/" for
     * http://127.0.0.1/. A leading dot of the domain is dropped from that address.
     */
    public static void passCookie(Context context, DefaultHttpClient client) {
        // createInstance must come first, because CookieSyncManager.getInstance below throws if no
        // instance was created.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : client.getCookieStore().getCookies()) {
            String value = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain()
                    + "; path=" + cookie.getPath();
            // A stored domain may begin with a dot. Dropping the dot gives a host usable in a URL,
            // while the cookie string above keeps the domain as stored.
            String domain = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
            // The URL always uses http, whatever scheme the cookie came from.
            cookieManager.setCookie("http://" + domain + cookie.getPath(), value);
        }
        // sync asks the manager to write the cookies out so that WebViews see them.
        CookieSyncManager.getInstance().sync();
    }
}
