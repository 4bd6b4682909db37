/*
 * Shows one article category, picked by the EXTRA_ARTICLE_TYPE extra ("articles" or "video"), as
 * tabbed pages from FilteredFragmentAdapter, with an action-bar search that overlays a
 * SearchListView. Typing is debounced, and queries of three or more characters go to search.
 * search runs SearchCommand in the background and hands the Bundle to afterSearch on the UI
 * thread. The text listener, the pull-up paging and afterSearch share mCurrentSearchRequest and
 * mCurrentSearchPage: the first two set them, and afterSearch drops replies whose word no longer
 * matches. onStart sends analytics on every start and the mail counter only once per instance.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.FilteredFragmentAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.SearchCommand;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.util.SortUtil;
import ru.pelraro.games.view.SearchListView;
import ru.pelraro.mrgservice.MRGService;

@EActivity
public class FilteredArticlesListActivity extends LeftMenuActivity {

	/**
	 * The extra must be present, because onCreate calls equals on the value without a null check.
	 */
	public static final String EXTRA_ARTICLE_TYPE = "article_type";

	private TabPageIndicator mPageIndicator;
	private ViewPager mViewPager;

	private FilteredFragmentAdapter mAdapter;

	private String mArticleType;

	/**
	 * The page of the next pull-up request; it is reset to 1 by each new query and by clearing the
	 * text.
	 */
	private int mCurrentSearchPage;
	/**
	 * The query that replies must match in afterSearch; it is set to "" when the text is cleared,
	 * so a late reply is then ignored.
	 */
	private String mCurrentSearchRequest;
	private CountDownTimer mSearchTimer;
	private SearchListView mSearchListView;

	/**
	 * Filled by onStart only for "articles" and "video"; any other type leaves it empty when
	 * trackTomailCounter reads it.
	 */
	private String mPageMailUrl = "";
	
	/**
	 * Limits the screen view and mail counter to the first onStart of this instance, so coming
	 * back from another activity does not count the page again.
	 */
	private boolean mFirstLaunch = true; 

	public static void startArticlesActivity(Context context, String articlesStr) {
		Intent intent = new Intent(context, FilteredArticlesListActivity_.class);
		intent.putExtra(EXTRA_ARTICLE_TYPE, articlesStr);
		// If an instance is already in the task, the activities above it are cleared instead of
		// another copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read first, because getMenuItemId and initViews both depend on the type.
		mArticleType = getIntent().getStringExtra(EXTRA_ARTICLE_TYPE);
		setCurrentHighlightedMenuItem(getMenuItemId());
		// The layout is set before super.onCreate, and initViews after it looks up views in this
		// layout.
		setContentView(R.layout.filtered_articles_list_activity);
		super.onCreate(savedInstanceState);
		initViews();

		if (mArticleType.equals("articles")) {
			clearCouner("articles", getApplicationContext());
		}
		else if (mArticleType.equals("video")) {
			clearCouner("video", getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen is reported under ArticlesListActivity's class name, not this class's.
		MRGService.instance().sendGAScreen(ArticlesListActivity.class.getName());
		String pageAnaliticsUrl = "";
		if (mArticleType.equals("articles")) {
			pageAnaliticsUrl = getString(R.string.analitics_page_pattern).concat(
					getString(R.string.analitics_articles_link_mask));
			mPageMailUrl = getString(R.string.analitics_index_link_mask)
					.concat(getString(R.string.analitics_articles_link_mask));
		}
		else if (mArticleType.equals("video")) {
			pageAnaliticsUrl = getString(R.string.analitics_page_pattern).concat(
					getString(R.string.analitics_video_link_mask));
			mPageMailUrl = getString(R.string.analitics_index_link_mask)
					.concat(getString(R.string.analitics_video_link_mask));
		}
		// Sent on every start; for example, "video" gives the event "pc/video".
		MRGService.instance().flurryEvent("pc/" + mArticleType);
		if (mFirstLaunch) {
			MRGService.instance().sendGAScreen(pageAnaliticsUrl);
			trackTomailCounter();
			mFirstLaunch = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SearchView searchView = initSearch();

		MenuItem searchMenuItem = menu.add(R.string.search_text);
		searchMenuItem.setIcon(R.drawable.icon_search_button).setActionView(searchView);
		MenuItemCompat.setOnActionExpandListener(searchMenuItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						// While expanded, the custom action-bar view is hidden and the result list
						// covers the pager; collapsing reverses both.
						getSupportActionBar().setDisplayShowCustomEnabled(false);
						mSearchListView.show(true);
						getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo);
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						getSupportActionBar().setDisplayShowCustomEnabled(true);
						mSearchListView.show(false);
						getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);
						return true;
					}
				});
		// COLLAPSE_ACTION_VIEW makes the item expand into the SearchView, which is what fires the
		// expand and collapse callbacks.
		MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Passes the item to the list so the list itself can collapse the search.
		mSearchListView.setClosedSearchMenuItem(searchMenuItem);

		return super.onCreateOptionsMenu(menu);
	}

	@Background
	protected void trackTomailCounter() {
		// onStart fills mPageMailUrl before calling this, so the URL for the category is already
		// set when the counter is sent.
		trackTomailCounterService(mPageMailUrl, getString(R.string.analitics_index_link_mask));
	}

	private void initViews() {
		mPageIndicator = (TabPageIndicator) findViewById(R.id.activity_important_tabindicator);

		mViewPager = (ViewPager) findViewById(R.id.activity_important_viewpager);

		mSearchListView = (SearchListView) findViewById(R.id.activity_important_search_list_view);

		mAdapter = new FilteredFragmentAdapter(mArticleType, getSupportFragmentManager(), this);

		mViewPager.setAdapter(mAdapter);
		mPageIndicator.setViewPager(mViewPager);
		// Keeps one page on each side of the current tab alive.
		mViewPager.setOffscreenPageLimit(1);

		mSearchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// do nothing
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page advances even when no request follows. For example, after "mario" loads
				// page 1, a pull sends search("mario", 2).
				mCurrentSearchPage++;
				// Uses the same three-character minimum as the debounce timer.
				if (mCurrentSearchRequest != null && !mCurrentSearchRequest.equals("") && mCurrentSearchRequest.length() > 2) {
					search(mCurrentSearchRequest, mCurrentSearchPage);
				}
				else {
					// Without a request, the refresh indicator would keep spinning, because only
					// afterSearch stops it otherwise.
					mSearchListView.onRefreshComplete();
				}
			}
		});
	}

	private SearchView initSearch() {
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getString(R.string.search_text));
		searchView.setIconifiedByDefault(true);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to SearchView's default handling; searches start
				// only from text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// Cancelling the pending timer means only the last burst of typing leads to a
				// search.
				if (mSearchTimer != null) {
					mSearchTimer.cancel();
				}

				if (newText.length() == 0) {
					mCurrentSearchPage = 1;
					mCurrentSearchRequest = "";
					mSearchListView.clearItems();
				}
				else {
					// Debounce typing: search only after 700 ms without changes
					mSearchTimer = new CountDownTimer(700, 700) {

						@Override
						public void onTick(long millisUntilFinished) {
							// do nothing.
						}

						@Override
						public void onFinish() {
							// Text of one or two characters does nothing when the timer ends, so
							// the previous request and its list stay as they were.
							if (newText.length() > 2) {
								mCurrentSearchPage = 1;
								mCurrentSearchRequest = newText;
								search(mCurrentSearchRequest, 1);
							}
						}

					};
					mSearchTimer.start();
				}

				return true;
			}
		});
		return searchView;
	}

	@Background
	protected void search(String word, int page) {
		SearchCommand command = new SearchCommand(word, page, 80);
		Bundle result = CommandExecutor.executeCommand(this, command);
		// Page 1 replaces the list; any later page is appended to it.
		afterSearch(result, page == 1, word);
	}

	@UiThread
	protected void afterSearch(Bundle result, boolean firstPage, String word) {
		// Only CODE 0 for the query still current updates the list. On any other code, or a late
		// reply for a query since changed or cleared, the list stays as it was, but the refresh
		// indicator is still stopped.
		if (result.getInt("CODE") == 0 && word.equals(mCurrentSearchRequest)) {
			// The cast relies on the command storing an ArrayList of SearchItemDto under "RESULT".
			ArrayList<SearchItemDto> searchResult = (ArrayList<SearchItemDto>) result.getSerializable("RESULT");
			ArrayList<SearchItemDto> gameSearchResult = SortUtil.getArticleListSearchResult(searchResult);
			if (firstPage) {
				mSearchListView.setItemsList(gameSearchResult);
			}
			else {
				mSearchListView.addToItemsList(gameSearchResult);
			}
		}
		mSearchListView.onRefreshComplete();
	}

	private String getMenuItemId() {
		// Maps the category to the menu entry to highlight; any other type gives null.
		return mArticleType.equals("articles") ? getString(R.string.menu_item_pages) : mArticleType
				.equals("video") ? getString(R.string.menu_item_video) : null;
	}

}
