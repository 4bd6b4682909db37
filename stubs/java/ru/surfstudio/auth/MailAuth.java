// Stand-in for the social sign-in library's MailAuth: answers "not signed in" (see Auth).
package ru.surfstudio.auth;

import android.content.Context;

public class MailAuth extends Auth {

    /**
     * The signed-in user's id; empty, as nobody signs in.
     */
    public static String UID = "";

    public MailAuth(Context context, AuthCallback callback) {
        super(context, callback);
    }
}
