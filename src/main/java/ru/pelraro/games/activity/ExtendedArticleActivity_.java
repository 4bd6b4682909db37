/*
 * Wraps ExtendedArticleActivity's methods in thread switches. View-related and after-callback
 * methods are posted to a Handler so their parent bodies run on the main thread. Loading, voting,
 * key-sending, sharing and list-editing methods are handed to BackgroundExecutor so their parent
 * bodies run off the caller's thread. Each wrapper returns immediately, captures its arguments as
 * finals, and logs a RuntimeException from the parent body instead of letting it reach any caller.
 * intent(Context) builds launches that target this subclass, which keeps these overrides in force.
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

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import ru.pelraro.games.dto.LikedArticle;

public final class ExtendedArticleActivity_
    extends ExtendedArticleActivity
{

    /**
     * Bound at construction to the constructing thread's Looper, which for an activity is the main
     * thread. All posting wrappers below rely on that binding.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The empty init_ hook is called ahead of the parent's onCreate so anything it sets up
        // exists before the parent body uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    /**
     * The hook follows the parent call in all three overloads, so it always runs with the content
     * view already set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * Reproduces onBackPressed dispatch for platforms older than API level 5, where the framework
     * lacks it; the key event is still forwarded to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All three conditions must hold: an old platform, the back key, and a first press with
        // repeat count zero. A long press therefore triggers onBackPressed only once.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Typical use is ExtendedArticleActivity_.intent(context).start(), or get() to pass the Intent
     * elsewhere.
     */
    public static ExtendedArticleActivity_.IntentBuilder_ intent(Context context) {
        return new ExtendedArticleActivity_.IntentBuilder_(context);
    }

    /**
     * fillViews is deferred even when called on the main thread. For example, calling fillViews
     * then showView from the main thread queues two runnables that run in that order once the
     * current message finishes.
     */
    @Override
    public void fillViews() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call is required; an unqualified fillViews() would call
                    // this override again and keep posting.
                    ExtendedArticleActivity_.super.fillViews();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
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
                    ExtendedArticleActivity_.super.showView();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * count is a primitive long captured by value, so the parent receives exactly the number
     * passed at call time.
     */
    @Override
    public void afterGetCommentCommand(final long count) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.afterGetCommentCommand(count);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The int code is forwarded unchanged to the parent on the main thread.
     */
    @Override
    public void loadGameBySlugError(final int code) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.loadGameBySlugError(code);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Even this before-hook is queued, so it may run after work the caller started right after
     * calling it.
     */
    @Override
    public void beforeGetVimeoThumbnail() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.beforeGetVimeoThumbnail();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void openBetaKeyDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.openBetaKeyDialog();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The Bundle is captured by reference, not copied, and add keeps the value passed; both reach
     * the parent unchanged.
     */
    @Override
    public void afterEditReadLaterList(final Bundle result, final boolean add) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.afterEditReadLaterList(result, add);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * onlyGameAttaches is fixed at call time; the Bundle is shared with the caller, not copied.
     */
    @Override
    public void afterGetExtendedArticle(final Bundle result, final boolean onlyGameAttaches) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.afterGetExtendedArticle(result, onlyGameAttaches);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * likeType is passed through as given, including null if the caller passes null.
     */
    @Override
    public void afterVoteArticle(final Bundle result, final String likeType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.afterVoteArticle(result, likeType);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void afterSendKey(final Bundle result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.afterSendKey(result);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void afterLikesCheck(final String likedType) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.afterLikesCheck(likedType);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Background wrappers submit the parent body to BackgroundExecutor and return at once. The
     * parent body must not touch views directly, since Android views may only be changed on the
     * main thread.
     */
    @Override
    public void addArticleToReadLaterList() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Calling addArticleToReadLaterList() unqualified would resubmit this wrapper
                    // endlessly, so the parent is reached through the qualified super call.
                    ExtendedArticleActivity_.super.addArticleToReadLaterList();
                } catch (RuntimeException e) {
                    // The failure is logged and dropped on the worker thread, so the caller learns
                    // nothing of it.
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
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
                    ExtendedArticleActivity_.super.likesCheck();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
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
                    ExtendedArticleActivity_.super.sendKey();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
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
                    ExtendedArticleActivity_.super.trackToMailCounter();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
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
                    ExtendedArticleActivity_.super.shareMyWorld();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * slug and link are captured as final references and handed to the parent together on the
     * worker.
     */
    @Override
    public void loadExtendedArticle(final String slug, final String link) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.loadExtendedArticle(slug, link);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Two calls such as voteArticle(a) then voteArticle(b) become separate tasks; nothing in this
     * wrapper fixes their order.
     */
    @Override
    public void voteArticle(final String likeType) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.voteArticle(likeType);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The aricle argument is shared by reference with the caller, so changes the caller makes to
     * it before the task runs are visible to the parent.
     */
    @Override
    public void saveLikedArticleId(final LikedArticle aricle) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.saveLikedArticleId(aricle);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * gameSlug is captured at call time and passed unchanged to the parent.
     */
    @Override
    public void loadExtendedGame(final String gameSlug) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.loadExtendedGame(gameSlug);
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Returns immediately without a value; any outcome has to reach the UI through one of the
     * posting methods.
     */
    @Override
    public void getExtendedArticle() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.getExtendedArticle();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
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
                    ExtendedArticleActivity_.super.getCommentsCount();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadShareCount() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.loadShareCount();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void removeArticleFromReadLaterList() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.removeArticleFromReadLaterList();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Like every background wrapper here, prepareHtml gives the caller no completion signal when
     * it returns.
     */
    @Override
    public void prepareHtml() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ExtendedArticleActivity_.super.prepareHtml();
                } catch (RuntimeException e) {
                    Log.e(("ExtendedArticleActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Builds a single Intent aimed at this subclass and starts it from the stored context.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The explicit target is ExtendedArticleActivity_, not its parent, so the launched
            // activity gets the threading overrides.
            intent_ = new Intent(context, ExtendedArticleActivity_.class);
        }

        /**
         * Returns the builder's own instance, not a copy; later flags calls change it too.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags overwrites any earlier flags, so combine them with | in a single call.
         */
        public ExtendedArticleActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * From a non-Activity context Android generally needs FLAG_ACTIVITY_NEW_TASK here, set
         * beforehand through flags.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * startActivityForResult exists only on Activity, so the request code is honoured only
         * when the stored context is one.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                // For any other context the launch proceeds, but requestCode is ignored and no
                // result is delivered.
                context_.startActivity(intent_);
            }
        }

    }

}
