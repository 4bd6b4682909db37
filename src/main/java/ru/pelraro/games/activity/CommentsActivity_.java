/*
 * Puts CommentsActivity's methods on the right threads. Each overridden request method hands its
 * parent body to BackgroundExecutor and returns at once. Each overridden result or UI method posts
 * its parent body through a Handler, so it runs later on the main thread. Every wrapper captures
 * its arguments as finals and logs, rather than rethrows, a RuntimeException from the parent body.
 * Launch this class through intent(Context), whose builder names CommentsActivity_ as the target.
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

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.LikedComment;

public final class CommentsActivity_
    extends CommentsActivity
{

    /**
     * The no-argument Handler binds to the Looper of the thread running field initialisation.
     * Android constructs activities on the main thread, which is why every post below lands there.
     * Creating it anywhere else would send the result callbacks to that thread instead.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so any state it prepares is in place before the
        // parent's onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    /**
     * Each setContentView overload calls the parent first and the hook second, so the hook only
     * ever sees a view hierarchy already installed on the window.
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
     * Below API level 5 the framework does not route the back key to onBackPressed, so it is done
     * by hand here. The event is still passed on to super.onKeyDown afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count test limits this to the first down event, so holding the key calls
        // onBackPressed once, not once per auto-repeat.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Launch entry point, used as in CommentsActivity_.intent(context).flags(f).start().
     */
    public static CommentsActivity_.IntentBuilder_ intent(Context context) {
        return new CommentsActivity_.IntentBuilder_(context);
    }

    /**
     * The posting wrappers all follow one pattern: queue a runnable on handler_ and return
     * immediately, so the caller may be on any thread.
     */
    @Override
    public void afterSendCommentCommand(final Bundle result) {
        // post queues the runnable even when called on the main thread, so the parent body never
        // runs inside this call. Posts made at the same moment run in the order they were queued.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call reaches the parent implementation. A plain
                    // afterSendCommentCommand call here would re-enter this override and post
                    // again forever.
                    CommentsActivity_.super.afterSendCommentCommand(result);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void commentWasReported() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.commentWasReported();
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The Bundle is captured by reference, not copied, so changes a caller makes to it before the
     * runnable runs are visible to the parent.
     */
    @Override
    public void afterLoadComments(final Bundle result, final boolean isUpRefresh) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.afterLoadComments(result, isUpRefresh);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void commentWasLiked() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.commentWasLiked();
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void afterReportCommand(final Bundle result, final CommentDto dto, final boolean liked) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.afterReportCommand(result, dto, liked);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * All four arguments are frozen at call time; like and reported keep the values passed even if
     * the caller's variables change later.
     */
    @Override
    public void afterLikeCommand(final Bundle result, final CommentDto dto, final boolean like, final boolean reported) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.afterLikeCommand(result, dto, like, reported);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Whatever the parent does here takes effect only when the queued runnable runs, not when this
     * method returns.
     */
    @Override
    public void detachItemClicks() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.detachItemClicks();
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void afterGetThreadInfo(final Bundle result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.afterGetThreadInfo(result);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void afterResendArticle(final Bundle result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.afterResendArticle(result);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Background wrappers submit the parent body to BackgroundExecutor, so it runs off the
     * caller's thread. Any view work it needs has to go through the posting methods above, because
     * Android views may only be touched on the main thread.
     */
    @Override
    public void resendComment() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Calling resendComment() here instead of the qualified super call would
                    // submit this wrapper again in an endless chain.
                    CommentsActivity_.super.resendComment();
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadCommentsFromDisqus(final ArticleDto articleDto, final boolean isUpRefresh) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.loadCommentsFromDisqus(articleDto, isUpRefresh);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * page is captured by value, so loadComments(dto, 2) runs the parent with 2 even if the
     * caller's variable changes afterwards. articleDto is shared by reference.
     */
    @Override
    public void loadComments(final ArticleDto articleDto, final int page) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.loadComments(articleDto, page);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void saveLikedCommentId(final LikedComment comment) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.saveLikedCommentId(comment);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Two quick calls, one with like true and one with false, become independent tasks; nothing in
     * this wrapper orders them.
     */
    @Override
    public void likeCommand(final CommentDto dto, final boolean like) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.likeCommand(dto, like);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void sendCommentCommand(final String text) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.sendCommentCommand(text);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void reportCommand(final CommentDto dto) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    CommentsActivity_.super.reportCommand(dto);
                } catch (RuntimeException e) {
                    Log.e(("CommentsActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Fluent launcher holding one Intent that every method below mutates or uses.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The explicit component is this subclass, so the threading overrides above are active
            // in the launched activity. An intent naming the parent class would bypass them.
            intent_ = new Intent(context, CommentsActivity_.class);
        }

        /**
         * Returns the builder's own Intent, so a later flags call also changes an intent already
         * obtained here.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces rather than ORs, so flags(A).flags(B) leaves only B set.
         */
        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * Starting from a non-Activity context generally requires FLAG_ACTIVITY_NEW_TASK, which
         * must be set through flags first.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A result can only come back to an Activity, so the request code is used only when the
         * context is one.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                // The fallback drops requestCode, so no onActivityResult arrives for this launch.
                context_.startActivity(intent_);
            }
        }

    }

}
