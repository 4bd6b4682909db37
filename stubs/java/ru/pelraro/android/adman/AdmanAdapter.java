// Stand-in for the ad library's AdmanAdapter (the shared showcase loader): it serves no banners.
// update() reports, on the main thread, an update with no sections to the listener.
package ru.pelraro.android.adman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;

public class AdmanAdapter {
    private static AdmanAdapter sInstance;

    private final AdmanDB mDB = new AdmanDB();
    private final List<ShowcaseSection> mSections = new ArrayList<ShowcaseSection>();
    private UpdateListener mUpdateListener;

    public interface UpdateListener {
        void onUpdate();

        void onError(String errorMessage);
    }

    public static synchronized AdmanAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new AdmanAdapter();
        }
        return sInstance;
    }

    public void init(Context context, AdmanParams params) {
    }

    public void setUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Posts onUpdate to the listener set at that time; the sections stay empty.
     */
    public void update() {
        final UpdateListener listener = mUpdateListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdate();
                }
            });
        }
    }

    public List<ShowcaseSection> getShowcaseSections() {
        return mSections;
    }

    public AdmanDB getDB() {
        return mDB;
    }

    /**
     * A banner show is counted by the ad server; the stand-in has none.
     */
    public void adShowsHandler(String bannerId) {
    }
}
