/*
 * Shows games in tabs for either mobile or PC/console and adds an action-bar search over them. A
 * ViewPager filled by WhatsplayFragmentAdapter holds the tabs, and any page change, scroll or
 * focus change tells each tab fragment to dismiss its popup. Typing in the SearchView is debounced
 * by a 700 ms timer. After that, search runs a SearchCommand off the main thread and afterSearch
 * replaces or extends the SearchListView on the UI thread. currentSearchRequest and
 * currentSearchPage are shared state: the timer and pull-up refresh set them, and afterSearch
 * compares against them to drop replies for an old query.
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
import ru.pelraro.games.adapter.WhatsplayFragmentAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.SearchCommand;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.util.SortUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.view.SearchListView;

@EFragment
public class GameListFragment extends BaseFragment
{
    /**
     * Argument key for the mobile flag; onCreateView reads it to pick the tab set and the
     * action-bar title.
     */
    public static final String MOBILE = "MOBILE";

    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    private WhatsplayFragmentAdapter adapter;

    private SearchListView searchListView;
    private CountDownTimer timerSearch;
    /**
     * Last query that passed the length check, or empty after the field was cleared; replies for
     * any other word are ignored.
     */
    private String currentSearchRequest;
    /**
     * 1-based page of the current query, reset to 1 by each new or cleared query and raised by
     * each pull-up.
     */
    private int currentSearchPage;

    public static GameListFragment createInstance(boolean isMobile)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MOBILE, isMobile);

        // Instantiates the subclass so search and afterSearch go through its thread hand-offs; a
        // plain GameListFragment would run the search command on the calling thread.
        GameListFragment_ fragment = new GameListFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the search item is added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.game_list_fragment, container, false);
        // Relies on arguments set by createInstance; an absent key reads as false, giving the PC
        // list.
        boolean isMobile = getArguments().getBoolean(MOBILE);
        initViews(view, isMobile);
        initActionBar(isMobile);

        return view;
    }

    private void initViews(View view, boolean isMobile) {
        pageIndicator = (TabPageIndicator) view.findViewById(R.id.activity_whatsplay_tabindicator);
        viewPager = (ViewPager) view.findViewById(R.id.activity_whatsplay_viewpager);
        searchListView = (SearchListView) view.findViewById(R.id.news_list_activity_search_list_view);

        adapter = new WhatsplayFragmentAdapter(getChildFragmentManager(), getActivity(), isMobile);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // Keeps two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);

        searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the check. Example: after a search for "mario"
                // returned page 1, a pull-up makes it 2 and calls search("mario", 2), whose reply
                // is appended. With a query of two or fewer characters, a pull-up only ends the
                // refresh indicator.
                currentSearchPage++;
                if (currentSearchRequest != null && !currentSearchRequest.equals("") && currentSearchRequest.length() > 2) {
                    search(currentSearchRequest, currentSearchPage);
                } else {
                    searchListView.onRefreshComplete();
                }
            }
        });

        viewPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                dismissPopup();
            }
        });

        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                dismissPopup();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dismissPopup();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                dismissPopup();
            }
        });
    }

    private void dismissPopup()
    {
        // Each adapter item is cast to WhatsplayFragment, so the adapter must only hold that type;
        // null items are skipped.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            WhatsplayFragment fragment = (WhatsplayFragment) adapter.getItem(i);

            if (fragment != null)
                fragment.dismissPopup();
        }
    }

    @Background
    protected void search(String word, int page)
    {
        // Runs on a background thread through the subclass. The command executes synchronously
        // here, and its Bundle is passed on with firstPage true only for page 1.
        SearchCommand command = new SearchCommand(word, page, 80);
        Bundle result = CommandExecutor.executeCommand(getApplicationContext(), command);

        afterSearch(result, page == 1, word);
    }

    @UiThread
    protected void afterSearch(Bundle result, boolean firstPage, String word)
    {
        // CODE 0 means success. Any other code, or a late reply for a query since changed or
        // cleared, leaves the current list untouched.
        if (result.getInt("CODE") == 0 && word.equals(currentSearchRequest))
        {
            // RESULT is read as a serialized list and filtered by SortUtil before display.
            ArrayList<SearchItemDto> searchResult = (ArrayList<SearchItemDto>) result.getSerializable("RESULT");
            ArrayList<SearchItemDto> gameSearchResult = SortUtil.getArticleListSearchResult(searchResult);

            // Page 1 replaces the list, and later pages append to it.
            if (firstPage) {
                searchListView.setItemsList(gameSearchResult);
            } else {
                searchListView.addToItemsList(gameSearchResult);
            }
        }

        // Called on every path, including failure and stale replies, so the pull-up indicator
        // always stops.
        searchListView.onRefreshComplete();
    }

    private void initActionBar(boolean isMobile)
    {
        if (isMobile) {
            getSupportActionBar().setTitle(R.string.mobile_games_title);
        } else {
            getSupportActionBar().setTitle(R.string.games_title);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TypefaceUtil.setCustomSherlockTitleStyle(getActivity());
        getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The search item collapses into an icon. Expanding it turns off the action bar's custom
        // view, shows the search list and swaps the logo icon; collapsing reverses all three.
        SearchView searchView = initSearch();

        MenuItem searchMenuItem = menu.add(R.string.search_text);
        searchMenuItem.setIcon(R.drawable.icon_search_button)
              .setActionView(searchView);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                dismissPopup();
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

        // COLLAPSE_ACTION_VIEW is what makes the item expand and collapse, so the listener above
        // fires.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchListView.setClosedSearchMenuItem(searchMenuItem);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private SearchView initSearch()
    {
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_text));
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit to the SearchView's default handling; searching is
                // driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                boolean result = true;
                // Cancelling the previous timer debounces typing. Example: "m", "ma", "mar" each
                // typed within 700 ms leave only the "mar" timer to finish, which calls
                // search("mar", 1).
                if (timerSearch != null) {
                    timerSearch.cancel();
                }
                // Clearing the field resets the page and request at once and empties the list. It
                // also makes afterSearch discard any reply still in flight, since no searched word
                // equals the cleared request.
                if (newText.length() == 0) {
                    currentSearchPage = 1;
                    currentSearchRequest = "";
                    searchListView.clearItems();
                } else {
                    timerSearch = new CountDownTimer(700, 700) {
                        public void onTick(long millisUntilFinished)
                        {
                        }

                        public void onFinish()
                        {
                            // Texts of one or two characters start a timer but never search,
                            // leaving the previous request and page in place.
                            if (!newText.equals("") && newText.length() > 2) {
                                currentSearchPage = 1;
                                currentSearchRequest = newText;
                                search(currentSearchRequest, 1);
                            }
                        }
                    };
                    timerSearch.start();
                    result = false;
                }
                return result;
            }

        });

        return searchView;
    }
}
