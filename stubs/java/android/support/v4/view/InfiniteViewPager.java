/*
 * A small replacement for the infinite ViewPager of the "infiniteviewpager" library, which no
 * registry serves in the form this app uses. Written from its callers (GameActivity,
 * FullPhotoActivity, ArticlesAdapter): a ViewPager that, holding an InfinitePagerAdapter, starts in
 * the middle of the repeated pages and takes a real index (below the real count) given to
 * setCurrentItem as that page in the current round.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;

/**
 * ViewPager for an {@link InfinitePagerAdapter}. {@link #getCurrentItem()} stays the virtual
 * position; callers take it modulo the real count. With any other adapter it is a plain ViewPager.
 */
public class InfiniteViewPager extends ViewPager {

    private boolean infinitePages = true;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the mapping of real indices into the middle of the repeated pages on or off.
     */
    public void enableInfinitePages(boolean enable) {
        infinitePages = enable;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            setCurrentItem(0, false);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        int target = toVirtualItem(item);
        if (target != item) {
            super.setCurrentItem(target, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int target = toVirtualItem(item);
        super.setCurrentItem(target, smoothScroll && target == item);
    }

    /**
     * A real index (below the real count) becomes the same page in the round being shown, or in
     * the middle round while the pager still stands in the first one. Virtual positions and
     * positions of other adapters stay as they are.
     */
    private int toVirtualItem(int item) {
        if (infinitePages && getAdapter() instanceof InfinitePagerAdapter) {
            int realCount = ((InfinitePagerAdapter) getAdapter()).getRealCount();
            if (realCount > 0 && item < realCount && getAdapter().getCount() > realCount) {
                int current = super.getCurrentItem();
                int round = current >= realCount ? current / realCount : InfinitePagerAdapter.CYCLES / 2;
                return round * realCount + item;
            }
        }
        return item;
    }
}
