/*
 * Hosts a tabbed pager of lists for one article type, plus a search action in the action bar. Each
 * keystroke restarts a 700 ms timer. When it fires with three or more characters, search runs
 * SearchCommand in the background and afterSearch shows the results on the UI thread. Page 1
 * replaces the search list, and pulling up appends the next page. onStart logs a Flurry event
 * every time, but sends the GA screen and the mail counters only on the first start of an
 * instance. mCurrentSearchRequest and mCurrentSearchPage are the shared search state that the
 * timer, the pull-up handler and afterSearch read and update.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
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

@EFragment
public class FilteredListFragment extends BaseFragment {
    public static final String EXTRA_ARTICLE_TYPE = "article_type";
    // Delay in ms after the last keystroke before a search is started
    private static final long SEARCH_DELAY = 700L;

    private String mArticleType;
    /**
     * Filled in onStart for "articles" and "video"; it stays empty for any other type.
     */
    private String mPageMailUrl = "";

    private TabPageIndicator mPageIndicator;
    private ViewPager mViewPager;
    private SearchListView mSearchListView;

    private CountDownTimer mSearchTimer;
    /**
     * Page of the last search request. It is 1 for a new query, incremented by pull-up and
     * decremented when a later page fails.
     */
    private int mCurrentSearchPage;
    /**
     * Query the shown results belong to. afterSearch drops replies for any other word.
     */
    private String mCurrentSearchRequest;
    /**
     * Limits the GA screen and mail-counter tracking to the first onStart of this instance.
     */
    private boolean mFirstLaunch = true;
    private FilteredFragmentAdapter mAdapter;

    public static FilteredListFragment createInstance(String articleType) {
        FilteredListFragment_ result = new FilteredListFragment_();
        Bundle args = new Bundle();
        args.putString(EXTRA_ARTICLE_TYPE, articleType);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArticleType = getArguments().getString(EXTRA_ARTICLE_TYPE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and no search item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filtered_list_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        String pageAnaliticsUrl = "";
        // mArticleType must be non-null. For other types the GA screen is sent with an empty URL.
        if (mArticleType.equals("articles")) {
            pageAnaliticsUrl = getString(R.string.analitics_page_pattern);
            pageAnaliticsUrl = pageAnaliticsUrl.concat(getString(R.string.analitics_articles_link_mask));
            mPageMailUrl = getString(R.string.analitics_index_link_mask);
            mPageMailUrl = mPageMailUrl.concat(getString(R.string.analitics_articles_link_mask));
        } else if (mArticleType.equals("video")) {
            pageAnaliticsUrl = getString(R.string.analitics_page_pattern);
            pageAnaliticsUrl = pageAnaliticsUrl.concat(getString(R.string.analitics_video_link_mask));
            mPageMailUrl = getString(R.string.analitics_index_link_mask);
            mPageMailUrl = mPageMailUrl.concat(getString(R.string.analitics_video_link_mask));
        }
        MRGService.instance().flurryEvent("pc/" + mArticleType);
        if (mFirstLaunch) {
            MRGService.instance().sendGAScreen(pageAnaliticsUrl);
            // Must follow the branch above, because trackTomailCounter reads mPageMailUrl in the
            // background.
            trackTomailCounter();
            mFirstLaunch = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchView searchView = initSearch();
        MenuItem searchMenuItem = menu.add(R.string.search_text);
        searchMenuItem.setIcon(R.drawable.icon_search_button).setActionView(searchView);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Expanding search hides the custom action-bar view, shows the search list
                        // and swaps the logo; collapsing reverses all three.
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

        // COLLAPSE_ACTION_VIEW makes the item expand into the SearchView, and the expand and
        // collapse callbacks above fire only for such items.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mSearchListView.setClosedSearchMenuItem(searchMenuItem);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Background
    protected void trackTomailCounter() {
        trackTomailCounterService(mPageMailUrl, getString(R.string.analitics_index_link_mask));
    }

    private void initViews(View view) {
        mPageIndicator = (TabPageIndicator) view.findViewById(R.id.activity_important_tabindicator);
        mViewPager = (ViewPager) view.findViewById(R.id.activity_important_viewpager);
        mSearchListView = (SearchListView) view.findViewById(R.id.activity_important_search_list_view);

        // Uses the child fragment manager because the pager's pages are nested inside this
        // fragment.
        mAdapter = new FilteredFragmentAdapter(mArticleType, getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mAdapter);
        mPageIndicator.setViewPager(mViewPager);
        mViewPager.setOffscreenPageLimit(1);

        mSearchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances even when no search is sent. A new query resets it to 1 in the
                // timer.
                mCurrentSearchPage++;
                if (mCurrentSearchRequest != null && !mCurrentSearchRequest.equals("") && mCurrentSearchRequest.length() > 2) {
                    search(mCurrentSearchRequest, mCurrentSearchPage);
                } else {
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
                // Returning false leaves submit to SearchView's default handling; searching is
                // driven only by the text-change timer.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Cancelling the pending timer means only text left unchanged for SEARCH_DELAY is
                // searched. For "abcd" typed with keys 300 ms apart, the timers for "a", "ab" and
                // "abc" are cancelled and only "abcd" is searched, 700 ms after the last key.
                if (mSearchTimer != null) {
                    mSearchTimer.cancel();
                }

                // Clearing the text empties results at once without waiting. Any late reply then
                // fails the word check in afterSearch.
                if (newText.length() == 0) {
                    mCurrentSearchPage = 1;
                    mCurrentSearchRequest = "";
                    mSearchListView.clearItems();
                } else {
                    // The tick interval equals the total, and only onFinish does work.
                    mSearchTimer = new CountDownTimer(SEARCH_DELAY, SEARCH_DELAY) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // Text of one or two characters cancels the previous timer but sends
                            // nothing and leaves mCurrentSearchRequest unchanged.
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
        Bundle result = CommandExecutor.executeCommand(getApplicationContext(), command);
        // Page 1 is treated as a new result set to replace the list; any other page appends.
        afterSearch(result, page == 1, word);
    }

    @UiThread
    protected void afterSearch(Bundle result, boolean isFirstPage, String word) {
        // A late reply for a query since changed or cleared leaves the results and the page alone.
        boolean current = word.equals(mCurrentSearchRequest);
        if (result.getInt("CODE") == 0 && current) {
            ArrayList<SearchItemDto> searchResult = (ArrayList<SearchItemDto>) result.getSerializable("RESULT");
            // Results pass through SortUtil.getArticleListSearchResult before they are shown.
            ArrayList<SearchItemDto> gameSearchResult = SortUtil.getArticleListSearchResult(searchResult);

            if (isFirstPage) {
                mSearchListView.setItemsList(gameSearchResult);
            } else {
                mSearchListView.addToItemsList(gameSearchResult);
            }
        } else if (!isFirstPage && current) {
            // A page that failed is asked for again on the next pull.
            mCurrentSearchPage--;
        }
        // Runs for every reply, including failed and stale ones, so the pull indicator always
        // stops. For example, if page 3 fails, the page drops back to 2 and the next pull asks for
        // 3 again.
        mSearchListView.onRefreshComplete();
    }
}
