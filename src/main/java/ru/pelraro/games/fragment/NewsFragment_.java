/*
 * Subclass of NewsFragment that reroutes eight of its methods by thread.
 * addedEventsInHashMapIfNeeded, afterloadNewsByDateList and afterloadNewsList are posted to a
 * Handler. loadNewsList, trackTomailCounter, deleteArticlesFromReadLaterList,
 * loadNewMonthInHashMap and loadNewsByDateList are handed to BackgroundExecutor. Every override
 * captures its arguments as finals, returns at once, then calls the superclass body, logging and
 * swallowing any RuntimeException. onCreateView stores the root view for findViewById, and
 * FragmentBuilder_ creates instances with an empty arguments Bundle.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.Date;
import java.util.List;

import ru.pelraro.games.dto.ArticleDto;

public final class NewsFragment_
    extends NewsFragment
{

    private View contentView_;
    /**
     * Uses the Looper of the thread that builds the fragment; posts from it run one after another
     * in posting order.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        // init_ runs before the superclass onCreate but has no body.
        init_(bundle);
        super.onCreate(bundle);
    }

    private void afterSetContentView_() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Kept so findViewById searches only this fragment's view tree.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        afterSetContentView_();
        return contentView_;
    }

    /**
     * Gives null rather than throwing when no view has been created.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    public static ru.pelraro.games.fragment.NewsFragment_.FragmentBuilder_ builder() {
        return new ru.pelraro.games.fragment.NewsFragment_.FragmentBuilder_();
    }

    /**
     * Posted, so the Bundle and month offset are processed on the Handler's thread after the
     * current message finishes.
     */
    public void addedEventsInHashMapIfNeeded(final Bundle result, final int monthOffset) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.addedEventsInHashMapIfNeeded(result, monthOffset);
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public void afterloadNewsByDateList(final Bundle result) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.afterloadNewsByDateList(result);
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * All four values are forwarded unchanged; the call returns before the superclass handles
     * them.
     */
    public void afterloadNewsList(final Bundle result, final Bundle resultHots, final Date date, final int page) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.afterloadNewsList(result, resultHots, date, page);
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Returns before loading starts; any result only appears through what the superclass does on
     * the background thread.
     */
    public void loadNewsList(final int page) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.loadNewsList(page);
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public void trackTomailCounter() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.trackTomailCounter();
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The list reference itself is captured, so changes to it before the task runs change what the
     * superclass receives.
     */
    public void deleteArticlesFromReadLaterList(final List<ArticleDto> articles) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.deleteArticlesFromReadLaterList(articles);
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The month is passed through as given, with no range check here.
     */
    public void loadNewMonthInHashMap(final int month) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.loadNewMonthInHashMap(month);
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * The Date object is captured by reference, like the list above.
     */
    public void loadNewsByDateList(final Date date) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    NewsFragment_.super.loadNewsByDateList(date);
                } catch (RuntimeException e) {
                    Log.e("NewsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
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
         * Returns the subclass typed as NewsFragment, so the thread routing applies.
         */
        public NewsFragment build() {
            NewsFragment_ fragment_ = new NewsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
