/*
 * Each call builds a fresh client with its own connection manager, HTTP 1.1 and a UTF-8 content
 * charset. Cookies and pooled connections are therefore shared only among callers that reuse the
 * same returned instance.
 */
package ru.pelraro.games.util;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Builds the HTTP client shared by all REST commands. Commands run on several background threads
 * at once, so the client uses a thread-safe connection manager.
 */
public class HttpClientFactory {

    public static DefaultHttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        SchemeRegistry registry = new SchemeRegistry();
        // Plain sockets serve port 80 and the default SSL socket factory serves port 443. A scheme
        // not registered here cannot be requested.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets several threads run requests on one client at once, which
        // the single-connection default manager of DefaultHttpClient does not allow.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params);
    }
}
