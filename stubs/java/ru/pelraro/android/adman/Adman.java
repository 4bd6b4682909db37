// Stand-in for the ad library's Adman view: an empty view that loads nothing and, on the main
// thread, reports to its listener that there is no ad (onNoAd).
package ru.pelraro.android.adman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import ru.pelraro.android.adman.models.AdmanDB;

public class Adman extends FrameLayout {
    private AdmanListener mListener;

    public Adman(Context context) {
        super(context);
    }

    public void setListener(AdmanListener listener) {
        mListener = listener;
    }

    public void init(AdmanParams params) {
    }

    public void load(AdmanDB db) {
        load();
    }

    /**
     * Reports onNoAd on the main thread after the call returns.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAd();
                }
            }
        });
    }

    public void start(String format) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mListener = null;
    }
}
