// Stand-in for the social sign-in library's VkAuth: answers "not signed in" (see Auth).
package ru.surfstudio.auth;

import android.content.Context;

public class VkAuth extends Auth {
    public VkAuth(Context context, AuthCallback callback) {
        super(context, callback);
    }
}
