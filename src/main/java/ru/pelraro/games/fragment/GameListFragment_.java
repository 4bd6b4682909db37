/*
 * Subclass of GameListFragment that GameListFragment.createInstance instantiates. It moves search
 * onto BackgroundExecutor and afterSearch onto a Handler, and each override returns at once and
 * later calls the superclass body. RuntimeExceptions from either body are logged and swallowed.
 * onCreateView stores the root so findViewById can look inside it.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class GameListFragment_
    extends GameListFragment
{

    private View contentView_;
    /**
     * Bound to the Looper of the constructing thread, so afterSearch results are applied there in
     * the order they were posted.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        init_(bundle);
        super.onCreate(bundle);
    }

    private void afterSetContentView_() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        afterSetContentView_();
        return contentView_;
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored a view.
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    public static ru.pelraro.games.fragment.GameListFragment_.FragmentBuilder_ builder() {
        return new ru.pelraro.games.fragment.GameListFragment_.FragmentBuilder_();
    }

    /**
     * Called by search from the background thread; posting here moves the superclass's view
     * updates onto the Handler's thread.
     */
    public void afterSearch(final Bundle result, final boolean firstPage, final String word) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameListFragment_.super.afterSearch(result, firstPage, word);
                } catch (RuntimeException e) {
                    Log.e("GameListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Called from the timer and the pull-up listener on the UI thread; the command then runs on
     * the executor instead.
     */
    public void search(final String word, final int page) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameListFragment_.super.search(word, page);
                } catch (RuntimeException e) {
                    Log.e("GameListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * builder() yields an instance without the MOBILE argument, which the superclass then
         * reads as false.
         */
        public GameListFragment build() {
            GameListFragment_ fragment_ = new GameListFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
