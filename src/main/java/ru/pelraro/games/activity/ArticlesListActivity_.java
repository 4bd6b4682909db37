/*
 * Subclasses ArticlesListActivity so that each overridden call runs on a chosen thread. The
 * loading, search, counter, month and delete methods hand the parent implementation to
 * BackgroundExecutor. The after… methods and addedEventsInHashMapIfNeeded post the parent
 * implementation to a Handler instead. In every wrapper a RuntimeException is logged under the
 * class tag and not rethrown, so callers get neither a result nor an error back. IntentBuilder_
 * builds an Intent aimed at this subclass and can start it.
 */
package ru.pelraro.games.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import java.util.Date;
import java.util.List;

import ru.pelraro.games.dto.ArticleDto;

public final class ArticlesListActivity_
    extends ArticlesListActivity
{

    /**
     * Created while the instance is being initialised, so it binds to the Looper of the thread
     * that constructs the activity, which for an Activity is the main thread; posted runnables run
     * there in the order they were posted.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before the parent onCreate, so whatever it prepares is already in place while
        // the parent sets itself up.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload calls afterSetContentView_ only after the parent has
        // installed the content, so that hook can find the inflated views.
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the framework does not route Back to onBackPressed, so the first press
        // is forwarded by hand and held-down repeats (repeat count above 0) are ignored; the event
        // still goes on to super afterwards.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Typical use: intent(context).flags(f).start(), or get() to obtain the bare Intent.
     */
    public static ArticlesListActivity_ .IntentBuilder_ intent(Context context) {
        return new ArticlesListActivity_ .IntentBuilder_(context);
    }

    public void afterSearch(final Bundle result, final boolean firstPage, final String text) {
        // Returns at once; the parent method runs later on the handler's thread, so its effects
        // are not visible when this call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // ArticlesListActivity_.super reaches the parent body; calling afterSearch
                    // unqualified would dispatch back to this override and post again without end.
                    ArticlesListActivity_.super.afterSearch(result, firstPage, text)
                            ;
                } catch (RuntimeException e) {
                    // The exception stops here, so it never reaches the Looper, and the caller is
                    // given no sign that the call failed.
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void afterloadNewsList(final Bundle result, final Bundle resultHots, final Date date, final int page) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.afterloadNewsList(result, resultHots, date, page)
                            ;
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void afterloadNewsByDateList(final Bundle result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.afterloadNewsByDateList(result)
                            ;
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void addedEventsInHashMapIfNeeded(final Bundle result, final int monthOffset) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.addedEventsInHashMapIfNeeded(result, monthOffset)
                            ;
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void loadNewsByDateList(final Date date) {
        // The method returns before the load starts, so the caller cannot rely on any of its
        // results right after the call.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.loadNewsByDateList(date);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void loadNewsList(final int page) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.loadNewsList(page);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void trackTomailCounter() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.trackTomailCounter();
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void loadNewMonthInHashMap(final int month) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.loadNewMonthInHashMap(month);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void search(final String word, final int page) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.search(word, page);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public void deleteArticlesFromReadLaterList(final List<ArticleDto> articles) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ArticlesListActivity_.super.deleteArticlesFromReadLaterList(articles);
                } catch (RuntimeException e) {
                    Log.e("ArticlesListActivity_", "A runtime exception was thrown while executing code in a runnable", e)
                    ;
                }
            }

        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        /**
         * Final, but not fixed: flags() changes this same Intent, and get() hands it out for
         * further edits.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The target is this subclass rather than ArticlesListActivity, so the started screen
            // has the threading overrides in effect.
            intent_ = new Intent(context, ArticlesListActivity_ .class);
        }

        public Intent get() {
            return intent_;
        }

        public ArticlesListActivity_ .IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags already set instead of adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A result can only come back when context_ is an Activity; any other Context falls
            // back to a plain start, and requestCode is then dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
