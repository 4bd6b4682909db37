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

import java.util.ArrayList;

import ru.pelraro.games.dto.GameDto;

/**
 * Subclass of TrackingActivity that runs loadData and trackGame on BackgroundExecutor and posts
 * afterLoad and setContentVisibility to the main thread through handler_.
 */
public final class TrackingActivity_
    extends TrackingActivity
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

    public static TrackingActivity_.IntentBuilder_ intent(Context context) {
        return new TrackingActivity_.IntentBuilder_(context);
    }

    @Override
    public void afterLoad(final ArrayList<GameDto> resultList) {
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

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TrackingActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public TrackingActivity_.IntentBuilder_ flags(int flags) {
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
