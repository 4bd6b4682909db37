// Stand-in for the maker's social SDK MCSLifecycle: the networks need no activity callbacks here,
// so each is a no-op.
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

public class MCSLifecycle {

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
