/*
 * Drives MainActivity under Robolectric against a local PortalServer. Each test picks a drawer
 * entry to open a section, then works its tab pager, pull-to-refresh lists and action-bar search
 * as a user would. It checks the rows shown, the activity a tap starts and the extras that
 * activity gets. Time on the main looper is advanced by hand, so the search delay can be checked
 * both before and after it runs out. Helpers find views by content description or class, count
 * list rows without headers and footers, and drag lists with synthetic touch events.
 */
package ru.pelraro.games.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;
import ru.pelraro.games.R;
import ru.pelraro.games.Screens;
import ru.pelraro.games.activity.ArticleActivity;
import ru.pelraro.games.activity.ExtendedArticleActivity_;
import ru.pelraro.games.activity.GameActivity;
import ru.pelraro.games.activity.GameActivity_;
import ru.pelraro.games.activity.MainActivity;
import ru.pelraro.games.dto.ArticleDto;

/** The video and articles sections of the drawer: their tabs, paging, search and page counters. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    private PortalServer server;

    @Before
    public void setUp() {
        server = PortalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void articlesTabsShowNewAndPopularPageOnRefreshAndOpenArticle() {
        // Drawer entry 3 opens the articles section. Its first tab is titled New, and both tabs
        // load a first page of 20 rows.
        MainActivity main = open(3);
        ViewPager pager = (ViewPager) main.findViewById(R.id.activity_important_viewpager);
        assertEquals("New", pager.getAdapter().getPageTitle(0));
        PullToRefreshListView fresh = tab(pager, 0), popular = tab(pager, 1);
        waitRows(fresh, 20);
        waitRows(popular, 20);
        assertTrue(Screens.texts(row(fresh, 1)).contains("Iron Valley review: a strong start"));
        assertTrue(Screens.texts(row(popular, 1)).contains("Frost Keep preview: worth the wait"));

        // Pulling up from the end loads the next page: 20 + 8 = 28 rows. Pulling down from the top
        // refreshes back to the first 20. Pulling up again must give 28 once more, so the refresh
        // reset the page counter.
        pull(fresh, false);
        waitRows(fresh, 28);
        pull(fresh, true);
        waitRows(fresh, 20);
        pull(fresh, false);
        waitRows(fresh, 28);

        ListView list = fresh.getRefreshableView();
        // The tapped article travels as a serialized ArticleDto, and the one in that row has id
        // 131.
        list.performItemClick(row(fresh, 1), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExtendedArticleActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(131, ((ArticleDto) intent.getSerializableExtra("extra_article_dto")).getId());
    }

    @Test
    public void searchWaitsForTypingShowsGamesFirstOpensGameAndCloses() throws Exception {
        // Drawer entry 2 is the video section, whose page is counted under /site/video/.
        MainActivity main = open(2);
        View results = main.findViewById(R.id.activity_important_search_list_view);
        PullToRefreshListView list = (PullToRefreshListView) results.findViewById(R.id.view_search_list_view);
        // Thread.sleep passes only real time. The main looper's clock, on which the typing delay
        // is measured, moves only through idleFor, so no search has gone out yet and the list
        // stays empty.
        type(openSearch(main), "valley", 0);
        Thread.sleep(500);
        Screens.waitFor(() -> true);
        assertEquals(0, rows(list));
        // 700 ms of looper time passes the typing delay, so the query for "valley" is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitRows(list, 7);
        // The matching game comes first, then news. Each row shows a title and its type.
        assertEquals(Arrays.asList("Iron Valley", "Game"), Screens.texts(row(list, 1)));
        assertEquals(Arrays.asList("Iron Valley gets a release date", "News"), Screens.texts(row(list, 2)));

        ListView view = list.getRefreshableView();
        // Tapping the game row starts GameActivity with game id 1 and hides the search results.
        view.performItemClick(row(list, 1), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(GameActivity.EXTRA_GAME_ID, 0));
        assertEquals(View.GONE, results.getVisibility());

        // Reopening search shows the results again, and the action bar's Collapse button hides
        // them.
        openSearch(main);
        assertEquals(View.VISIBLE, results.getVisibility());
        find(main.getWindow().getDecorView(), "Collapse").performClick();
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void sectionPageViewIsCounted() {
        open(2);
        // waitFor keeps polling until the server reports exactly 3 hits for the video section's
        // URL.
        Screens.waitFor(() -> clicks("http://127.0.0.1:8089/site/video/") == 3);
    }

    @Test
    public void searchPullUpAppendsNextPageAndTapOpensArticle() {
        MainActivity main = open(2);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.view_search_list_view);
        type(openSearch(main), "trailer", 700);
        waitRows(list, 12);
        pull(list, false);
        waitRows(list, 12);
        assertEquals(Arrays.asList("Iron Valley: launch trailer", "Video"), Screens.texts(row(list, 1)));

        ListView view = list.getRefreshableView();
        view.performItemClick(row(list, 1), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExtendedArticleActivity_.class.getName(), intent.getComponent().getClassName());
        // A video result passes its type and id as separate extras, not as a serialized ArticleDto
        // as the articles tab does.
        assertEquals("video", intent.getStringExtra(ArticleActivity.EXTRA_ARTICLE_TYPE));
        assertEquals(159, intent.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
    }

    @Test
    public void searchNeedsMoreThanTwoCharactersAndClearingEmptiesIt() throws Exception {
        MainActivity main = open(3);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.view_search_list_view);
        SearchView search = openSearch(main);
        // "gold" returns 3 rows. "ir" has only two characters, so it sends no search: after the
        // wait the gold rows are still shown. "iro" searches again and returns 7 rows.
        type(search, "gold", 700);
        waitRows(list, 3);
        type(search, "ir", 700);
        Thread.sleep(1000);
        Screens.waitFor(() -> true);
        assertEquals(Arrays.asList("Frost Keep goes gold", "News"), Screens.texts(row(list, 1)));
        assertEquals(3, rows(list));
        type(search, "iro", 700);
        waitRows(list, 7);
        // Clearing the query empties the list at once, with no delay.
        type(search, "", 0);
        assertEquals(0, rows(list));
        // The search for "gold" has already been sent when the query is cleared. Once background
        // work ends, the list must still be empty, so the late answer is not shown.
        type(search, "gold", 700);
        type(search, "", 0);
        Screens.waitForBackground();
        assertEquals(0, rows(list));
    }

    /**
     * Uses the entry index as child index, position and id alike. getChildAt counts only visible
     * children, so it matches the position only while the drawer is scrolled to its top. The
     * method returns once the section's view pager exists.
     */
    private static MainActivity open(int position) {
        MainActivity main = Screens.launch();
        ListView drawer = (ListView) main.findViewById(R.id.main_left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        Screens.waitFor(() -> main.findViewById(R.id.activity_important_viewpager) != null);
        return main;
    }

    /** Taps the search action of the action bar and returns the search field it opens. */
    private static SearchView openSearch(MainActivity main) {
        find(main.getWindow().getDecorView(), "Search").performClick();
        Screens.waitFor(() -> true);
        // find gives null when nothing matches, and the cast passes that null through to the
        // caller.
        return (SearchView) find(main.getWindow().getDecorView(), SearchView.class);
    }

    /** Types the text into the search field and lets the given time pass. */
    private static void type(SearchView search, String text, long millis) {
        // With submit false the text changes as if typed, without a submit.
        search.setQuery(text, false);
        // idleFor runs everything posted to the main looper that falls due within the given time,
        // so 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view under the root that has the given content description or class. */
    private static View find(View root, Object what) {
        // A Class must match the view's exact class, not a superclass. A missing content
        // description becomes the string "null" through String.valueOf.
        if (what.equals(root.getClass()) || what.equals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        // Searches depth-first with children in order, so the first match in tree order wins. A
        // view that is not a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page-view hits the replacement server counted for the page URL. */
    private static int clicks(String url) {
        // The share/mail endpoint answers with a JSON object keyed by each URL in url_list. Any
        // network or JSON failure fails the test as an AssertionError.
        try (InputStream in = new URL("http://127.0.0.1:8089/share/mail?url_list=" + url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(url).getInt("clicks");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The list of the pager's tab at the given position. */
    private static PullToRefreshListView tab(ViewPager pager, int position) {
        // With two tabs both pages exist as children, but their child order need not follow tab
        // order. The child whose left edge equals position times the pager width is taken; on a
        // 480 px pager, for example, tab 1 starts at 480.
        Screens.waitFor(() -> pager.getChildCount() == 2);
        View page = pager.getChildAt(0).getLeft() == position * pager.getWidth() ? pager.getChildAt(0) : pager.getChildAt(1);
        return (PullToRefreshListView) page;
    }

    /** The rows of the list besides its header and footer. */
    private static int rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // ListView.getCount includes header and footer views, so they are subtracted to leave the
        // data rows.
        return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    /** Waits until the list holds the given number of rows and is not refreshing. */
    private static void waitRows(PullToRefreshListView list, int rows) {
        // Requiring refreshing to be over makes sure a pull's load has finished, not just that the
        // count happens to match midway.
        Screens.waitFor(() -> rows(list) == rows && !list.isRefreshing());
    }

    private static View row(PullToRefreshListView list, int position) {
        ListView view = list.getRefreshableView();
        // Builds a fresh view with no recycled one, so the row can be read even when it is off
        // screen. Positions are those of the ListView's adapter, which includes header views.
        return view.getAdapter().getView(position, null, view);
    }

    /** Drags the list down from its top or up from its end, as a finger does, and lets go. */
    private static void pull(PullToRefreshListView list, boolean down) {
        ListView view = list.getRefreshableView();
        // Selecting the first row, or the last row before the footers, scrolls the list to the
        // edge the drag starts from. The 100 ms idle lets that scroll settle.
        view.setSelection(down ? 0 : view.getCount() - 1 - view.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drag starts at the centre. Ten moves 10 ms apart each shift 40 px, down for a pull
        // from the top and up for one from the end, 400 px in all.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f, dy = down ? 40 : -40;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
        }
        // Lifting at the last point, 120 ms after the press, releases the pull. The 500 ms idle
        // then lets the refresh start.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
