/*
 * Subclass of FilteredListFragment that moves three of its methods onto other threads. afterSearch
 * is posted to a Handler, while search and trackTomailCounter are handed to BackgroundExecutor.
 * Each override returns at once and later calls the superclass body. It logs and drops any
 * RuntimeException that body throws, so callers get no result or error back. onCreateView keeps
 * the root view so findViewById can search inside it, and FragmentBuilder_ creates an instance
 * with an empty arguments Bundle.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class FilteredListFragment_
    extends FilteredListFragment
{

    private View contentView_;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; afterSearch bodies run there.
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
        // Before onCreateView has run, or if it returned null, lookups return null instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    public static ru.pelraro.games.fragment.FilteredListFragment_.FragmentBuilder_ builder() {
        return new ru.pelraro.games.fragment.FilteredListFragment_.FragmentBuilder_();
    }

    /**
     * Posted rather than called directly, so results produced on a background thread are applied
     * on the Handler's thread.
     */
    public void afterSearch(final Bundle result, final boolean firstPage, final String word) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    FilteredListFragment_.super.afterSearch(result, firstPage, word);
                } catch (RuntimeException e) {
                    Log.e("FilteredListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public void trackTomailCounter() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    FilteredListFragment_.super.trackTomailCounter();
                } catch (RuntimeException e) {
                    Log.e("FilteredListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public void search(final String word, final int page) {
        // Returns before the search has run; word and page are captured as final values for the
        // task.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    FilteredListFragment_.super.search(word, page);
                } catch (RuntimeException e) {
                    Log.e("FilteredListFragment_", "A runtime exception was thrown while executing code in a runnable", e);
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
         * Returns the subclass typed as FilteredListFragment, so the threading overrides apply to
         * the caller's instance.
         */
        public FilteredListFragment build() {
            FilteredListFragment_ fragment_ = new FilteredListFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
