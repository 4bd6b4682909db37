// Stand-in for the social sign-in library's FbAuth: answers "not signed in" (see Auth).
package ru.surfstudio.auth;

import android.content.Context;

public class FbAuth extends Auth {
    public FbAuth(Context context, AuthCallback callback) {
        super(context, callback);
    }
}
