// Stand-in for android-query's TwitterHandle (not in the served 0.25.9): an AccountHandle that is
// never signed in. auth() fails at once with AUTH_ERROR, so AQuery sends no request to Twitter.
package com.androidquery.auth;

import android.app.Activity;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class TwitterHandle extends AccountHandle {
    private final Activity mActivity;

    /**
     * The consumer key and secret are ignored in this stub, unlike android-query's TwitterHandle,
     * which keeps them to sign its OAuth requests.
     */
    public TwitterHandle(Activity activity, String consumerKey, String consumerSecret) {
        mActivity = activity;
    }

    @Override
    public boolean authenticated() {
        return false;
    }

    @Override
    protected void auth() {
        failure(mActivity, AjaxStatus.AUTH_ERROR, "not signed in");
    }

    /**
     * Called after a sign-in, which the stand-in never makes.
     */
    protected void authenticated(String secret, String token) {
    }

    @Override
    public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
        return false;
    }

    @Override
    public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
        return false;
    }
}
