/*
 * Subclass of ArticleActivity that changes where the parent's methods run but not what they do.
 * Nine UI-side methods are posted to a main-thread Handler, and twelve loading, voting and
 * tracking methods are queued on BackgroundExecutor; each wrapper then calls the parent's version.
 * Any RuntimeException from a wrapped call is logged and swallowed, so callers get no error back.
 * Every wrapped method returns at once, so a caller cannot rely on the work being done when the
 * call returns. The nested IntentBuilder_ builds and starts intents aimed at this subclass, so
 * that this routing is what runs.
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

import ru.pelraro.games.dto.LikedArticle;

public final class ArticleActivity_
        extends ru.pelraro.games.activity.ArticleActivity {

    /**
     * Created while the activity is constructed, so it binds to the looper of the constructing
     * thread, which for a system-created activity is the main thread. Posts through it therefore
     * run on the UI thread, in the order they were posted.
     */
    private Handler handler_ = new Handler();

    /**
     * Shorthand for new IntentBuilder_(context), e.g.
     * ArticleActivity_.intent(ctx).flags(f).start().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The init hook runs before super.onCreate, so anything it sets up is already in place
        // while the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    /**
     * All three setContentView overloads end with the same hook, so it runs after a layout is set
     * whichever overload the parent uses.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the platform does not call onBackPressed on its own, so a first,
        // non-repeated back press is forwarded to it here; the event still goes on to the default
        // handling below.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void loadGameBySlugError(final int code) {
        // Always posted, even when already called on the main thread, so the parent's method runs
        // later, after the current message finishes.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The qualified super call reaches the parent's method; an unqualified call
                    // from inside the Runnable would hit this override again and post itself
                    // forever.
                    ArticleActivity_.super.loadGameBySlugError(code);
                } catch (final RuntimeException e) {
                    // Only RuntimeException is caught; it is logged and dropped, so the failure
                    // never reaches the main loop or the caller, while Errors still propagate.
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showView() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.showView();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Parameters are final so the Runnable can capture them; the parent sees the Bundle reference
     * captured at call time, including any changes made to that object before the post runs.
     */
    @Override
    public void afterGetExtendedArticle(final Bundle bundle, final boolean onlyGameAttaches) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.afterGetExtendedArticle(bundle, onlyGameAttaches);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The long count is captured by value, so a later call with another count queues a separate
     * update, and both run, oldest first.
     */
    @Override
    public void afterGetCommentCommand(final long commentCount) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.afterGetCommentCommand(commentCount);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Like the other posted methods, this runs after the main-thread messages already queued, so
     * anything posted earlier through handler_ finishes first.
     */
    @Override
    public void beforeGetVimeoThumbnail() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.beforeGetVimeoThumbnail();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void afterVoteArticle(final Bundle bundle, final String likeType) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.afterVoteArticle(bundle, likeType);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void afterSendKey(final Bundle bundle) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.afterSendKey(bundle);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Consecutive calls are not merged: each call posts its own runnable, and the parent's
     * fillViews runs once per call.
     */
    @Override
    public void fillViews() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.fillViews();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void afterLikesCheck(final String likeType) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.afterLikesCheck(likeType);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadShareCount() {
        // Runs the parent's method on a BackgroundExecutor thread instead of the caller's; this
        // class adds no ordering between background tasks and no synchronisation of what they
        // change.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.loadShareCount();
                } catch (final RuntimeException e) {
                    // Catching here stops a failing task from reaching the thread's
                    // uncaught-exception handler, which on Android ends the process by default;
                    // the failure shows only in the log.
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void voteArticle(final String likeType) {
        // Returns at once; two quick calls queue two tasks whose completion order this class does
        // not fix.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.voteArticle(likeType);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void sendKey() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.sendKey();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void likesCheck() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.likesCheck();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadExtendedArticle(final String slug, final String uri) {
        // Both arguments are captured as given, so a null slug or uri reaches the parent unchanged
        // on the worker thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.loadExtendedArticle(slug, uri);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadExtendedGame(final String slug) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.loadExtendedGame(slug);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void prepareHtml() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.prepareHtml();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void trackToMailCounter() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.trackToMailCounter();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void getExtendedArticle() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.getExtendedArticle();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void getCommentsCount() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.getCommentsCount();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The LikedArticle reference is captured, not copied, so the parent receives the object with
     * any changes made to it before the task runs.
     */
    @Override
    public void saveLikedArticleId(final LikedArticle aricle) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.saveLikedArticleId(aricle);
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void shareMyWorld() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ArticleActivity_.super.shareMyWorld();
                } catch (final RuntimeException e) {
                    Log.e("ArticleActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Holds one Intent for ArticleActivity_ and lets the caller add flags, fetch it or start it;
     * every method works on that same Intent, so a reused builder keeps earlier changes.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Targets this subclass rather than ArticleActivity, so the thread routing above is
            // active in the started screen.
            intent_ = new Intent(context, ArticleActivity_.class);
        }

        /**
         * Returns the live Intent, not a copy, so extras the caller adds to it are included by a
         * later start().
         */
        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set before rather than adding to them: flags(a) then
            // flags(b) leaves only b.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. Any other Context just starts the screen and
            // ignores the request code, and the platform expects FLAG_ACTIVITY_NEW_TASK for a
            // start from a non-activity context.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
