// Stand-in for the social sign-in library's OKAuth: answers "not signed in" (see Auth).
package ru.surfstudio.auth;

import android.content.Context;

public class OKAuth extends Auth {
    public OKAuth(Context context, AuthCallback callback) {
        super(context, callback);
    }
}
