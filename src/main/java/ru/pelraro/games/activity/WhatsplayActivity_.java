/*
 * Wraps WhatsplayActivity so that search runs on BackgroundExecutor and afterSearch is posted to
 * the main thread through handler_. The wrappers return at once, and a RuntimeException in either
 * call is logged under the class name and dropped.
 */
package ru.pelraro.games.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass of WhatsplayActivity that runs search on BackgroundExecutor and posts afterSearch to
 * the main thread through handler_.
 */
public final class WhatsplayActivity_
    extends WhatsplayActivity
{

    /**
     * Created during construction on the main thread, so posted runnables run there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void afterSearch(final Bundle resultBundle, final boolean clear, final String searchRequest) {
        // Posted even from the main thread, so afterSearch always runs in a later message.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    WhatsplayActivity_.super.afterSearch(resultBundle, clear, searchRequest);
                } catch (RuntimeException e) {
                    Log.e(("WhatsplayActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void search(final String searchRequest, final int currentPage) {
        // searchRequest and currentPage are captured by the runnable; each call queues a separate
        // task.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    WhatsplayActivity_.super.search(searchRequest, currentPage);
                } catch (RuntimeException e) {
                    Log.e(("WhatsplayActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
