// Stand-in for the social sign-in library's Auth base class: no network sign-in is offered, so
// auth() answers "not signed in" by never calling onAuth, and nothing leaves the machine.
package ru.surfstudio.auth;

import android.content.Context;
import android.util.Log;

public abstract class Auth {
    public interface AuthCallback {
        void onAuth(String token);
    }

    protected Auth(Context context, AuthCallback callback) {
    }

    public void auth() {
        Log.d("Auth", getClass().getSimpleName() + ": not signed in");
    }
}
