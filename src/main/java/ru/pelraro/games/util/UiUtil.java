/*
 * Every public overload resolves its text on the caller's thread and funnels into the private
 * showToast, which makes and shows the toast on the main thread later.
 */
package ru.pelraro.games.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ru.pelraro.games.R;

/**
 * Toasts for the UI. Callers may be on background threads, so every toast is posted to the main
 * looper.
 */
public class UiUtil {

    public static void showToast(Context context, int resId) {
        // The resource string is looked up now, on the calling thread, and shown as a short toast.
        showToast(context, context.getString(resId), false);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, false);
    }

    /**
     * isLong picks Toast.LENGTH_LONG instead of LENGTH_SHORT.
     */
    public static void showToast(Context context, int resId, boolean isLong) {
        showToast(context, context.getString(resId), isLong);
    }

    /**
     * Tells the user that the post went to the named network.
     */
    public static void showSharingConfirmation(Activity activity, String socialName) {
        // socialName fills the format argument of share_confirmation.
        showToast(activity, activity.getString(R.string.share_confirmation, socialName), false);
    }

    private static void showToast(final Context context, final String text, final boolean isLong) {
        // Each call creates a new main-looper Handler, and the context is held until the runnable
        // has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast is made inside the runnable because Toast needs a thread with a
                // looper, and the main thread has one.
                Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
