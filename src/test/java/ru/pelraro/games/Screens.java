/*
 * Helpers shared by the Robolectric tests for starting activities from intents, signing in,
 * reading visible text and waiting for the app's background work. A static initializer routes
 * every BackgroundExecutor task through a counting thread pool. waitFor polls a condition while
 * idling the main looper, so results that background threads post back are delivered on the test
 * thread between checks. start, next and launch chain: launch starts the launcher activity and
 * then whatever it started.
 */
package ru.pelraro.games;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.TwoStepAuthCommand;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.util.SharedPreferencesUtil;

/** Test helpers: start screens the way the system does and wait for their background work. */
public final class Screens {
    private Screens() {
    }

    /** The app's background tasks that have been started and have not ended yet. */
    private static final AtomicInteger running = new AtomicInteger();

    static {
        ExecutorService pool = Executors.newCachedThreadPool();
        BackgroundExecutor.setExecutor(task -> {
            // Counting up before the task is queued means waitForBackground never sees zero
            // between submission and the task's start.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still counts as ended.
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until no background task runs and none has a result left to show. */
    public static void waitForBackground() {
        // Both must hold in one check, because a finished task may have posted a result the looper
        // has not run yet.
        waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds, letting background threads work meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // A fifteen-second limit, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs whatever background threads have posted, so the condition sees its
            // effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets pool threads run; an interrupt ends the wait as a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Starts the activity the given intent names, through create, start, resume and layout. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component name; if it is not a T, the unchecked
            // cast fails only where the caller uses the result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        // Consumes the recorded start, so a second call on the same activity does not return the
        // same screen again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return start(intent);
    }

    /** Starts the app as its launcher does and returns the screen the launcher hands on to. */
    public static <T extends Activity> T launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher in the manifest", launcher);
        // The launcher screen is only a hand-off; the activity returned is the one it started.
        return next(start(launcher));
    }

    /** Signs in through the app's login command and stores the tokens as the login screen does. */
    public static void signIn(String login, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // The command runs on the calling thread, so the tokens are stored before this method
        // returns.
        Bundle result = CommandExecutor.executeCommand(app,
                TwoStepAuthCommand.createForFirstStep(login, password, null));
        SharedPreferencesUtil.setAuthTime(app, System.currentTimeMillis());
        SharedPreferencesUtil.setUserMail(app, login);
        SharedPreferencesUtil.setAuth(app, (AuthDto) result.getSerializable(CommandExecutor.EXTRA_RESULT));
        SharedPreferencesUtil.setAuth(app, true);
    }

    /** The texts of the shown text views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Both INVISIBLE and GONE stop the walk, so nothing under a hidden group is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out; the order is depth-first, each parent before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
