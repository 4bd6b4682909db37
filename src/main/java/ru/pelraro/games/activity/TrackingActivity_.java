/*
 * Splits TrackingActivity's work between threads. loadData and trackGame run on
 * BackgroundExecutor. afterLoad and setContentVisibility are posted to the main thread through
 * handler_, so any thread may call them and the view changes still happen on the main thread. A
 * RuntimeException in any of the four is logged under the class name and swallowed.
 */
package ru.pelraro.games.activity;

import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;

import ru.pelraro.games.dto.GameDto;

/**
 * Subclass of TrackingActivity that runs loadData and trackGame on BackgroundExecutor and posts
 * afterLoad and setContentVisibility to the main thread through handler_.
 */
public final class TrackingActivity_
    extends TrackingActivity
{

    /**
     * Bound to the main looper, since the activity is constructed on the main thread; every post
     * lands there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void afterLoad(final ArrayList<GameDto> resultList) {
        // resultList is handed over as the same list, not copied, so the caller should not change
        // it after this call.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    TrackingActivity_.super.afterLoad(resultList);
                } catch (RuntimeException e) {
                    Log.e(("TrackingActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void setContentVisibility(final boolean visible) {
        // Posts are run in order, so a visibility change posted after afterLoad is applied after
        // it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    TrackingActivity_.super.setContentVisibility(visible);
                } catch (RuntimeException e) {
                    Log.e(("TrackingActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void loadData() {
        // Returns immediately; loading happens on a background thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    TrackingActivity_.super.loadData();
                } catch (RuntimeException e) {
                    Log.e(("TrackingActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void trackGame(final GameDto game) {
        // Each call queues its own task with the captured game.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    TrackingActivity_.super.trackGame(game);
                } catch (RuntimeException e) {
                    Log.e(("TrackingActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
