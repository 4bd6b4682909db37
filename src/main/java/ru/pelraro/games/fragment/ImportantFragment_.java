/*
 * Subclass that supplies the threading and view lookup the annotated parent relies on. Methods
 * meant for the UI thread are re-posted to a Handler, and background methods are handed to
 * BackgroundExecutor. Each one calls the parent implementation inside a try that logs and drops
 * any RuntimeException. Because each step of the parent's load chain calls the next, an exception
 * dropped at one step ends the chain there. The class also keeps the inflated root for
 * findViewById and offers a builder.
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
import ru.pelraro.games.dto.ImportantDto;

public final class ImportantFragment_ extends ImportantFragment {


    private View contentView_;

    /**
     * Created together with the fragment, so it posts to the looper of the thread that constructs
     * it. UI work lands on the main thread only when construction happens there.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);

    }

    private void afterSetContentView_() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that findViewById searches the fragment's own view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        afterSetContentView_();
        return contentView_;
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has run.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }


    @Override
    public void afterLoad(final ArrayList<GameDto> resultList) {
        // Posting makes these calls asynchronous even when made from the main thread: the caller
        // returns before the parent code runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ImportantFragment_.super.afterLoad(resultList);
                } catch (RuntimeException e) {
                    Log.e("ImportantFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void setContentVisibility(final boolean visible) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ImportantFragment_.super.setContentVisibility(visible);
                } catch (RuntimeException e) {
                    Log.e("ImportantFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void afterLoad(final ImportantDto result) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ImportantFragment_.super.afterLoad(result);
                } catch (RuntimeException e) {
                    Log.e("ImportantFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Runs the parent's network work off the calling thread and returns immediately.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ImportantFragment_.super.loadData();
                } catch (RuntimeException e) {
                    Log.e("ImportantFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void loadImportant() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ImportantFragment_.super.loadImportant();
                } catch (RuntimeException e) {
                    Log.e("ImportantFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * args_ stays empty, so the fragment has no type and reads it as 0, which the parent
         * treats as the updates list.
         */
        public ImportantFragment build() {
            ImportantFragment_ fragment_ = new ImportantFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
