/*
 * Builds a WebView in code as the whole content of the screen and loads the profile page, with
 * client_id and the stored access token appended as query parameters. It needs a signed-in user,
 * because the result of SharedPreferencesUtil.getAuth is dereferenced.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.games.R;
import ru.pelraro.games.util.SharedPreferencesUtil;

/**
 * Shows the signed-in user's profile page (profile_url). The access token goes with the request
 * the way GetRestCommand sends it, so the server knows whose profile to show.
 */
public class WebViewActivity extends AnalyticsActivity {

    /**
     * Needs no extras, so any screen can open it with just a context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, WebViewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this screen rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The token is appended as stored, without URL encoding, after the client_id parameter.
        webView.loadUrl(getString(R.string.profile_url) + "?client_id=YOUR_CLIENT_ID&access_token="
                + SharedPreferencesUtil.getAuth(this).getAccessToken());
    }
}
