/*
 * Games screen with a tabbed pager of fragments, plus an action-bar search that lays a paged
 * result list over the pager. The MOBILE launch extra picks mobile or PC/console content for both
 * the fragment adapter and the title. Typing is debounced by a timer. Once the text has settled at
 * three or more characters, search runs on a background thread and afterSearch posts the reply
 * back, replacing the list for page 1 and appending for later pages. currentSearchRequest and
 * currentSearchPage are shared by the text listener, the pull-up handler and afterSearch, which
 * ignores replies for a query no longer current.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.WhatsplayFragmentAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.SearchCommand;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.fragment.WhatsplayFragment;
import ru.pelraro.games.util.SortUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.view.SearchListView;

@EActivity
public class WhatsplayActivity extends LeftMenuActivity {

    private SearchListView searchListView;
    private WhatsplayFragmentAdapter adapter;
    /**
     * Query the result list belongs to; empty means no active search. afterSearch compares each
     * reply's query against it.
     */
    private String currentSearchRequest = "";
    /**
     * Last requested result page: set to 1 for a new query, raised by one on each pull-up.
     */
    private int currentSearchPage;
    /**
     * Pending debounce timer; each text change cancels it, so only the timer from the last
     * keystroke fires.
     */
    private CountDownTimer timerSearch;
    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    /**
     * Intent extra key: true selects mobile games, false PC and console games.
     */
    public static final String MOBILE = "MOBILE";

    /**
     * Opens the PC and console variant.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WhatsplayActivity_.class);
        intent.putExtra(MOBILE,false);
        context.startActivity(intent);
    }

    /**
     * Opens the mobile variant.
     */
    public static void startMobile(Context context) {
        Intent intent = new Intent(context, WhatsplayActivity_.class);
        intent.putExtra(MOBILE,true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_whatsplay);
        setCurrentHighlightedMenuItem(getString(R.string.menu_item_games));
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Needs the extras to be present, which start and startMobile always provide; a launch
        // with no extras at all makes getExtras() return null here.
        boolean mobile = getIntent().getExtras().getBoolean(MOBILE);
        initViews(mobile);
        initActionBar(mobile);
    }

    private void initViews(boolean mobile) {

        pageIndicator = (TabPageIndicator) findViewById(R.id.activity_whatsplay_tabindicator);
        viewPager = (ViewPager) findViewById(R.id.activity_whatsplay_viewpager);
        searchListView = (SearchListView) findViewById(R.id.news_list_activity_search_list_view);

        adapter = new WhatsplayFragmentAdapter(getSupportFragmentManager(), this,mobile);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // Keeps two pages on each side of the current tab alive, so their fragments are not
        // recreated when swiping nearby.
        viewPager.setOffscreenPageLimit(2);
        searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The page advances before the check; a new query resets it to 1. For query
                // "mario", successive pull-ups request pages 2, 3 and so on.
                currentSearchPage++;
                // Same three-character minimum as the debounce; otherwise the refresh indicator is
                // stopped at once so it does not stay spinning.
                if (!currentSearchRequest.equals("") && currentSearchRequest.length() > 2) {
                    search(currentSearchRequest, currentSearchPage);
                } else {
                    searchListView.onRefreshComplete();
                }

            }
        });
        // Losing or gaining focus on the pager closes any popup open in a fragment.
        viewPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                dismissPopup();
            }
        });

        // Any page selection, scroll step or scroll-state change closes popups, so none stays over
        // a page that is moving away.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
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

    /**
     * Walks every adapter position and casts each item to WhatsplayFragment, so the adapter must
     * return only that type; null items are skipped.
     */
    private void dismissPopup() {

        for (int i=0; i<adapter.getCount(); i++){
            WhatsplayFragment wf =  (WhatsplayFragment) adapter.getItem(i);
            if (wf!=null)
                wf.dismissPopup();
        }
    }

    @Background
    protected void search(String searchRequest, int currentPage) {

        // Runs synchronously on the background thread; the returned Bundle carries the CODE and
        // RESULT read by afterSearch. A request for page 1 tells afterSearch to replace the list
        // rather than append.
        SearchCommand command = new SearchCommand(searchRequest, currentPage, 80);
        Bundle resultBundle = CommandExecutor.executeCommand(this, command);
        afterSearch(resultBundle, currentPage == 1, searchRequest);
    }

    @UiThread
    protected void afterSearch(Bundle resultBundle, boolean clear, String searchRequest) {

        // Only code 0 for the query still current updates the list. Any other code, or a late
        // reply for a query since changed or cleared, leaves the shown items unchanged.
        int code = resultBundle.getInt("CODE");
        if (code == 0 && searchRequest.equals(currentSearchRequest)) {
            // RESULT holds a serialized ArrayList of SearchItemDto, passed through SortUtil before
            // display.
            ArrayList<SearchItemDto> result = (ArrayList<SearchItemDto>) resultBundle.getSerializable("RESULT");
            ArrayList<SearchItemDto> games = SortUtil.getArticleListSearchResult(result);
            if (clear)
                searchListView.setItemsList(games);
            else
                searchListView.addToItemsList(games);
        }
        // Runs for every reply, including errors and stale queries, so the pull-up indicator
        // always stops.
        searchListView.onRefreshComplete();
    }

    private void initActionBar(boolean mobile) {

        if (mobile)
         getSupportActionBar().setTitle(R.string.mobile_games_title);
        else
            getSupportActionBar().setTitle(R.string.games_title);
        // Home is shown as up, and its icon is swapped while search is expanded.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TypefaceUtil.setCustomSherlockTitleStyle(this);
        getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SearchView searchView = initSearch();
        MenuItem item = menu.add(R.string.search_text);
        item.setIcon(R.drawable.icon_search_button).setActionView(searchView);
        // Expanding search hides the custom action-bar view and shows the result list over the
        // pager; collapsing restores both and the menu icon.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                dismissPopup();
                getSupportActionBar().setDisplayShowCustomEnabled(false);
                searchListView.show(true);
                getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                searchListView.show(false);
                getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);
                return true;
            }
        });
        // COLLAPSE_ACTION_VIEW keeps the SearchView folded into its icon until tapped, which is
        // what triggers the expand and collapse callbacks.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        this.searchListView.setClosedSearchMenuItem(item);
        return super.onCreateOptionsMenu(menu);
    }

    private SearchView initSearch(){
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_text));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Cancel first so a timer started by an earlier keystroke cannot fire with
                // outdated text.
                if (timerSearch != null)
                    timerSearch.cancel();
                // Clearing the text resets the search at once, without waiting for the timer.
                if (newText.length() == 0) {
                    currentSearchPage = 1;
                    currentSearchRequest = "";
                    searchListView.clearItems();

                } else {
                    // Debounce typing: search only after the text has been stable for a moment
                    timerSearch = new CountDownTimer(700, 700) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // newText is the text captured at this keystroke. Example: "ma" never
                            // searches, while "mar" searches 700 ms after the last change, if no
                            // later change cancelled the timer.
                            if (!newText.equals("") && newText.length() > 2) {
                                currentSearchPage = 1;
                                currentSearchRequest = newText;
                                // Goes through the generated subclass, so the request runs off the
                                // UI thread.
                                search(currentSearchRequest, 1);
                            }
                        }
                    };
                    timerSearch.start();
                }

                // Returns true only for empty text, marking that change as handled here; otherwise
                // SearchView keeps its default handling.
                return newText.length() == 0;
            }
        });

        return searchView;
    }

    /**
     * Forwards a drawer row click position to the inherited selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            selectItem(position);
        }
    }

}
