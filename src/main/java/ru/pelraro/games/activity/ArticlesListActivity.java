/*
 * Shows one scrolling list of news, topics, videos, read-later items or events, chosen by the type
 * string in the launch intent, and shapes the menu to match: a month calendar for news and events,
 * an edit mode that deletes from the read-later list, or a debounced search for any other type.
 * Every load follows the same path. A @Background method runs a command through CommandExecutor,
 * then a @UiThread method reads the CODE and RESULT keys of the returned Bundle, merges the items
 * into articlesList and passes that list to the adapter. Pull down reloads page 1 and pull up asks
 * for the next page. For events a page is a month, and months are cached in
 * existArticlesListByMonth by their offset from today's month, which the calendar also reads. A
 * connectivity receiver registered from onResume to onPause reloads the list, and the list, page,
 * month offset and cache survive recreation through the saved state Bundle.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.ArticlesAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.EditReadLaterListCommand;
import ru.pelraro.games.command.GetArticleAllListByDateCommand;
import ru.pelraro.games.command.GetArticleAllListCommand;
import ru.pelraro.games.command.GetArticleListByDateCommand;
import ru.pelraro.games.command.GetArticleListCommand;
import ru.pelraro.games.command.GetEventListCommand;
import ru.pelraro.games.command.GetHotsCommand;
import ru.pelraro.games.command.GetReadLaterListCommand;
import ru.pelraro.games.command.SearchCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.receiver.InternetConnectionCallbackReceiver;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SortUtil;
import ru.pelraro.games.view.SearchListView;
import ru.pelraro.mrgservice.MRGService;

/**
 * Branches throughout compare articleType with "news", "articles", "video", "readlater" and
 * "events". A type outside these gets the search menu and the plain list load.
 */
@EActivity
public class ArticlesListActivity extends LeftMenuActivity
        implements InternetConnectionCallbackReceiver.InternetConnectionListener {

    public static final String TAG = ArticlesListActivity.class.getSimpleName();
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate: the article list, the
     * page, the month offset and the month cache.
     */
    private final String INSTANCE_LIST = "instance_list";
    private final String INSTANCE_PAGE = "instance_page";
    private final String INSTANCE_CURRENT_DATE = "instance_current_date";
    private final String INSTANCE_HASHMAP = "instance_hashmap";

    /**
     * Intent extra that holds the article type. onCreate needs it at once, because getMenuItemId
     * calls equals on it.
     */
    public static final String EXTRA_ARTICLE_TYPE = "extra_article_type";

    private ProgressBar progressBar;

    /**
     * Items the list shows. The adapter gets this list again through setObjects after each change,
     * because onCreate replaces the object after initAdapter has run.
     */
    private List<ArticleDto> articlesList = new ArrayList<ArticleDto>();

    private InternetConnectionCallbackReceiver receiver;

    private LinearLayout calendarView;
    private CalendarPickerView calendarPickerView;
    private PullToRefreshListView articlesListView;
    private ViewGroup deleteLayout;
    private ArticlesAdapter adapter;
    private String articleType;
    private TextView articlesExistTextView;
    /**
     * Month offset from today's month for the events calendar: 0 is this month, -1 last month. It
     * is the key into existArticlesListByMonth, moves with the month buttons, and is reset to 0 by
     * pull down.
     */
    private int currentDate = 0;
    private SimpleDateFormat shortDateFormater;
    /**
     * Events by month offset. Only replies with CODE 0 are stored, so a month that failed is
     * fetched again the next time it is asked for.
     */
    private HashMap<Integer, ArrayList<ArticleDto>> existArticlesListByMonth;

    /**
     * Both stay empty for readlater, since onStart sets them only for the other types. pageMailUrl
     * goes to the article and game screens opened from the list.
     */
    private String pageMailUrl = "";
    private String pageAnaliticsUrl = "";
    /**
     * Last page asked for by pull up. For events, page p is the month at offset p - 1.
     */
    private int currentPage = 1;
    /**
     * Rows that come before the first article in click positions: 1, or 2 for news. Example: for
     * news, position 2 opens articlesList index 0.
     */
    private int pageTypeIndex = 1;
    /**
     * Mirrors whether the calendar is visible; only setCalendarViewVisibility writes it.
     */
    private boolean isCalendarShow = false;
    /**
     * Not kept in the saved state, so a recreated activity sends the first-launch analytics again.
     */
    private boolean firstLaunch = true;
    /**
     * Set at the end of the first onCreateOptionsMenu. After that the menu neither enables the
     * calendar item nor calls initCalendarView; afterloadNewsList does both instead.
     */
    private boolean isMenuCreated = false;

    private SearchListView searchListView;
    /**
     * Pending 700 ms delay before a search. Every text change cancels it.
     */
    private CountDownTimer timerSearch;
    /**
     * Page and query that paging continues from. afterSearch also compares the query to tell a
     * late reply from a current one.
     */
    private int currentSearchPage;
    private String currentSearchRequest;

    /**
     * Last hots reply. Only its "highlights" entries reach the adapter, at most nine of them.
     */
    private ArrayList<HotsDto> hotsAll;
    private ArrayList<HotsDto> hightlites;

    /**
     * Assigned only for news and events, as the first item of the inflated menu.
     */
    private MenuItem calendarMenuItem;
    /**
     * Assigned only for readlater. Its icon shows whether selection mode is on.
     */
    private MenuItem editMenuItem;

    /**
     * The intent must carry EXTRA_ARTICLE_TYPE: neither getExtras() nor the equals calls in
     * getMenuItemId and below handle null. The type, the highlighted menu item and the layout are
     * set before super.onCreate, and views are looked up after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        articleType = getIntent().getExtras().getString(EXTRA_ARTICLE_TYPE);
        setCurrentHighlightedMenuItem(getMenuItemId(articleType));

        setContentView(R.layout.news_list_activity);

        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        existArticlesListByMonth = new HashMap<Integer, ArrayList<ArticleDto>>();
        hotsAll = new ArrayList<HotsDto>();
        hightlites = new ArrayList<HotsDto>();

        initView();
        initListeners();
        initAdapter();
        shortDateFormater = new SimpleDateFormat("yyyy-MM-dd");

        // On a fresh start, pulling is disabled until page 1 arrives; afterloadNewsList re-enables
        // it. On restore, the saved list, page, month offset and cache are used, with no reload;
        // the adapter is given the saved list.
        if (savedInstanceState == null) {
            articlesList = new ArrayList<ArticleDto>();
            loadNewsList(1);
            articlesListView.setMode(Mode.DISABLED);

        } else {
            progressBar.setVisibility(View.INVISIBLE);
            articlesList = (List<ArticleDto>) savedInstanceState
                    .getSerializable(INSTANCE_LIST);
            // The restored list is handed to the adapter here, because initAdapter bound the
            // earlier list object.
            adapter.setObjects(articlesList, articleType);
            articlesListView.setMode(Mode.BOTH);
            currentPage = savedInstanceState.getInt(INSTANCE_PAGE);
            currentDate = savedInstanceState.getInt(INSTANCE_CURRENT_DATE);
            existArticlesListByMonth = (HashMap<Integer, ArrayList<ArticleDto>>) savedInstanceState
                    .getSerializable(INSTANCE_HASHMAP);
        }
        // Clears the counter for the type; readlater clears the one named "important". Only news
        // sets pageTypeIndex to 2.
        if (articleType.equals("news")) {
            clearCouner("news", getApplicationContext());
            pageTypeIndex = 2;
        } else if (articleType.equals("articles")) {
            clearCouner("articles", getApplicationContext());
        } else if (articleType.equals("video")) {
            clearCouner("video", getApplicationContext());
        } else if (articleType.equals("readlater")) {
            clearCouner("important", getApplicationContext());
        }

    }

    /**
     * Sets the analytics page URLs and the action bar title for the type. Readlater sets only the
     * title, and events or any other type use the calendar URLs. The flurryEvent is sent on every
     * start; the GA page screen and the mail counter are sent only on the first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MRGService.instance().sendGAScreen(ArticlesListActivity.class.getName());
        int actionBarTextRes;
        if (articleType.equals("news")) {
            pageAnaliticsUrl = getString(R.string.analitics_page_pattern)
                    + getString(R.string.analitics_news_link_mask);
            pageMailUrl = getString(R.string.analitics_index_link_mask)
                    + getString(R.string.analitics_news_link_mask);
            actionBarTextRes = R.string.news_text;
        } else if (articleType.equals("articles")) {
            pageAnaliticsUrl = getString(R.string.analitics_page_pattern)
                    + getString(R.string.analitics_articles_link_mask);
            pageMailUrl = getString(R.string.analitics_index_link_mask)
                    + getString(R.string.analitics_articles_link_mask);
            actionBarTextRes = R.string.topics_text;
        } else if (articleType.equals("video")) {
            pageAnaliticsUrl = getString(R.string.analitics_page_pattern)
                    + getString(R.string.analitics_video_link_mask);
            pageMailUrl = getString(R.string.analitics_index_link_mask)
                    + getString(R.string.analitics_video_link_mask);
            actionBarTextRes = R.string.video_text;
        } else if (articleType.equals("readlater")) {
            actionBarTextRes = R.string.menu_item_read_later;
        } else {
            pageAnaliticsUrl = getString(R.string.analitics_page_pattern)
                    + getString(R.string.analitics_calendar_link_mask);
            pageMailUrl = getString(R.string.analitics_index_link_mask)
                    + getString(R.string.analitics_calendar_link_mask);
            actionBarTextRes = R.string.calendar_text;
        }

        MRGService.instance().flurryEvent("pc/" + articleType);

        SLog.d("metrics", "Articles list onStart");
        if (firstLaunch) {
            MRGService.instance().sendGAScreen(pageAnaliticsUrl);
            trackTomailCounter();

            firstLaunch = false;
        }
        getSupportActionBar().setTitle(actionBarTextRes);
    }

    /**
     * Every assignment to articlesList stores an ArrayList, so the Serializable cast holds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(INSTANCE_LIST,
                (Serializable) articlesList);
        outState.putInt(INSTANCE_PAGE, currentPage);
        outState.putInt(INSTANCE_CURRENT_DATE, currentDate);
        outState.putSerializable(INSTANCE_HASHMAP, existArticlesListByMonth);
        super.onSaveInstanceState(outState);
    }

    /**
     * Pairs with the registration in onResume. unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered; that exception is printed and ignored.
     */
    @Override
    protected void onPause() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Each resume registers a new receiver for connectivity broadcasts, with this activity as its
     * listener. Connection changes are therefore heard only between onResume and onPause.
     */
    @Override
    protected void onResume() {
        receiver = new InternetConnectionCallbackReceiver(this);
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    /**
     * Builds one of three menus by type: the calendar menu for news and events, an edit toggle for
     * readlater, and a search action for all other types.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (articleType.equals("events") || articleType.equals("news")) {
            getMenuInflater().inflate(R.menu.news_list_activity_menu, menu);
            calendarMenuItem = menu.getItem(0);
            // The item is enabled and the calendar set up here only when a list already exists at
            // the first build, as after a restore. Otherwise afterloadNewsList enables the item.
            if (!(articlesList.isEmpty()) && !isMenuCreated) {
                calendarMenuItem.setEnabled(true);
                initCalendarView();
            }
        } else if (articleType.equals("readlater")) {
            editMenuItem = menu.add(R.string.edit_text);
            editMenuItem.setIcon(R.drawable.edit_icon);
            MenuItemCompat.setShowAsAction(editMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The same item turns selection mode on and off.
                    if (adapter.isSelectionModeEnabled()) {
                        finishSelecting();
                    } else {
                        beginSelecting();
                    }
                    return true;
                }
            });
        } else {
            // The SearchView becomes the action view of a collapsible item. Expanding it hides the
            // custom action bar view, shows the search result list and swaps the logo icon;
            // collapsing restores both. Returning true lets the expand or collapse go ahead.
            SearchView searchView = initSearch();
            MenuItem searchMenuItem = menu.add(R.string.search_text);
            searchMenuItem.setIcon(R.drawable.icon_search_button).setActionView(searchView);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem menuItem) {
                            getSupportActionBar().setDisplayShowCustomEnabled(false);
                            searchListView.show(true);
                            getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                            getSupportActionBar().setDisplayShowCustomEnabled(true);
                            searchListView.show(false);
                            getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);
                            return true;
                        }
                    });
            MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                            | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            searchListView.setClosedSearchMenuItem(searchMenuItem);
        }
        isMenuCreated = true;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.news_activity_menu_calendar_button:
                // For events, the picker is rebuilt around the selected month's dates before it
                // opens.
                if (!isCalendarShow && articleType.equals("events")) {
                    initCalendarViewByCurrentMonth();
                }
                setCalendarViewVisibility(!isCalendarShow);
                // isCalendarShow already holds the new state here. Opening hides the no-items
                // text; closing shows it again if the list is empty.
                setNoNewsViewVisibility(isCalendarShow ? false : articlesList.isEmpty());
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open calendar first, and leaves the screen only when no calendar is
        // shown.
        if (isCalendarShow) {
            setCalendarViewVisibility(false);
            setNoNewsViewVisibility(articlesList.isEmpty());
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        searchListView = (SearchListView) findViewById(R.id.news_list_activity_search_list_view);
        articlesListView = (PullToRefreshListView) findViewById(R.id.news_list_activity_news_list);
        deleteLayout = (ViewGroup) findViewById(R.id.news_list_activity_delete_layout);
        deleteLayout.setOnClickListener(new DeleteClickListener());

        // Image loading continues while the list scrolls but pauses during a fling (pauseOnScroll
        // false, pauseOnFling true).
        PauseOnScrollListener listener = new PauseOnScrollListener(
                ImageLoader.getInstance(), false, true);
        articlesListView.setOnScrollListener(listener);
        articlesExistTextView = (TextView) findViewById(R.id.articles_exist_text_view);
        progressBar = (ProgressBar) findViewById(R.id.articles_progress);
        progressBar.setVisibility(View.VISIBLE);
        calendarView = (LinearLayout) findViewById(R.id.news_list_activity_calendar_view);
        calendarPickerView = (CalendarPickerView) findViewById(R.id.news_list_activity_calendar_picker_view);

        // Until initCalendarView runs, the picker holds today within a range from yesterday
        // (lastYear) to tomorrow (nextYear), with an empty date list and 0, as in the news calls.
        Calendar nextYear = Calendar.getInstance();
        Calendar lastYear = Calendar.getInstance();

        lastYear.set(Calendar.DATE, lastYear.get(Calendar.DATE) - 1);
        nextYear.set(Calendar.DATE, nextYear.get(Calendar.DATE) + 1);

        calendarPickerView.init(new Date(), lastYear.getTime(),
                nextYear.getTime(), new ArrayList<Date>(), 0);
    }

    /**
     * Runs off the UI thread and fetches a month's events only if its offset is not cached yet.
     * addedEventsInHashMapIfNeeded stores the reply on the UI thread, and redraws the calendar if
     * it shows that month.
     */
    @Background
    protected void loadNewMonthInHashMap(int currentMonth) {
        if (!existArticlesListByMonth.containsKey(currentMonth)) {
            Date tempDate = new Date();
            // currentMonth is an offset from today's month. Example: -1 means last month. The day
            // is the 1st first, so the 29th to 31st cannot roll into the month after.
            tempDate.setDate(1);
            tempDate.setMonth(tempDate.getMonth() + currentMonth);
            // The month is sent as its 1st, in yyyy-MM-dd form, together with the type.
            GetEventListCommand command = new GetEventListCommand(
                    new SimpleDateFormat("yyyy-MM-dd").format(tempDate),
                    articleType);
            Bundle result = CommandExecutor.executeCommand(getBaseContext(),
                    command);
            addedEventsInHashMapIfNeeded(result, currentMonth);
        }
    }

    private void initListeners() {
        calendarPickerView
                .setOnMonthSwitcherButtons(new MonthView.MonthSwitcher() {

                    @Override
                    public void onPreviousMonthButtonClick() {
                        // For events, each month button resets paging, moves the month offset and
                        // preloads that month in the background. switchMonth then rebuilds the
                        // picker at once. A month not cached yet offers every day through
                        // getAvailableEventDateList until the reply redraws the picker.
                        if (articleType.equals("events")) {
                            currentPage = 1;
                            currentDate--;
                            loadNewMonthInHashMap(currentDate);
                        }
                        switchMonth(true);
                    }

                    @Override
                    public void onNextMonthButtonClick() {
                        if (articleType.equals("events")) {
                            currentPage = 1;
                            currentDate++;
                            loadNewMonthInHashMap(currentDate);
                        }
                        switchMonth(false);
                    }

                    // Despite their names, nextYear becomes the lower bound passed to init and
                    // lastYear the upper one. The new range runs from the 1st of the target month
                    // to the 1st of the month after it. Example: forward from January 15, the
                    // selection becomes February 15 and the range February 1 to March 1. Back from
                    // March 15, the selection is February 15 and the range is the same.
                    private void switchMonth(boolean isBackClick) {
                        Calendar nextYear = Calendar.getInstance();
                        Calendar lastYear = Calendar.getInstance();
                        Calendar selectedDate = Calendar.getInstance();

                        nextYear.setTime(calendarPickerView.getSelectedDate());
                        lastYear.setTime(calendarPickerView.getSelectedDate());
                        selectedDate.setTime(calendarPickerView.getSelectedDate());

                        if (isBackClick) {
                            nextYear.set(Calendar.MONTH,
                                    nextYear.get(Calendar.MONTH) - 1);
                            nextYear.set(Calendar.DAY_OF_MONTH,
                                    nextYear.getActualMinimum(Calendar.DAY_OF_MONTH));
                            // Clamp the day before moving back so it cannot overflow into the next month
                            int day = selectedDate.get(Calendar.DAY_OF_MONTH) <= 28
                                    ? selectedDate.get(Calendar.DAY_OF_MONTH)
                                    : 28;
                            selectedDate.set(Calendar.MONTH,
                                    selectedDate.get(Calendar.MONTH) - 1);
                            selectedDate.set(Calendar.DAY_OF_MONTH, day);
                            lastYear.set(Calendar.DAY_OF_MONTH,
                                    lastYear.getActualMinimum(Calendar.DAY_OF_MONTH));
                        } else {
                            // The day is clamped to 28 first, as going back, so the 31st cannot
                            // overflow past the next month.
                            selectedDate.set(Calendar.DAY_OF_MONTH,
                                    Math.min(selectedDate.get(Calendar.DAY_OF_MONTH), 28));
                            selectedDate.set(Calendar.MONTH,
                                    selectedDate.get(Calendar.MONTH) + 1);
                            nextYear.set(Calendar.MONTH,
                                    nextYear.get(Calendar.MONTH) + 1);
                            nextYear.set(Calendar.DAY_OF_MONTH,
                                    nextYear.getActualMinimum(Calendar.DAY_OF_MONTH));
                            lastYear.set(Calendar.MONTH,
                                    lastYear.get(Calendar.MONTH) + 2);
                            lastYear.set(Calendar.DAY_OF_MONTH,
                                    lastYear.getActualMinimum(Calendar.DAY_OF_MONTH));
                        }
                        if (articleType.equals("news")) {
                            // News passes an empty date list and 0, events pass the dates at
                            // currentDate and 1. For any other type the computed dates go unused.
                            calendarPickerView.init(selectedDate.getTime(),
                                    nextYear.getTime(), lastYear.getTime(),
                                    new ArrayList<Date>(), 0);
                        } else if (articleType.equals("events")) {
                            calendarPickerView.init(selectedDate.getTime(),
                                    nextYear.getTime(), lastYear.getTime(),
                                    getAvailableEventDateList(currentDate), 1);
                        }
                    }
                });
        searchListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    // Pull down on the search list does nothing.
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is raised before the request. If that page comes back with an
                        // error, afterSearch lowers it again.
                        currentSearchPage++;
                        // Paging continues only for a request longer than 2 characters. Otherwise,
                        // as before any search, the spinner is just stopped.
                        if (currentSearchRequest != null && !currentSearchRequest.equals("") && currentSearchRequest.length() > 2) {
                            search(currentSearchRequest, currentSearchPage);
                        } else {
                            searchListView.onRefreshComplete();
                        }
                    }
                });
        calendarPickerView
                .setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

                    @Override
                    public void onDateSelected(Date date) {
                        // News has nothing to load for a day that has not come yet, so such a
                        // pick changes nothing.
                        if (articleType.equals("news") && date.getTime() >= new Date().getTime()) {
                            return;
                        }
                        // Both branches start from an emptied list with the spinner shown.
                        progressBar.setVisibility(View.VISIBLE);
                        articlesList.clear();
                        if (articleType.equals("news") && date.getTime() < new Date().getTime()) {
                            // loadNewsByDateList runs in the background, so the adapter shows the
                            // emptied list at once. afterloadNewsByDateList fills it when the
                            // reply arrives.
                            loadNewsByDateList(date);
                            adapter.setObjects(articlesList, articleType);
                            adapter.notifyDataSetChanged();
                            setCalendarViewVisibility(false);
                        } else if (articleType.equals("events")) {
                            // Only dates of the month at currentDate are offered. A cached month
                            // keeps the events whose date equals the pick exactly. For a month not
                            // cached yet, curentMonthEvents is null and the list stays empty.
                            ArrayList<Date> dateList = getAvailableEventDateList(currentDate);
                            List<ArticleDto> curentMonthEvents = existArticlesListByMonth.get(currentDate);
                            if (dateList.contains(date) && curentMonthEvents != null) {
                                ArrayList<ArticleDto> filteredEvents = new ArrayList<ArticleDto>();
                                for (ArticleDto event : curentMonthEvents) {
                                    if (event.getDate().equals(date)) {
                                        filteredEvents.add(event);
                                    }
                                }
                                articlesList.addAll(filteredEvents);
                            }
                            // Once a single day is shown, only pull down is allowed, and it
                            // reloads the full list.
                            articlesListView
                                    .setMode(Mode.PULL_FROM_START);
                            progressBar.setVisibility(View.INVISIBLE);
                            adapter.setObjects(articlesList, articleType);
                            adapter.notifyDataSetChanged();
                            setCalendarViewVisibility(false);
                        }
                    }
                });
    }

    /**
     * Resets the picker to today within the current month, from its 1st to the 1st of the next
     * month; events also mark the dates at currentDate. Example: on March 14 the range is March 1
     * to April 1. Any other type changes nothing.
     */
    private void initCalendarView() {
        Calendar firstDate = Calendar.getInstance();
        Calendar lastDate = Calendar.getInstance();

        if (articleType.equals("news")) {
            firstDate.set(Calendar.DAY_OF_MONTH,
                    firstDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            lastDate.set(Calendar.MONTH, lastDate.get(Calendar.MONTH) + 1);
            lastDate.set(Calendar.DAY_OF_MONTH,
                    lastDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendarPickerView.init(new Date(), firstDate.getTime(),
                    lastDate.getTime(), new ArrayList<Date>(), 0);
        } else if (articleType.equals("events")) {
            firstDate.set(Calendar.DAY_OF_MONTH,
                    firstDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            lastDate.set(Calendar.MONTH, lastDate.get(Calendar.MONTH) + 1);
            lastDate.set(Calendar.DAY_OF_MONTH,
                    lastDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendarPickerView.init(new Date(), firstDate.getTime(),
                    lastDate.getTime(), getAvailableEventDateList(currentDate), 1);
        }
    }

    /**
     * Rebuilds the events picker starting at the selected date rather than the 1st, up to the 1st
     * of the next month. Example: a selection of March 14 gives the range March 14 to April 1,
     * with March 14 selected.
     */
    private void initCalendarViewByCurrentMonth() {
        Calendar firstDate = Calendar.getInstance();
        Calendar lastDate = Calendar.getInstance();

        firstDate.setTime(calendarPickerView.getSelectedDate());
        lastDate.setTime(calendarPickerView.getSelectedDate());

        lastDate.set(Calendar.DAY_OF_MONTH, lastDate.getActualMinimum(Calendar.DAY_OF_MONTH));
        lastDate.set(Calendar.MONTH, lastDate.get(Calendar.MONTH) + 1);

        calendarPickerView.init(firstDate.getTime(), firstDate.getTime(),
                lastDate.getTime(), getAvailableEventDateList(currentDate), 1);
    }

    private void initAdapter() {
        // The adapter starts with an empty hots list. Highlights arrive with the news reply
        // through setHighLights.
        adapter = new ArticlesAdapter(this, articlesList, new ArrayList<HotsDto>());
        articlesListView.setDisableScrollingWhileRefreshing(true);
        ListView actualListView = articlesListView.getRefreshableView();
        actualListView.setAdapter(adapter);
        articlesListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position, long id) {
                        // A blank type opens the article screen and is tracked under "articles".
                        // Any other type opens the game screen by game id and is tracked as "game"
                        // plus the type.
                        String articlesType = articlesList.get(position - pageTypeIndex).getType();
                        if (TextUtils.isEmpty(articlesType)) {
                            ExtendedArticleActivity.startArticleActivity(ArticlesListActivity.this,
                                    articlesList.get(position - pageTypeIndex), pageMailUrl);
                            flurryTrack("articles", articlesList.get(position
                                    - pageTypeIndex).getId());
                        } else {
                            GameActivity.startGameActivity(ArticlesListActivity.this,
                                    articlesList.get(position - pageTypeIndex).getGameId(),
                                    pageMailUrl);
                            flurryTrack("game" + articlesType, articlesList.get(position
                                    - pageTypeIndex).getGameId());
                        }
                    }

                });
        articlesListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        articlesListView.setDisableScrollingWhileRefreshing(true);
                        // Events drop the list, return to month offset 0 and reset the calendar;
                        // news only resets its calendar selection. Both then reload page 1, which
                        // for events is the current month.
                        if (articleType.equals("events")) {
                            articlesList.clear();
                            currentDate = 0;
                            calendarPickerView.clearSelectedDate();
                            initCalendarView();
                        } else if (articleType.equals("news")) {
                            calendarPickerView.clearSelectedDate();
                            initCalendarView();
                        }
                        loadNewsList(1);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // The page counter moves before the load. For events the next page is the
                        // next month, added to the same list.
                        currentPage++;
                        articlesListView.setDisableScrollingWhileRefreshing(true);
                        loadNewsList(currentPage);

                    }
                });
    }

    /**
     * Runs off the UI thread and passes this type's page URL and the index mask to
     * trackTomailCounterService.
     */
    @Background
    protected void trackTomailCounter() {
        trackTomailCounterService(pageMailUrl, getString(R.string.analitics_index_link_mask));
    }

    private void setCalendarViewVisibility(boolean isShow) {
        isCalendarShow = isShow;
        calendarView.setVisibility(isShow ? View.VISIBLE
                : View.GONE);
    }

    private void setNoNewsViewVisibility(boolean isShow) {
        articlesExistTextView
                .setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs off the UI thread and reads one page for the type. The parameter currentPage shadows
     * the field, which only the callers change. News also fetches hots, and each branch hands its
     * reply to afterloadNewsList on the UI thread.
     */
    @Background
    protected void loadNewsList(int currentPage) {
        Bundle result = new Bundle();
        if (articleType.equals("events")) {
            // Show the requested month and cache the neighbouring months
            Date tempDate = new Date();
            // For events a page number is a month offset plus one. Page 1 is the current month
            // (offset 0), page 2 is next month (offset 1), and so on. The same offset is the key
            // in existArticlesListByMonth. The day is set to the 1st before the month moves.
            tempDate.setDate(1);
            tempDate.setMonth(tempDate.getMonth() + currentPage - 1);
            if (!existArticlesListByMonth.containsKey(currentPage - 1)) {
                GetEventListCommand command = new GetEventListCommand(
                        new SimpleDateFormat("yyyy-MM-dd").format(tempDate),
                        articleType);
                result = CommandExecutor.executeCommand(getBaseContext(),
                        command);
                addedEventsInHashMapIfNeeded(result, currentPage - 1);
                afterloadNewsList(result, null, tempDate, currentPage);
            } else {
                // A cached month is wrapped in a Bundle with CODE 0 and RESULT, so
                // afterloadNewsList treats it like a fresh reply.
                result.putSerializable("RESULT", existArticlesListByMonth.get(currentPage - 1));
                result.putInt("CODE", 0);
                afterloadNewsList(result, null, tempDate, currentPage);
            }
            // The months on either side of the shown one are then cached without being shown: +1,
            // then -2 from the shown month. Example: page 1 shows offset 0, then fetches offset 1
            // (next month) and offset -1 (last month) if they are missing.
            tempDate.setMonth(tempDate.getMonth() + 1);
            if (!existArticlesListByMonth.containsKey(currentPage)) {
                GetEventListCommand command = new GetEventListCommand(
                        new SimpleDateFormat("yyyy-MM-dd").format(tempDate),
                        articleType);
                result = CommandExecutor.executeCommand(getBaseContext(),
                        command);
                addedEventsInHashMapIfNeeded(result, currentPage);
            }
            tempDate.setMonth(tempDate.getMonth() - 2);
            if (!existArticlesListByMonth.containsKey(currentPage - 2)) {
                GetEventListCommand command = new GetEventListCommand(
                        new SimpleDateFormat("yyyy-MM-dd").format(tempDate),
                        articleType);
                result = CommandExecutor.executeCommand(getBaseContext(),
                        command);
                addedEventsInHashMapIfNeeded(result, currentPage - 2);
            }
        } else if (articleType.equals("news")) {
            // News uses the all-list command and also asks for hots. Both list commands take the
            // page as their second argument.
            GetArticleAllListCommand command = new GetArticleAllListCommand(
                    1, currentPage, 0, articleType, true);
            result = CommandExecutor.executeCommand(getBaseContext(), command);
            GetHotsCommand commandHots = new GetHotsCommand(getUpdate(getApplicationContext()));
            Bundle resultHots = CommandExecutor.executeCommand(getApplicationContext(), commandHots);
            afterloadNewsList(result, resultHots, null, currentPage);
        } else if (articleType.equals("readlater")) {
            GetReadLaterListCommand command = new GetReadLaterListCommand(currentPage, 0);
            result = CommandExecutor.executeCommand(getBaseContext(), command);
            afterloadNewsList(result, null, null, currentPage);
        } else {
            GetArticleListCommand command = new GetArticleListCommand(
                    1, currentPage, 0, articleType, true);
            result = CommandExecutor.executeCommand(getBaseContext(), command);
            afterloadNewsList(result, null, null, currentPage);
        }
    }

    /**
     * Runs on the UI thread. On CODE 0 the page is merged: page 1 replaces the list and later
     * pages add to it. Events keep only new names dated today or later; other types drop
     * duplicates and sort newest first. Whatever the code, the refresh ends, pulling both ways is
     * enabled and the spinner is hidden.
     */
    @UiThread
    protected void afterloadNewsList(Bundle result, Bundle resultHots, Date monthDate, int currentPage) {
        if (result.getInt("CODE") == 0) {
            ArrayList<ArticleDto> tempArticlesList = (ArrayList<ArticleDto>) result
                    .getSerializable("RESULT");
            // Each picture goes through AQuery into one ImageView that is never shown, so the load
            // by AQuery is the only effect.
            ImageView image = new ImageView(this);
            for (ArticleDto articleDto : tempArticlesList) {
                new AQuery(getApplicationContext()).id(image).image(
                        articleDto.getPicture());
            }
            if (currentPage == 1) {
                articlesList.clear();
            }
            if (articleType.equals("events")) {
                addedEventsIfNeed(tempArticlesList, monthDate);
            } else {
                addedIfNeed(tempArticlesList);
            }
            adapter.setObjects(articlesList, articleType);
        }
        // Hots are taken only from a news reply that succeeded, and the adapter gets at most nine
        // highlights.
        if (resultHots != null && resultHots.getInt("CODE") == 0) {
            hotsAll = (ArrayList<HotsDto>) resultHots.getSerializable("RESULT");
            adapter.setHighLights(getHighLights(hotsAll));
        }
        adapter.notifyDataSetChanged();
        setNoNewsViewVisibility(articlesList.isEmpty());
        articlesListView.onRefreshComplete();
        articlesListView.setMode(Mode.BOTH);
        ConnectivityUtil.internetDoesntExist(this);
        progressBar.setVisibility(View.INVISIBLE);
        // calendarMenuItem is assigned in onCreateOptionsMenu only for these two types, and only
        // once the menu exists; a menu made later enables it there.
        if (calendarMenuItem != null && (articleType.equals("events") || articleType.equals("news"))) {
            calendarMenuItem.setEnabled(true);
        }
        // For news this resets the calendar to today's month; for other non-event types
        // initCalendarView has no branch. Events keep the month the user has moved to.
        if (!articleType.equals("events")) {
            initCalendarView();
        }
    }

    /**
     * Runs off the UI thread and fetches one day's items, formatted as yyyy-MM-dd. News uses the
     * news command; every other type uses the plain one.
     */
    @Background
    protected void loadNewsByDateList(Date date) {
        if (articleType.equals("news")) {
            GetArticleAllListByDateCommand command = new GetArticleAllListByDateCommand(
                    shortDateFormater.format(date));
            Bundle result = CommandExecutor.executeCommand(getBaseContext(),
                    command);
            afterloadNewsByDateList(result);
        } else {
            GetArticleListByDateCommand command = new GetArticleListByDateCommand(
                    shortDateFormater.format(date));
            Bundle result = CommandExecutor.executeCommand(getBaseContext(),
                    command);
            afterloadNewsByDateList(result);
        }
    }

    /**
     * On CODE 0 the day's items replace the list; on any other code the list stays as
     * onDateSelected cleared it. calendarMenuItem is used without a null check, so this path
     * expects the menu to exist.
     */
    @UiThread
    protected void afterloadNewsByDateList(Bundle result) {
        if (result.getInt("CODE") == 0) {
            articlesList.clear();
            articlesList.addAll((ArrayList<ArticleDto>) result
                    .getSerializable("RESULT"));
            adapter.setObjects(articlesList, articleType);
            setNoNewsViewVisibility(articlesList.isEmpty());
        }
        adapter.notifyDataSetChanged();
        articlesListView.onRefreshComplete();
        ConnectivityUtil.internetDoesntExist(this);
        progressBar.setVisibility(View.INVISIBLE);
        articlesListView.setMode(Mode.PULL_FROM_START);
        calendarMenuItem.setEnabled(true);

    }

    /**
     * Adds only items not already in the list, as judged by ArticleDto.equals, then sorts the
     * whole list with articleComparator.
     */
    private void addedIfNeed(ArrayList<ArticleDto> articlesInnerlist) {
        for (ArticleDto articleDto : articlesInnerlist) {
            if (!articlesList.contains(articleDto)) {
                if (articleType.equals("video")) {
                    articlesList.add(articleDto);
                } else {
                    articlesList.add(articleDto);
                }
            }
        }
        Collections.sort(articlesList, articleComparator);
    }

    /**
     * Runs on the UI thread, so cache writes from the background loaders all happen there. Only
     * CODE 0 replies are stored, under the given offset. If the calendar is open on that very
     * month, it is rebuilt to show the new dates.
     */
    @UiThread
    protected void addedEventsInHashMapIfNeeded(Bundle result, int monthOffset) {
        if (result.getInt("CODE") == 0) {
            existArticlesListByMonth.put(
                    monthOffset,
                    (ArrayList<ArticleDto>) result
                            .getSerializable("RESULT"));
            Date refreshDate = new Date();
            // Turns the offset back into a month relative to today. Example: offset -1 in March
            // gives February. The day is set to the 1st first, so the 31st cannot roll over.
            refreshDate.setDate(1);
            refreshDate.setMonth(refreshDate.getMonth() + monthOffset);
            Date calendarDate = calendarPickerView.getSelectedDate();
            if (isCalendarShow && refreshDate.getMonth() == calendarDate.getMonth()
                    && refreshDate.getYear() == calendarDate.getYear()) {
                initCalendarViewByCurrentMonth();
            }
        }
    }

    /**
     * Appends events whose name is not in the list yet and whose date falls after yesterday at
     * 23:59:59, that is today or later. Example: an event dated today at 00:00 is kept, one dated
     * yesterday is dropped. Nothing is sorted here, so events keep reply order.
     */
    private void addedEventsIfNeed(ArrayList<ArticleDto> newArticlesList,
                                   Date monthDate) {
        Date logDate = new Date();
        // On the 1st of a month, setDate(0) rolls back to the last day of the previous month,
        // since Date is lenient.
        logDate.setDate(logDate.getDate() - 1);
        logDate.setHours(23);
        logDate.setMinutes(59);
        logDate.setSeconds(59);
        for (ArticleDto newArticleDto : newArticlesList) {
            boolean isContains = false;
            for (ArticleDto oldArticleDto : articlesList) {
                if (newArticleDto.getName().equals(oldArticleDto.getName())) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains && newArticleDto.getDate().compareTo(logDate) > 0) {
                articlesList.add(newArticleDto);
            }
        }

    }

    /**
     * Dates the events calendar offers for a month offset. A cached month gives the distinct dates
     * of its events, compared with Date.equals. A month not cached yet gives every day of it at
     * midnight. Example: offset 1 in January gives every day of February.
     */
    private ArrayList<Date> getAvailableEventDateList(int currentMonth) {
        ArrayList<Date> eventsDateList = new ArrayList<Date>();
        ArrayList<ArticleDto> currentList = existArticlesListByMonth.get(currentMonth);
        if (currentList != null) {
            for (ArticleDto article : currentList) {
                if (!eventsDateList.contains(article.getDate())) {
                    eventsDateList.add(article.getDate());
                }
            }
        } else {
            Calendar firstDate = Calendar.getInstance();
            Calendar lastDate = Calendar.getInstance();

            firstDate.set(Calendar.MONTH, firstDate.get(Calendar.MONTH) + currentMonth);
            firstDate.set(Calendar.DAY_OF_MONTH, firstDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            // The day goes to 1 before the month moves, so the maximum is read for the target
            // month. Example: on January 31, offset 1 gives February's 28 or 29 days.
            lastDate.set(Calendar.DAY_OF_MONTH, 1);
            lastDate.set(Calendar.MONTH, lastDate.get(Calendar.MONTH) + currentMonth);
            lastDate.set(Calendar.DAY_OF_MONTH, lastDate.getActualMaximum(Calendar.DAY_OF_MONTH));

            for (int i = firstDate.get(Calendar.DAY_OF_MONTH); i <= lastDate.get(Calendar.DAY_OF_MONTH); i++) {
                Date initDate = new Date();
                // Each day is built from the 1st of today's month, shifted by the offset, then set
                // to day i. The constructor already yields midnight.
                Date mockDate = new Date(initDate.getYear(), initDate.getMonth(), 1);
                mockDate.setMonth(mockDate.getMonth() + currentMonth);
                mockDate.setDate(i);
                mockDate.setHours(0);
                mockDate.setMinutes(0);
                mockDate.setSeconds(0);
                eventsDateList.add(mockDate);
            }
        }
        return eventsDateList;
    }

    /**
     * Newest publish date first. The first argument is named rhs and the second lhs, and the
     * second's time is compared with the first's. Example: a at 100 ms and b at 200 ms give
     * compare(a, b) > 0, so b comes first.
     */
    private Comparator<ArticleDto> articleComparator = new Comparator<ArticleDto>() {

        @Override
        public int compare(ArticleDto rhs, ArticleDto lhs) {
            return Long.valueOf(lhs.getPublishDate().getTime()).compareTo(
                    Long.valueOf(rhs.getPublishDate().getTime()));
        }
    };

    /**
     * Debounces typing. Every change cancels the pending timer, and only a query that stays
     * unchanged for 700 ms and is longer than two characters searches page 1. Clearing the text at
     * once resets the page and query and empties the results.
     */
    private SearchView initSearch() {
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_text));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; only text
                // changes drive searching.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                if (timerSearch != null) {
                    timerSearch.cancel();
                }

                if (newText.length() == 0) {
                    currentSearchPage = 1;
                    currentSearchRequest = "";
                    searchListView.clearItems();
                } else {
                    // With both values at 700, the timer finishes after 700 ms and onTick has
                    // nothing to do.
                    timerSearch = new CountDownTimer(700, 700) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // A query of one or two characters starts nothing, and
                            // currentSearchRequest keeps the previous query.
                            if (newText.length() > 2) {
                                currentSearchPage = 1;
                                currentSearchRequest = newText;
                                search(currentSearchRequest, 1);
                            }
                        }
                    };
                    timerSearch.start();
                }
                return true;
            }

        });
        return searchView;
    }

    /**
     * Runs off the UI thread. The page number and 80 go to SearchCommand as given, and page 1
     * tells afterSearch to replace the results rather than append to them.
     */
    @Background
    protected void search(String text, int page) {
        SearchCommand command = new SearchCommand(text, page, 80);
        Bundle result = CommandExecutor.executeCommand(this, command);
        afterSearch(result, page == 1, text);
    }

    /**
     * Runs on the UI thread. Results pass through SortUtil.getArticleListSearchResult before they
     * are shown, and the refresh indicator stops in every case.
     */
    @UiThread
    protected void afterSearch(Bundle result, boolean isFisrtPage, String text) {
        // A late reply for a query since changed or cleared leaves the results and the page alone.
        boolean current = text.equals(currentSearchRequest);
        // Page 1 replaces the shown results; later pages are appended.
        if (result.getInt("CODE") == 0 && current) {
            ArrayList<SearchItemDto> searchResult = (ArrayList<SearchItemDto>) result.getSerializable("RESULT");
            ArrayList<SearchItemDto> gameSearchResult = SortUtil.getArticleListSearchResult(searchResult);
            if (isFisrtPage) {
                searchListView.setItemsList(gameSearchResult);
            } else {
                searchListView.addToItemsList(gameSearchResult);

            }
        } else if (!isFisrtPage && current) {
            // A page that failed is asked for again on the next pull.
            currentSearchPage--;
        }
        searchListView.onRefreshComplete();
    }

    public static void startArticlesActivity(Context context, String articlesStr) {
        Intent intent = new Intent(context, ArticlesListActivity_.class);
        intent.putExtra(EXTRA_ARTICLE_TYPE, articlesStr);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Listener callback from the receiver. It empties the list and loads page 1 again, with
     * pulling disabled and the spinner shown until afterloadNewsList restores them.
     */
    @Override
    public void onConnectionChanged() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        articlesListView.setMode(Mode.DISABLED);
        articlesListView.setDisableScrollingWhileRefreshing(true);
        setNoNewsViewVisibility(false);
        progressBar.setVisibility(View.VISIBLE);
        loadNewsList(1);
    }

    /**
     * Maps the type to the label of its left menu item. Any other type gives null, which onCreate
     * passes to setCurrentHighlightedMenuItem as it is.
     */
    public String getMenuItemId(String articleType) {
        return articleType.equals("news") ? getString(R.string.menu_item_news)
                : articleType.equals("articles") ? getString(R.string.menu_item_pages)
                : articleType.equals("video") ? getString(R.string.menu_item_video)
                    : articleType.equals("events") ? getString(R.string.menu_item_calendar)
                        : articleType.equals("readlater") ? getString(R.string.menu_item_read_later) : null;
    }

    /**
     * Keeps the first nine entries of type "highlights", in reply order, and skips all others. The
     * local list shadows the field of the same name.
     */
    private ArrayList<HotsDto> getHighLights(ArrayList<HotsDto> tempHots) {
        ArrayList<HotsDto> hightlites = new ArrayList<HotsDto>();
        int hightlitesMaxCount = 9;
        for (HotsDto hotsDto : tempHots) {
            if (hotsDto.getType().equals("highlights")) {
                if (hightlites.size() < hightlitesMaxCount) {
                    hightlites.add(hotsDto);
                }
            }
        }
        return hightlites;
    }

    /**
     * Selection mode shows the delete bar, and the edit icon tells the two states apart.
     */
    private void beginSelecting() {
        adapter.enableSelectionMode(true);
        editMenuItem.setIcon(R.drawable.edit_done_icon);
        deleteLayout.setVisibility(View.VISIBLE);
    }

    private void finishSelecting() {
        adapter.enableSelectionMode(false);
        editMenuItem.setIcon(R.drawable.edit_icon);
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * Runs off the UI thread and sends one EditReadLaterListCommand per item, with false, ignoring
     * the replies. The screen drops the items without waiting for them.
     */
    @Background
    protected void deleteArticlesFromReadLaterList(List<ArticleDto> items) {
        for (ArticleDto item : items) {
            EditReadLaterListCommand command = new EditReadLaterListCommand(item, false);
            CommandExecutor.executeCommand(this, command);
        }
    }

    /**
     * Every callback does nothing and returns false where a value is due, so it claims no gesture.
     */
    private class MyGestureDetector implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    /**
     * The delete bar is visible only in selection mode, so clicks arrive only then.
     */
    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Selected items are read before deleteSelectedItems removes them from the adapter;
            // they leave articlesList too.
            List<ArticleDto> articleItems = adapter.getSelectedItems();
            deleteArticlesFromReadLaterList(articleItems);
            adapter.deleteSelectedItems();
            // removeAll uses ArticleDto.equals to find the same items in articlesList.
            articlesList.removeAll(articleItems);
            finishSelecting();
        }
    }
}
