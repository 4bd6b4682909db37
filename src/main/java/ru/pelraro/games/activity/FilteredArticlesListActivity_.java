/*
 * Wraps three methods of FilteredArticlesListActivity without changing their signatures.
 * trackTomailCounter and search run on BackgroundExecutor, off the main thread. afterSearch is
 * queued onto handler_'s thread so it can touch views. A RuntimeException in any wrapped call is
 * logged and dropped rather than crashing the app. The wrappers return at once, so a search's
 * outcome reaches the screen only through afterSearch.
 */
package ru.pelraro.games.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Subclass of FilteredArticlesListActivity that runs trackTomailCounter and search on
 * BackgroundExecutor and posts afterSearch to the main thread through handler_.
 */
public final class FilteredArticlesListActivity_
    extends FilteredArticlesListActivity
{

    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * looper.
     */
    private Handler handler_ = new Handler();

    @Override
    public void afterSearch(final Bundle result, final boolean firstPage, final String word) {
        // The call is always posted, so it runs later even when afterSearch is called from the
        // main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    FilteredArticlesListActivity_.super.afterSearch(result, firstPage, word);
                } catch (RuntimeException e) {
                    Log.e(("FilteredArticlesListActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void trackTomailCounter() {
        // Returns immediately; the counter request runs on a background thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    FilteredArticlesListActivity_.super.trackTomailCounter();
                } catch (RuntimeException e) {
                    Log.e(("FilteredArticlesListActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void search(final String word, final int page) {
        // The parameters are final so the runnable can capture them. Each call queues a separate
        // task.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    FilteredArticlesListActivity_.super.search(word, page);
                } catch (RuntimeException e) {
                    Log.e(("FilteredArticlesListActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
