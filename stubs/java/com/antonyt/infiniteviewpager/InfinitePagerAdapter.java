/*
 * A small replacement for the infinite pager adapter of the "infiniteviewpager" library, which no
 * registry serves in the form this app uses. Written from its callers (GameActivity,
 * ArticlesAdapter): it wraps a PagerAdapter and repeats its pages, every virtual position being
 * the real position modulo the real count.
 */
package com.antonyt.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of the wrapped adapter {@link #CYCLES} times, so the pager can be swiped
 * endlessly in both directions from the middle.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /** How many times the real pages are repeated. */
    public static final int CYCLES = 1000;

    private PagerAdapter adapter;

    private boolean oneItemMode;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Number of pages of the wrapped adapter.
     */
    public int getRealCount() {
        return adapter.getCount();
    }

    /**
     * With a single real page, shows it once instead of repeating it. The count may change, so
     * the pager is told at once.
     */
    public void setOneItemMode() {
        oneItemMode = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        if (oneItemMode && realCount == 1) {
            return 1;
        }
        return realCount * CYCLES;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    /**
     * Pages the wrapped adapter keeps stay; any other answer (moved or gone) rebuilds the page.
     */
    @Override
    public int getItemPosition(Object object) {
        return adapter.getItemPosition(object) == POSITION_UNCHANGED ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public float getPageWidth(int position) {
        return adapter.getPageWidth(position % getRealCount());
    }
}
