/*
 * Subclass of GameActivity that moves most of its work between threads. Each after* callback is
 * posted through a Handler, so the superclass version runs later on that handler's looper. The
 * loading, saving, tracking, voting and search methods are handed to BackgroundExecutor, so their
 * superclass bodies run off the caller's thread. Every rerouted call returns at once and wraps the
 * superclass call so that a RuntimeException is logged instead of propagating. It also adds
 * setContentView and onCreate hooks, Back-key handling for very old platforms, and a nested
 * builder for Intents that target this class.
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

public final class GameActivity_
    extends GameActivity
{

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity, which is the main thread under normal Android startup. Every after* method posts
     * through it, and posted runnables run one at a time in posting order.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so whatever it prepares is already in place when the
        // superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload calls afterSetContentView_ only after the superclass has
        // installed the layout, so the hook can look up views in that layout.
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
        // The framework only routes Back to onBackPressed from API level 5 on, so below that level
        // this code does it by hand. Requiring a repeat count of 0 fires it once per press rather
        // than on every auto-repeat while the key is held. The event still goes on to the
        // superclass afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for launching this screen, as in GameActivity_.intent(ctx).flags(f).start().
     */
    public static GameActivity_.IntentBuilder_ intent(Context context) {
        return new GameActivity_.IntentBuilder_(context);
    }

    /**
     * Returns immediately, and the superclass afterSearch runs later on the handler's thread with
     * the same bundle and flag. The parameters are final so the Runnable can capture them.
     */
    public void afterSearch(final Bundle bundle, final boolean firstPage) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    // The qualified super call reaches GameActivity's method. A plain afterSearch
                    // call here would resolve to this override and post again without end.
                    GameActivity_.super.afterSearch(bundle, firstPage);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void afterTrackGame(final Bundle bundle, final boolean track) {
        // Same hand-off as afterSearch. Posts queue in order, so if afterSearch and then
        // afterTrackGame are called, their superclass versions run in that same order.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterTrackGame(bundle, track);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void afterCheckLikedGame(final String likeState) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterCheckLikedGame(likeState);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void afterGetGameArticles(final Bundle bundle, final String article) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterGetGameArticles(bundle, article);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void afterLoadExtendedGame(final Bundle bundle) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterLoadExtendedGame(bundle);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void afterLoadExtendedBase(final Bundle bundle) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterLoadExtendedBase(bundle);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void afterGetGameScreenshots(final Bundle bundle) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterGetGameScreenshots(bundle);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void afterFirstGetGameArticles(final Bundle bundle, final String article) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterFirstGetGameArticles(bundle, article);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void afterVoteGame(final Bundle bundle) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.afterVoteGame(bundle);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void saveExtendedGame() {
        // BackgroundExecutor runs the runnable off the calling thread, so saveExtendedGame returns
        // before the superclass work starts. Because Android views may only be touched on the main
        // thread, any UI change from that work has to be moved back there.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.saveExtendedGame();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void trackGame(final boolean track) {
        // The track flag is captured by value at call time, so later changes made by the caller do
        // not reach the background run.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.trackGame(track);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void checkLikedGame() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.checkLikedGame();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void shareMyWorld() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.shareMyWorld();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void search(final String word, final int page) {
        // word and page are passed on exactly as given, since nothing here checks them. Any range
        // or null handling is left to the superclass search.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.search(word, page);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadExtendedGame(final int gameID) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.loadExtendedGame(gameID);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void getGameArticles(final String article, final int page) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.getGameArticles(article, page);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void saveLikedGame(final String likeType) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.saveLikedGame(likeType);
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void trackToMailCounter() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.trackToMailCounter();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void getGameScreenshots() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.getGameScreenshots();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadShareCount() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.loadShareCount();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void voteGame() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.voteGame();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadExtendedBase() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    GameActivity_.super.loadExtendedBase();
                } catch (RuntimeException e) {
                    Log.e("GameActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Builder around a single Intent aimed at GameActivity_. get returns that same Intent object,
     * so changes made to it through get also affect later start calls.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, GameActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags overwrites rather than ORs, so flags(a).flags(b) leaves only b set.
         */
        public GameActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * When the context is an Activity, the request code is passed through and onActivityResult
         * can fire. Otherwise this falls back to a plain start, the request code is dropped, and
         * no result is delivered.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
