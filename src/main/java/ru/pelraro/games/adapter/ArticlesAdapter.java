package ru.pelraro.games.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.InfiniteViewPager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.antonyt.infiniteviewpager.InfiniteCirclePageIndicator;
import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.ExtendedArticleActivity;
import ru.pelraro.games.activity.GameActivity;
import ru.pelraro.games.adapter.viewholder.SelectableListItemViewHolder;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.util.ConstsUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGService;

/**
 * List of articles with an optional multi-select mode. In "news" mode position 0 holds a null
 * entry that is drawn as the highlights pager.
 */
public class ArticlesAdapter extends BaseAdapter {

	private final static int TYPE_HIGHLIGHT = 0;
	private final static int TYPE_ARTICLE = 1;

	private List<ArticleDto> objects;
	private LayoutInflater layoutInflater;
	/**
	 * The statics below are overwritten by every new adapter, so the settings of the last adapter
	 * built are shared by all. The context is each adapter's own; HighlightViewHolder uses it.
	 */
	private Context ctx;
	private ArrayList<HotsDto> highLights;
	private static SimpleDateFormat formatter;
	private static SimpleDateFormat shortFormatter;
	private static Typeface robotoRegular;
    private static Typeface robotoLight;

    private static HashMap<String, String> transliteHashMap;
    private static HashMap<String, String> articleTransliteHashMap;

    private static ImageLoader imageLoader;

    private static DisplayImageOptions options;

    // isSelectionMode
    private boolean selectionMode;

    // selection set
    private final Set<ArticleDto> selectionSet = new HashSet<ArticleDto>();

    // article type
    private String articleType;

    public ArticlesAdapter(Context context, final List<ArticleDto> objects, ArrayList<HotsDto> hightlites) {
		this.objects = objects;
		ctx = context;
		highLights = hightlites;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		robotoRegular = TypefaceUtil.get(context, TypefaceUtil.ROBOTO);
        robotoLight = TypefaceUtil.get(context, TypefaceUtil.ROBOTO_LIGHT);
		formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm");
		shortFormatter = new SimpleDateFormat("d MMMM yyyy, EEEE");
		transliteHashMap = SearchItemDto.getTransliteHashMap(context);
        articleTransliteHashMap = ArticleDto.getTranslateMap(context);
        imageLoader = ImageLoader.getInstance();
        // Each image shows a placeholder while loading and is cleared before loading, so a
        // recycled row never shows an old picture. Images are cached in memory and on disc, fade
        // in over 300 ms and are subsampled by powers of two.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.black_placeholder)
        .resetViewBeforeLoading()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new FadeInBitmapDisplayer(300))
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .build();

	}

	// кол-во элементов
	public int getCount() {
		return objects.size();
	}

	// элемент по позиции
	public Object getItem(int position) {
		return objects.get(position);
	}

	// id по позиции
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setObjects.
		return position;
	}

	// пункт списка
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View view;
		if (getItemViewType(position) == TYPE_HIGHLIGHT) {

			// With the default single view type a recycled view may be of either kind, so its tag
			// is checked. A reused pager keeps the highlights list it was built with.
			if (convertView != null && convertView.getTag() instanceof HighlightViewHolder) {

				view = convertView;

			} else {

				view = layoutInflater.inflate(R.layout.pager_hots_item, null);
				HighlightViewHolder highlightViewHolder = new HighlightViewHolder(view, highLights);
				view.setTag(highlightViewHolder);
			}

		} else {

			ArticleDto article = (ArticleDto) getItem(position);
            SelectableListItemViewHolder holder;

			if (convertView != null && convertView.getTag() instanceof SelectableListItemViewHolder) {

                holder = (SelectableListItemViewHolder) convertView.getTag();

                if (holder == null) {
                    view = layoutInflater.inflate(R.layout.news_list_item, null);
                    holder = new SelectableListItemViewHolder(this, view, ctx);
                    view.setTag(holder);
                } else {
                    view = convertView;
                }
			}
            else {
                view = layoutInflater.inflate(R.layout.news_list_item, null);
                holder = new SelectableListItemViewHolder(this, view, ctx);
                view.setTag(holder);
			}

            // holder populate
			if (articleType.equals("news")) {
				// articleType must be set through setObjects before the first getView. In news
				// mode position 0 is the placeholder, so the first real article, at 1, gets no
				// predecessor.
				if (position > 1) {
                    ArticleDto item = (ArticleDto) getItem(position - 1);
					holder.populateForm(article, item);
				}

				else {
					holder.populateForm(article, null);
				}

			} else {
				if (position > 0) {
                    ArticleDto item = (ArticleDto) getItem(position - 1);
					holder.populateForm(article, item);
				}

				else {
					holder.populateForm(article, null);
				}
			}

            // load image
            imageLoader.displayImage(article.getPicture(), holder.getNewsIconView(), options);

            // set selection mode
            holder.enableSelectionMode(selectionMode);
            holder.setSelected(selectionSet.contains(article));
		}

		return view;
	}

	/**
	 * A null entry marks the highlights pager, so only the placeholder added in news mode yields
	 * this type.
	 */
	@Override
	public int getItemViewType(int position) {
		// a null entry is the placeholder for the highlights pager
		if (getItem(position) == null) {
			return TYPE_HIGHLIGHT;
		}
		return TYPE_ARTICLE;
	}

    public void clear(){
        objects.clear();
    }

	/**
	 * Clears and refills the list the adapter was built with. It does not call
	 * notifyDataSetChanged; the caller must.
	 */
	public void setObjects(List<ArticleDto> objects, String articleType) {
		this.objects.clear();
		this.articleType = articleType;
		if (articleType.equals("news")) {
			this.objects.add(null);
		}
		this.objects.addAll(objects);
	}

	/**
	 * Affects only highlight views inflated after this call.
	 */
	public void setHighLights(ArrayList<HotsDto> highLights) {
		this.highLights = highLights;
	}

	public ArrayList<HotsDto> getHighLights() {
		return highLights;
	}

    private class HighlightViewHolder {

        private InfinitePagerAdapter viewPagerAdapter;
        private InfiniteViewPager viewPager;
        private ProgressBar pagerProgress;
        private InfiniteCirclePageIndicator pageIndicator;
        private RelativeLayout pagerContainer;
        private ArrayList<HotsDto> highLights;

        public HighlightViewHolder(View view, ArrayList<HotsDto> highLights) {

            this.highLights = highLights;
            pagerProgress = (ProgressBar) view.findViewById(R.id.pager_item_progress);
            viewPager = (InfiniteViewPager) view.findViewById(R.id.pager_item_infinite_view_pager);
            pageIndicator = (InfiniteCirclePageIndicator) view.findViewById(R.id.pager_item_infinite_view_pager_indicator);
            pagerContainer = (RelativeLayout) view.findViewById(R.id.pager_item_container);

            initPagerAdapter();
            countMetrics(pagerContainer);
        }

        private void initPagerAdapter() {

            // With a null or empty list the progress bar stays and no pager, tap handling or
            // auto-scroll is set up.
            if (highLights != null && highLights.size() > 0) {

                pagerProgress.setVisibility(View.GONE);

                viewPagerAdapter = new InfinitePagerAdapter(new MainAdapter(ctx, highLights));

                viewPager.setOffscreenPageLimit(10);
                viewPager.setAdapter(viewPagerAdapter);
                viewPagerAdapter.setOneItemMode();
                pageIndicator.setViewPager(viewPager);
                pageIndicator.setSnap(true);

                // Track the pager scroll state
                pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    private int mPreviousState = 0;
                    private Object touchTarget;

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.d("DEBUG", "onPageScrollStateChanged");
                        if (mPreviousState == ViewPager.SCROLL_STATE_IDLE) {
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                touchTarget = viewPager;
                            }
                        } else if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                            touchTarget = null;
                        }
                        mPreviousState = state;
                    }
                });

                // Add tap gesture detector to handle click even when swipe gesture is not confirmed
                final GestureDetector tapGestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {

                        String trackedHighlit = "/mobile/highlight/?id=%1$s";
                        // The modulo maps the pager position back into the list. With 3
                        // highlights, item 7 gives index 1.
                        String id = String.valueOf(highLights.get(viewPager.getCurrentItem() % highLights.size()).getId());
                        trackedHighlit = String.format(trackedHighlit, id);

                        MRGService.instance().sendGAScreen(trackedHighlit);
                        onHightlitesClick();
                        // Returning false leaves the event unconsumed.
                        return false;
                    }
                });

                // Auto-scroll the pager every 10 seconds
                final Handler h = new Handler();
                // Moves to the next page, or wraps to 0 at the adapter's last page, then schedules
                // itself again in 10 s. A pager no longer on a window, as once its screen is
                // closed, stops.
                final Runnable r = new Runnable() {
                    public void run() {
                        if (viewPager.getWindowToken() == null) {
                            return;
                        }

                        int i = 0;
                        if (viewPager.getCurrentItem() + 1 < viewPagerAdapter.getCount()) {
                            i = viewPager.getCurrentItem() + 1;
                        }

                        viewPager.setCurrentItem(i, true);
                        h.postDelayed(this, 10000);
                    }

                };
                h.postDelayed(r, 10000);

                // Add on touch listener
                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Every touch feeds the tap detector and restarts the 10 s delay, so
                        // auto-scroll waits while the user interacts. Returning false lets the
                        // pager still handle swipes.
                        tapGestureDetector.onTouchEvent(event);
                        h.removeCallbacks(r);
                        h.postDelayed(r, 10000);
                        return false;
                    }
                });
            }
        }

        private void onHightlitesClick() {

            HotsDto currentHots = highLights.get(viewPager.getCurrentItem() % highLights.size());

            MRGSMetrics.addMetric(ConstsUtil.MRGS_METRICS_SHOW_HIGHLIGHT, 1, 0, currentHots.getId());

            // Alias must be non-null. "game" opens the game screen; any other alias opens the
            // article screen with that alias.
            if (currentHots.getAlias().equals("game")) {
                GameActivity.startGameActivity(ctx, currentHots.getId(), ctx.getString(R.string.analitics_index_link_mask));
            }
            else {
                ExtendedArticleActivity.startArticleActivity(ctx, currentHots.getId(), currentHots.getAlias(),  ctx.getString(R.string.analitics_index_link_mask));
            }
        }

        private void countMetrics(RelativeLayout view) {

            DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();

            int pxWidth = displayMetrics.widthPixels;
            // The height is set to 10/16 of the screen width using integer division. A 1080 px
            // width gives 67 × 10 = 670 px.
            int multiplier = pxWidth / 16;
            int pxHeight = multiplier * 10;

            view.setLayoutParams(new AbsListView.LayoutParams(pxWidth, pxHeight));

        }
    }

    public boolean isSelectionModeEnabled() {
        return selectionMode;
    }

    public void enableSelectionMode(boolean enable) {
        // Turning selection off drops every selected item, and the list is redrawn either way.
        selectionMode = enable;
        if (!enable)
            selectionSet.clear();
        notifyDataSetChanged();
    }

    public void setItemSelection(ArticleDto articleModel, boolean isSelected) {
        // A set, so selecting an item twice keeps one entry. The list is not redrawn here.
        if (isSelected) {
            selectionSet.add(articleModel);
        }
        else if (selectionSet.contains(articleModel)) {
            selectionSet.remove(articleModel);
        }
    }

    public List<ArticleDto> getSelectedItems() {
        // A copy, in no fixed order.
        return new ArrayList<ArticleDto>(selectionSet);
    }

    public void deleteSelectedItems() {
        // Keeps the order of the unselected items and then empties the selection. The caller must
        // notify the adapter.
        List<ArticleDto> temp = new ArrayList<ArticleDto>(objects);
        objects.clear();
        for (ArticleDto ar: temp) {
            if (!selectionSet.contains(ar))
                objects.add(ar);
        }
        selectionSet.clear();
    }
}
