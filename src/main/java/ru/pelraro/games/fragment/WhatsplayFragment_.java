/*
 * Carries out the thread annotations of WhatsplayFragment. Each load method is wrapped in a
 * runnable handed to BackgroundExecutor. afterLoad and setContentVisibility are posted through a
 * Handler, so their bodies run on the thread that created the fragment. Every wrapper calls the
 * parent body through a qualified super call inside its runnable. A RuntimeException thrown there
 * is logged and not rethrown, so a load that throws before reaching afterLoad leaves the progress
 * bar showing.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;

import ru.pelraro.games.dto.GameDto;

public final class WhatsplayFragment_
    extends WhatsplayFragment
{

    /**
     * Holds the view returned by the parent's onCreateView. findViewById searches only this view
     * and returns null before onCreateView has run.
     */
    private View contentView_;

    /**
     * Created when the fragment is constructed, so it posts to the Looper of the constructing
     * thread; a thread without a Looper makes this constructor throw.
     */
    private Handler handler_ = new Handler();

    public static WhatsplayFragment_.FragmentBuilder_ builder() {
        return new WhatsplayFragment_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The empty init hook runs before the parent's onCreate, which reads the type from the
        // arguments.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        afterSetContentView_();
        return contentView_;
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void afterLoad(final ArrayList<GameDto> result) {
        // afterLoad is called from the background thread. Posting moves the list change and the
        // adapter notification onto the handler thread, since a ListView's adapter data may only
        // change on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call reaches the parent body. A plain afterLoad call
                    // here would hit this override again and keep posting.
                    WhatsplayFragment_.super.afterLoad(result);
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught and logged, so the handler thread keeps
                    // running; Errors still propagate.
                    Log.e("WhatsplayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void setContentVisibility(final boolean visible) {
        // Posted even when the caller is already on the handler thread, so it runs after the
        // current message finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    WhatsplayFragment_.super.setContentVisibility(visible);
                } catch (RuntimeException e) {
                    Log.e("WhatsplayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadMobilePaid() {
        // BackgroundExecutor runs the parent body off the calling thread; the parent's call to
        // afterLoad then posts back through handler_.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    WhatsplayFragment_.super.loadMobilePaid();
                } catch (RuntimeException e) {
                    Log.e("WhatsplayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadFutureHit() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    WhatsplayFragment_.super.loadFutureHit();
                } catch (RuntimeException e) {
                    Log.e("WhatsplayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadPopular() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    WhatsplayFragment_.super.loadPopular();
                } catch (RuntimeException e) {
                    Log.e("WhatsplayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadMobileFree() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    WhatsplayFragment_.super.loadMobileFree();
                } catch (RuntimeException e) {
                    Log.e("WhatsplayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadBest() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    WhatsplayFragment_.super.loadBest();
                } catch (RuntimeException e) {
                    Log.e("WhatsplayFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Starts with an empty bundle and offers no setter, so a built fragment reads type 0 in
     * onCreate and loads nothing. getInstance in the parent is the path that sets a type.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public WhatsplayFragment build() {
            WhatsplayFragment_ fragment_ = new WhatsplayFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
