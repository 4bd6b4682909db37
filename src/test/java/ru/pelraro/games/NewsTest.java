/*
 * Robolectric tests drive the main screen's article list against a local PortalServer that is
 * started before and stopped after every test. open launches the app and picks a drawer position,
 * and it sets the shared main field that every other helper reads, so it must run first. shown
 * waits for loading to end and collects the ArticleDto rows. pull fakes a finger drag to load the
 * next page or refresh, and find, action and tap locate and press buttons by their text. Some
 * tests call commands directly through CommandExecutor to prepare or check server and database
 * state without the UI.
 */
package ru.pelraro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import ru.pelraro.games.activity.ArticleActivity;
import ru.pelraro.games.activity.ExtendedArticleActivity_;
import ru.pelraro.games.activity.GameActivity_;
import ru.pelraro.games.activity.HotsActivity;
import ru.pelraro.games.activity.MainActivity;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.EditReadLaterListCommand;
import ru.pelraro.games.command.GetArticleAllListCommand;
import ru.pelraro.games.command.GetGameArticlesCommand;
import ru.pelraro.games.command.GetReadLaterListCommand;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.UpdatesDto;

/** Drawer positions 0, 4 and 5: news, news by date, events, read later; the drawer's counters. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The yyyy-MM-dd form makes string order match date order, so dates are compared with
     * compareTo, substring(0, 7) gives the year and month, and substring(8) gives the day.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Context for commands run directly, outside any activity, to seed or check data.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private PortalServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // A fresh server for each test, so state such as the read-later list does not carry over
        // between tests.
        server = PortalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PullToRefreshListView pullList() {
        return (PullToRefreshListView) main.findViewById(R.id.news_list_activity_news_list);
    }

    private ListView list() {
        return pullList().getRefreshableView();
    }

    /** Starts the app and chooses the drawer position; returns the rows once loaded. */
    private List<ArticleDto> open(int position) {
        // The first shown waits for the default feed to finish loading, so a drawer click never
        // overlaps that first load.
        main = Screens.launch();
        shown();
        // Position 0 is the feed the app opens on, so no click is needed.
        if (position != 0) {
            ((ListView) main.findViewById(R.id.main_left_drawer)).performItemClick(null, position, position);
            // Runs the work the drawer click posted to the main thread before the new load is
            // awaited.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown();
    }

    /** Waits until the spinner is gone, then returns the articles shown. */
    private List<ArticleDto> shown() {
        // Both conditions are needed because the first load shows the progress view, while a pull
        // shows only the list's refreshing state.
        Screens.waitFor(() -> main.findViewById(R.id.articles_progress).getVisibility() != View.VISIBLE
                && !pullList().isRefreshing());
        List<ArticleDto> rows = new ArrayList<ArticleDto>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Skips rows that are not articles, such as the slot at the header count, whose item
            // is null.
            if (list().getAdapter().getItem(i) instanceof ArticleDto) {
                rows.add((ArticleDto) list().getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** Lays the list out again with the given row at the top. */
    private void scrollTo(int position) {
        ListView list = list();
        list.setSelection(position);
        // The list is measured and laid out at its current size so its child views match the new
        // selection at once; later code reads them through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Drags the list down from its top, or up from its end, as a finger does; returns the rows then. */
    private List<ArticleDto> pull(boolean up) {
        // For a pull up, the list is first scrolled near its end so the drag starts at the bottom
        // edge, which is where loading the next page begins.
        scrollTo(up ? list().getCount() - 2 : 0);
        float x = pullList().getWidth() / 2f;
        // With a height of 800, a pull up starts at y = 640 and moves 100 per step, ending at
        // -360; a pull down starts at 160 and ends at 1160. In both cases the drag covers 10/8 of
        // the height.
        float y = pullList().getHeight() * (up ? 0.8f : 0.2f);
        long t = SystemClock.uptimeMillis();
        pullList().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            y += (up ? -1 : 1) * pullList().getHeight() / 8f;
            // Moves are 10 ms apart and share the down time t, so they read as one continuous
            // gesture.
            pullList().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pullList().dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        return shown();
    }

    /** The shown view under the root that is an action bar button with the title, or a text view with the text. */
    private static View find(View root, String text) {
        // A hidden view hides its whole subtree, so the search skips it; only buttons the user
        // could see are matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the String with the CharSequence title or text, which may be a
        // styled span rather than a String.
        if (root instanceof ActionMenuItemView && text.contentEquals(((ActionMenuItemView) root).getItemData().getTitle())
                || root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The search is depth-first and the first match in child order wins. It returns null when
        // nothing matches, and callers then fail with a NullPointerException.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the action bar button with the given title. */
    private void action(int title) {
        View button = find(main.getWindow().getDecorView(), main.getString(title));
        // A disabled button would ignore the click, so this fails early instead of waiting on a
        // load that never starts.
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View calendar() {
        return main.findViewById(R.id.news_list_activity_calendar_view);
    }

    /** Taps the calendar's day or month button with the given text. */
    private void tap(String text) {
        find(calendar(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar today(int addDays) {
        Calendar day = Calendar.getInstance();
        // add carries over month and year, so on the 1st, addDays = -2 gives a day in the previous
        // month.
        day.add(Calendar.DATE, addDays);
        return day;
    }

    @Test
    public void newsFeedPagesRefreshesAndOpensRowsAndHighlights() {
        // The first page holds 20 articles.
        List<ArticleDto> first = open(0);
        assertEquals(20, first.size());
        // The first adapter position after the headers holds a null item rather than an article.
        assertNull(list().getAdapter().getItem(list().getHeaderViewsCount()));
        List<ArticleDto> two = pull(true);
        assertEquals(40, two.size());
        // A pull up appends the second page and leaves the first 20 rows unchanged; then every
        // publish date must be no later than the one before it.
        assertEquals(first, two.subList(0, 20));
        for (int i = 1; i < two.size(); i++) {
            assertTrue(!two.get(i).getPublishDate().after(two.get(i - 1).getPublishDate()));
        }
        // A pull down reloads only the first page.
        assertEquals(first, pull(false));

        scrollTo(0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_item_infinite_view_pager);
        assertEquals(3, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
        int item = pager.getCurrentItem();
        // Ten idle seconds must move the highlights pager forward exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(item + 1, pager.getCurrentItem());
        long t = SystemClock.uptimeMillis();
        // A down and up at the same point 50 ms apart count as a tap on the current highlight.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the server's highlights are a review, a game and a news item, in that order
        Object opened = Screens.next(main);
        // The highlight count is 3, so the current item modulo 3 picks the highlight; index 1
        // opens GameActivity_ and the others open ExtendedArticleActivity_.
        assertTrue(pager.getCurrentItem() % 3 == 1 ? opened instanceof GameActivity_
                : opened instanceof ExtendedArticleActivity_);
        // Position 1 starts no activity, while position 2 opens an article.
        list().performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        list().performItemClick(null, 2, 2);
        assertTrue(Screens.next(main) instanceof ExtendedArticleActivity_);
    }

    @Test
    public void calendarLoadsTheNewsOfAPickedPastDay() {
        open(0);
        action(R.string.calendar_text);
        assertEquals(View.VISIBLE, calendar().getVisibility());
        Calendar day = today(-2);
        // When two days ago falls in the previous month, the calendar first steps back one month.
        if (day.get(Calendar.MONTH) != today(0).get(Calendar.MONTH)) {
            tap("\u2039");
        }
        tap(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        List<ArticleDto> rows = shown();
        // Picking a past day closes the calendar, and every loaded article must carry that date.
        assertEquals(View.GONE, calendar().getVisibility());
        assertFalse(rows.isEmpty());
        for (ArticleDto article : rows) {
            assertEquals(DAY.format(day.getTime()), DAY.format(article.getPublishDate()));
        }
    }

    @Test
    public void calendarMovesOneMonthFromTheLastDaysAndIgnoresDaysToCome() {
        List<ArticleDto> feed = open(0);
        action(R.string.calendar_text);
        Calendar tomorrow = today(1);
        // Tomorrow is only on screen when it is in the current month. Tapping a future day must
        // leave the calendar open and the feed unchanged.
        if (tomorrow.get(Calendar.MONTH) == today(0).get(Calendar.MONTH)) {
            tap(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)));
            assertEquals(View.VISIBLE, calendar().getVisibility());
            assertEquals(feed, shown());
        }
        // a month of 31 days between two shorter ones: March, May or October
        Calendar month = today(0);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back at least once. From June 10, for example, one step reaches May and stops. In
        // these months the 31st exists while both neighbours have no 31st.
        do {
            tap("\u2039");
            month.add(Calendar.MONTH, -1);
        } while (month.get(Calendar.MONTH) != Calendar.MARCH && month.get(Calendar.MONTH) != Calendar.MAY
                && month.get(Calendar.MONTH) != Calendar.OCTOBER);
        // LLLL is the standalone month name in the default locale, as in the calendar's title.
        SimpleDateFormat title = new SimpleDateFormat("LLLL yyyy");
        for (int step : new int[] {1, -1}) {
            // Picking the 31st loads that day and closes the calendar, so it is opened again
            // before the month change. Moving away from a 31st must still show the month next to
            // it. The arrow back afterwards returns to the 31-day month for the next step.
            tap("31");
            shown();
            action(R.string.calendar_text);
            tap(step > 0 ? "\u203A" : "\u2039");
            Calendar shownMonth = (Calendar) month.clone();
            shownMonth.add(Calendar.MONTH, step);
            assertTrue(find(calendar(), title.format(shownMonth.getTime())) != null);
            tap(step > 0 ? "\u2039" : "\u203A");
        }
    }

    @Test
    public void eventsShowOneMonthPerPageFromTodayAndFilterByPickedDay() {
        // Drawer position 4. Its first page holds only events from today up to the end of this
        // month.
        List<ArticleDto> month = open(4);
        Calendar today = today(0);
        String first = DAY.format(today.getTime());
        String thisMonth = first.substring(0, 7);
        for (ArticleDto event : month) {
            String date = DAY.format(event.getDate());
            assertTrue(date, date.compareTo(first) >= 0 && date.startsWith(thisMonth));
        }
        // The second page must add no past events. Day numbers in next month are gathered without
        // leading zeros, so "05" becomes "5" to match the calendar's labels.
        List<ArticleDto> two = pull(true);
        Calendar next = today(0);
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String nextMonth = DAY.format(next.getTime()).substring(0, 7);
        Set<String> days = new TreeSet<String>();
        for (ArticleDto event : two.subList(month.size(), two.size())) {
            String date = DAY.format(event.getDate());
            assertTrue(date, date.compareTo(first) >= 0);
            if (date.startsWith(nextMonth)) {
                days.add(String.valueOf(Integer.parseInt(date.substring(8))));
            }
        }
        assertFalse(days.isEmpty());

        action(R.string.calendar_text);
        tap("\u203A");
        Set<String> selectable = new TreeSet<String>();
        // With the calendar on next month, exactly the days that have events must be enabled.
        for (int d = 1; d <= next.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            if (find(calendar(), String.valueOf(d)).isEnabled()) {
                selectable.add(String.valueOf(d));
            }
        }
        assertEquals(days, selectable);
        // A TreeSet of strings sorts by text, so for the days 12 and 5, "12" is picked first.
        String day = days.iterator().next();
        tap(day);
        List<ArticleDto> filtered = shown();
        assertFalse(filtered.isEmpty());
        for (ArticleDto event : filtered) {
            assertEquals(Integer.parseInt(day), Integer.parseInt(DAY.format(event.getDate()).substring(8)));
        }
        // A refresh drops the day filter and returns the first month's events.
        assertEquals(month, pull(false));
        list().performItemClick(null, 1, 1);
        assertTrue(Screens.next(main) instanceof GameActivity_);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readLaterListPagesAndDeletesTheCheckedItems() {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        List<ArticleDto> saved = new ArrayList<ArticleDto>();
        // Two pages of 11 give up to 22 articles. The later check uses a set, so duplicates
        // between pages count once.
        for (int page = 1; page <= 2; page++) {
            saved.addAll((List<ArticleDto>) CommandExecutor.executeCommand(app, new GetArticleAllListCommand(
                    GetArticleAllListCommand.SORT_BY_DATE, page, 11, "news", false)).getSerializable(CommandExecutor.EXTRA_RESULT));
        }
        for (ArticleDto article : saved) {
            CommandExecutor.executeCommand(app, new EditReadLaterListCommand(article, true));
        }
        // The read-later screen also pages by 20, and one pull up loads the rest.
        assertEquals(20, open(MainActivity.READ_LATER_ITEM).size());
        List<ArticleDto> rows = pull(true);
        assertEquals(new HashSet<ArticleDto>(saved).size(), rows.size());

        action(R.string.edit_text);
        scrollTo(0);
        List<ArticleDto> checked = new ArrayList<ArticleDto>();
        // Checks the first two visible rows that have a check box; other rows are skipped. Their
        // items are found at firstVisiblePosition + i.
        for (int i = 0; i < list().getChildCount() && checked.size() < 2; i++) {
            View box = list().getChildAt(i).findViewById(R.id.row_news_select_checkbox);
            if (box != null) {
                box.performClick();
                checked.add((ArticleDto) list().getAdapter().getItem(list().getFirstVisiblePosition() + i));
            }
        }
        // rebound rows keep the layout's padding less the check box
        scrollTo(10);
        scrollTo(0);
        int inset = Math.round(8 * main.getResources().getDisplayMetrics().density);
        for (int i = 1; i < list().getChildCount() - 1; i++) {
            View box = list().getChildAt(i).findViewById(R.id.row_news_select_checkbox);
            assertEquals(inset - box.getWidth(),
                    list().getChildAt(i).findViewById(R.id.news_main_layout).getPaddingRight());
        }
        // Deleting removes exactly the two checked articles.
        main.findViewById(R.id.news_list_activity_delete_layout).performClick();
        List<ArticleDto> left = shown();
        assertEquals(rows.size() - 2, left.size());
        assertFalse(left.contains(checked.get(0)) || left.contains(checked.get(1)));
        // Position 1 opens the first remaining article, passed as the EXTRA_ARTICLE_DTO extra.
        list().performItemClick(null, 1, 1);
        assertEquals(left.get(0), shadowOf(main).getNextStartedActivity()
                .getSerializableExtra(ArticleActivity.EXTRA_ARTICLE_DTO));
        // Polls the server's list until it matches the screen, since the deletions reach the
        // server some time after the screen updates.
        Screens.waitFor(() -> ((List<ArticleDto>) CommandExecutor.executeCommand(app, new GetReadLaterListCommand(1, 50))
                .getSerializable(CommandExecutor.EXTRA_RESULT)).size() == left.size());
    }

    @Test
    public void drawerCountsNewMaterialsAndClearsTheChosenCounter() throws Exception {
        UpdatesDto seen = new UpdatesDto();
        // 2 * 24 * 3600 gives 172800 in int, and multiplying by 1000L makes it long: 172,800,000
        // ms, so materials from the last two days count as new.
        seen.setTimestamp(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        OpenHelperManager.getHelper(app, DatabaseHelper.class).getUpdateDao().createOrUpdate(seen);
        open(0);
        ListView drawer = (ListView) main.findViewById(R.id.main_left_drawer);
        // Position 3 is chosen first so that neither counter read below is cleared yet.
        drawer.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> news = Screens.texts(drawer.getAdapter().getView(0, null, drawer));
        List<String> video = Screens.texts(drawer.getAdapter().getView(2, null, drawer));
        // The second text in the news and video rows is their counter.
        assertTrue(Integer.parseInt(news.get(1)) > 0 && Integer.parseInt(video.get(1)) > 0);
        drawer.performItemClick(null, 0, 0);
        shown();
        // After news is chosen, its row shows only its title, while the video counter stays as it
        // was.
        assertEquals(news.subList(0, 1), Screens.texts(drawer.getAdapter().getView(0, null, drawer)));
        assertEquals(video, Screens.texts(drawer.getAdapter().getView(2, null, drawer)));
        // The row at position 6 has an open-all button that opens HotsActivity.
        View hots = drawer.getAdapter().getView(6, null, drawer);
        hots.findViewById(R.id.open_all_btn).performClick();
        assertTrue(Screens.next(main) instanceof HotsActivity);
    }

    @Test
    public void regainedConnectionReloadsTheFirstPage() throws Exception {
        open(0);
        assertEquals(40, pull(true).size());
        // The extra marks the connection as lost; the later broadcast without it marks it as back.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Real time, not looper time, passes before the connection returns.
        Thread.sleep(5100);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Regaining the connection reloads the first 20 rows in place of the 40 loaded before.
        assertEquals(20, shown().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offlineGameMaterialsKeepTheServersOrder() {
        List<ArticleDto> online = (List<ArticleDto>) CommandExecutor.executeCommand(app,
                new GetGameArticlesCommand(1, 1, "news")).getSerializable(CommandExecutor.EXTRA_RESULT);
        assertEquals(2, online.size());
        // With no active network, the same command must return an equal list. List equality is by
        // position, so the order must match too.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(online, CommandExecutor.executeCommand(app,
                new GetGameArticlesCommand(1, 1, "news")).getSerializable(CommandExecutor.EXTRA_RESULT));
    }
}
