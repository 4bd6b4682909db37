/*
 * Wraps ImportantActivity so that search runs on BackgroundExecutor and afterSearch is posted to
 * the main thread through handler_. Callers can therefore call both from any thread. A
 * RuntimeException inside either call is logged under the class name and goes no further.
 */
package ru.pelraro.games.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass of ImportantActivity that runs search on BackgroundExecutor and posts afterSearch to
 * the main thread through handler_.
 */
public final class ImportantActivity_
    extends ImportantActivity
{

    /**
     * Bound to the main looper, since the activity is constructed on the main thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void afterSearch(final Bundle bundle, final boolean isRefresh, final String request) {
        // Posted even when already on the main thread, so afterSearch never runs inside the
        // caller's frame.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ImportantActivity_.super.afterSearch(bundle, isRefresh, request);
                } catch (RuntimeException e) {
                    Log.e(("ImportantActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void search(final String request, final int currentPage) {
        // Returns at once; request and currentPage are captured for the background task.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ImportantActivity_.super.search(request, currentPage);
                } catch (RuntimeException e) {
                    Log.e(("ImportantActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
