/*
 * Overrides the two loading methods so that the load runs off the calling thread and the result is
 * delivered on the handler's thread. Each override only wraps the super call in a Runnable, so the
 * real work stays in ArticlesListFragment and only the thread it runs on changes.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Generated subclass that getInstance builds. loadArticlesList runs on BackgroundExecutor and
 * afterLoadArticlesList is posted to handler_.
 */
public final class ArticlesListFragment_
    extends ArticlesListFragment
{

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so every
     * afterLoadArticlesList body runs on that thread.
     */
    private Handler handler_ = new Handler();

    public void afterLoadArticlesList(final Bundle result, final int index) {
        handler_.post(new Runnable() {

            public void run() {
                try {
                    // A RuntimeException here is logged and swallowed, so the caller never learns
                    // of it. Errors still propagate.
                    ArticlesListFragment_.super.afterLoadArticlesList(result, index);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public void loadArticlesList(final int index) {
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                try {
                    // This runs on a BackgroundExecutor thread, where a RuntimeException from the
                    // load is logged instead of ending that thread.
                    ArticlesListFragment_.super.loadArticlesList(index);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
