/*
 * Screen with a tabbed ViewPager and an action-bar menu that changes with the selected tab: tab 1
 * gets a search field, the other tabs a tracking button. Typed text is debounced by a 700 ms timer
 * and then searched off the UI thread. Pulling up the results list loads the next page of the same
 * query, and results that arrive for an out-of-date query are dropped. Both the screen and the
 * tracking button send a user who is not logged in to AuthorizationActivity, and onActivityResult
 * continues from there on success.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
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
import ru.pelraro.games.adapter.ImportantFragmentAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.SearchCommand;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.SortUtil;
import ru.pelraro.games.view.SearchListView;

@EActivity
public class ImportantActivity extends LeftMenuActivity
{

	private static final int REQUEST_AUTH_CODE = 1;

	private static final int REQUEST_AUTH_TRACKING_CODE = 2;
	private TabPageIndicator pageIndicator;
	private ViewPager viewPager;
	private ImportantFragmentAdapter adapter;
	private SearchListView searchListView;
	private CountDownTimer timerSearch;
	/**
	 * Query whose results the list shows; set only when a debounced search starts, and used to
	 * reject late replies.
	 */
	private String currentSearchRequest;
	/**
	 * 1-based page of currentSearchRequest; reset to 1 for a new query and raised by each pull-up.
	 */
	private int currentSearchPage;
	private boolean isSearch = false;

	public static void start(Context context)
	{
		Intent intent = new Intent(context, ImportantActivity_.class);
		// With CLEAR_TOP, an instance already in the task is reached by finishing the activities
		// above it, so repeated starts do not pile copies onto the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle inState)
	{
		setContentView(R.layout.activity_important);
		setCurrentHighlightedMenuItem(getString(R.string.menu_item_important));
		super.onCreate(inState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		initViews();
		// The login screen opens on top, but this screen is fully built first; after a successful
		// login onActivityResult restarts it.
		if (!SharedPreferencesUtil.isAuth(this))
		{
			AuthorizationActivity.startForResult(this, REQUEST_AUTH_CODE);
		}
		clearCouner("important", getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK with one of the two request codes is acted on. An OK result with any
		// other code is neither handled nor passed to super, while every non-OK result is passed
		// on.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_AUTH_CODE:
					start(this);
					finish();
					break;
				case REQUEST_AUTH_TRACKING_CODE:
					TrackingActivity.start(this);
					break;
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initViews()
	{
		pageIndicator = (TabPageIndicator) findViewById(R.id.activity_important_tabindicator);
		viewPager = (ViewPager) findViewById(R.id.activity_important_viewpager);
		searchListView = (SearchListView) findViewById(R.id.activity_important_search_list_view);

		adapter = new ImportantFragmentAdapter(getSupportFragmentManager(), this);

		viewPager.setAdapter(adapter);

		pageIndicator.setViewPager(viewPager);

		viewPager.setOffscreenPageLimit(1);

		searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Requests the next page of the current query, e.g. page 3 after pages 1 and 2;
				// without a query of at least 3 characters the spinner is just stopped.
				currentSearchPage++;
				if (currentSearchRequest != null && !currentSearchRequest.equals("") && currentSearchRequest.length() > 2)
				{
					search(currentSearchRequest, currentSearchPage);
				}
				else
				{
					searchListView.onRefreshComplete();
				}
			}
		});

		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Tab 1 is the search tab; invalidateOptionsMenu makes the system call
				// onCreateOptionsMenu again, so the menu matches the new tab.
				isSearch = position == 1;
				invalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	/**
	 * Runs off the UI thread and hands the bundle to afterSearch on the UI thread. Page 1 replaces
	 * the list, and later pages append to it. The result of a query typed over since is dropped.
	 */
	@Background
	protected void search(String request, int currentPage)
	{
		SearchCommand command = new SearchCommand(request, currentPage, 80);
		// The command runs synchronously, which is why this method must stay on a background
		// thread.
		Bundle bundle = CommandExecutor.executeCommand(this, command);
		afterSearch(bundle, (currentPage == 1), request);
	}

	@UiThread
	protected void afterSearch(Bundle bundle, boolean isRefresh, String request)
	{
		// CODE 0 means success. Any other code, or a late reply for a query since changed or
		// cleared, leaves the list unchanged but still ends the refresh below.
		int code = bundle.getInt("CODE");

		if (code == 0 && request.equals(currentSearchRequest))
		{
			ArrayList<SearchItemDto> result = (ArrayList<SearchItemDto>) bundle.getSerializable("RESULT");
			ArrayList<SearchItemDto> searchDto = SortUtil.getArticleListSearchResult(result);
			if (isRefresh)
			{
				searchListView.setItemsList(searchDto);
			}
			else
			{
				searchListView.addToItemsList(searchDto);
			}
		}

		searchListView.onRefreshComplete();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		if (!isSearch)
		{
			menu.add(Menu.NONE, R.id.menu_tracking, Menu.NONE, R.string.share_text).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					if (!SharedPreferencesUtil.isAuth(ImportantActivity.this))
					{
						AuthorizationActivity.startForResult(ImportantActivity.this, REQUEST_AUTH_TRACKING_CODE);
					}
					else
					{
						TrackingActivity.start(ImportantActivity.this);
					}
					// Returning false leaves the click unconsumed, so the normal menu item
					// handling still receives it.
					return false;
				}
			}).setIcon(R.drawable.ic_eye_actionbar);
			MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_tracking), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		else
		{
			SearchView searchView = initSearch();

			MenuItem searchMenuItem = menu.add(R.string.search_text);

			searchMenuItem.setIcon(R.drawable.icon_search_button)
					.setActionView(searchView);
			MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener()
					{
						@Override
						public boolean onMenuItemActionExpand(MenuItem item)
						{
							// Expanding hides the custom action-bar view and shows the search list
							// over the pager; collapsing below restores both and the menu icon.
							getSupportActionBar().setDisplayShowCustomEnabled(false);
							searchListView.show(true);
							getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo);
							return true;
						}

						@Override
						public boolean onMenuItemActionCollapse(MenuItem item)
						{
							getSupportActionBar().setDisplayShowCustomEnabled(true);
							searchListView.show(false);
							getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);
							return true;
						}
					});
			// COLLAPSE_ACTION_VIEW lets the item expand into the SearchView and collapse again,
			// which is what fires the listener above.
			MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			searchListView.setClosedSearchMenuItem(searchMenuItem);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private SearchView initSearch()
	{
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getString(R.string.search_text));
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Returning false leaves submit to the SearchView's default handling; searching is
				// driven only by text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText)
			{
				// Every keystroke cancels the pending timer, so only text left unchanged for 700
				// ms reaches onFinish: typing hal and then halo quickly searches only halo.
				if (timerSearch != null)
				{
					timerSearch.cancel();
				}
				// debounce: search only after typing pauses
				timerSearch = new CountDownTimer(700, 700) {
					@Override
					public void onTick(long millisUntilFinished)
					{
					}

					@Override
					public void onFinish()
					{
						// Queries need at least 3 characters; ab is ignored, and the previous
						// results stay on screen.
						if (!newText.equals("") && newText.length() > 2)
						{
							// Page and query are set before the call, so afterSearch accepts the
							// reply and treats it as a fresh list.
							currentSearchPage = 1;
							currentSearchRequest = newText;
							search(currentSearchRequest, 1);
						}
					}
				};
				timerSearch.start();
				return false;
			}
		});
		return searchView;
	}


}
