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

/**
 * Subclass of FilteredArticlesListActivity that runs trackTomailCounter and search on
 * BackgroundExecutor and posts afterSearch to the main thread through handler_.
 */
public final class FilteredArticlesListActivity_
    extends FilteredArticlesListActivity
{

    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public static FilteredArticlesListActivity_.IntentBuilder_ intent(Context context) {
        return new FilteredArticlesListActivity_.IntentBuilder_(context);
    }

    @Override
    public void afterSearch(final Bundle result, final boolean firstPage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    FilteredArticlesListActivity_.super.afterSearch(result, firstPage);
                } catch (RuntimeException e) {
                    Log.e(("FilteredArticlesListActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void trackTomailCounter() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    FilteredArticlesListActivity_.super.trackTomailCounter();
                } catch (RuntimeException e) {
                    Log.e(("FilteredArticlesListActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void search(final String word, final int page) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    FilteredArticlesListActivity_.super.search(word, page);
                } catch (RuntimeException e) {
                    Log.e(("FilteredArticlesListActivity_"), "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, FilteredArticlesListActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public FilteredArticlesListActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
