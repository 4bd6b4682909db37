/*
 * Launches screens through their own static starters from a plain caller activity, against a
 * PortalServer started for each test. started() returns what the caller launched, and Screens.next
 * follows further launches from a screen. Assertions read views found by a recursive walk of the
 * decor view (find, findAll), the article or game names held by list adapters (names), and server
 * data fetched directly through CommandExecutor (result), so what a screen shows can be compared
 * with what the commands return. menuItem and confirm run the main looper before or after touching
 * the action bar and dialogs, so the menu exists and dialog clicks take effect before the next
 * step.
 */
package ru.pelraro.games.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;
import ru.pelraro.android.adman.Adman;
import ru.pelraro.games.R;
import ru.pelraro.games.Screens;
import ru.pelraro.games.command.Command;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.EditReadLaterListCommand;
import ru.pelraro.games.command.GetArticleAllListCommand;
import ru.pelraro.games.command.GetEventListCommand;
import ru.pelraro.games.command.GetReadLaterListCommand;
import ru.pelraro.games.command.GetTrackingCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.util.SharedPreferencesUtil;

/** The other version's screens, each started by its own starter, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private PortalServer server;
    private Context app;
    /** The screen the starters are called from. */
    private Activity caller;

    @Before
    public void setUp() {
        server = PortalServer.start();
        app = RuntimeEnvironment.getApplication();
        // A fresh caller each test: the starters need a live Activity, and shadowOf(caller)
        // records the launch they make.
        caller = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newsListLoadsPicksADayAndItsDrawerOpensTheEvents() {
        ArticlesListActivity.startArticlesActivity(caller, "news");
        Activity news = started();
        ListView list = (ListView) news.findViewById(R.id.news_list_activity_news_list)
                .findViewById(android.R.id.list);
        // More than 5 rows means the first page of news has loaded.
        Screens.waitFor(() -> names(list).size() > 5);
        assertTrue(names(list).contains("Iron Valley gets a release date"));

        // The calendar button shows the calendar view over the list.
        menuItem(news, R.id.news_activity_menu_calendar_button).performClick();
        View calendar = news.findViewById(R.id.news_list_activity_calendar_view);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Skipped when tomorrow falls on the 1st, as on the last day of a month, since the shown
        // month then has no later day to tap.
        if (tomorrow.get(Calendar.DAY_OF_MONTH) > 1) {
            List<String> shown = names(list);
            // Tapping a future day keeps the calendar open, starts no load and leaves the rows as
            // they were.
            find(calendar, TextView.class, v -> v.getText().toString()
                    .equals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)))).performClick();
            assertEquals(View.VISIBLE, calendar.getVisibility());
            assertEquals(View.INVISIBLE, news.findViewById(R.id.articles_progress).getVisibility());
            assertEquals(shown, names(list));
        }
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Tapping today closes the calendar and reloads the list for that day.
        find(calendar, TextView.class, v -> v.getText().toString().equals(today)).performClick();
        assertEquals(View.GONE, calendar.getVisibility());
        Screens.waitFor(() -> news.findViewById(R.id.articles_progress).getVisibility() != View.VISIBLE);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Every ArticleDto row must carry today's date; other adapter items are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ArticleDto) {
                assertEquals(day.format(new Date()),
                        day.format(((ArticleDto) list.getAdapter().getItem(i)).getPublishDate()));
            }
        }

        ((ListView) news.findViewById(R.id.activity_drawer_list)).performItemClick(null, 4, 0);
        // Drawer item 4 finishes the news screen and opens the events list in its place.
        assertTrue(news.isFinishing());
        Activity events = Screens.next(news);
        ListView eventList = (ListView) events.findViewById(R.id.news_list_activity_news_list)
                .findViewById(android.R.id.list);
        List<String> expected = new ArrayList<String>();
        // Midnight today, to the second, is the earliest event date the screen is expected to
        // show.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // The expected list comes from the command itself: events not before midnight, each name
        // once, in the command's order.
        for (ArticleDto event : this.<ArticleDto>result(new GetEventListCommand(
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "events"))) {
            if (!event.getDate().before(midnight.getTime()) && !expected.contains(event.getName())) {
                expected.add(event.getName());
            }
        }
        // Waiting for a matching size and a hidden progress bar keeps the comparison from running
        // against a partial list.
        Screens.waitFor(() -> names(eventList).size() == expected.size()
                && events.findViewById(R.id.articles_progress).getVisibility() != View.VISIBLE);
        assertEquals(expected, names(eventList));
    }

    @Test
    public void listLoadedBeforeTheMenuExistsEnablesTheCalendarOnceItDoes() {
        ArticlesListActivity.startArticlesActivity(caller, "news");
        // The screen is built by hand, and visible() is held back until the list has loaded, so
        // the data arrives before the options menu exists.
        ActivityController<ArticlesListActivity_> controller = Robolectric.buildActivity(
                ArticlesListActivity_.class, shadowOf(caller).getNextStartedActivity()).create().start().resume();
        Screens.waitFor(() -> controller.get().findViewById(R.id.articles_progress).getVisibility() != View.VISIBLE);
        // visible() attaches the window, which creates the menu only now.
        controller.visible();
        // Nothing must be logged under the generated class's tag while the late menu is set up.
        assertTrue(ShadowLog.getLogsForTag("ArticlesListActivity_").isEmpty());
        assertTrue(menuItem(controller.get(), R.id.news_activity_menu_calendar_button).getItemData().isEnabled());

        // recreated from its saved state, as after a rotation, it shows the saved rows
        List<String> shown = names((ListView) controller.get().findViewById(R.id.news_list_activity_news_list)
                .findViewById(android.R.id.list));
        assertFalse(shown.isEmpty());
        // recreate saves the instance state, destroys the screen and builds a new one from that
        // state.
        controller.recreate();
        assertEquals(shown, names((ListView) controller.get().findViewById(R.id.news_list_activity_news_list)
                .findViewById(android.R.id.list)));
    }

    @Test
    public void readLaterListsTheUsersItemsAndEditModeDeletesThem() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        // The first two news items from the server are added to the signed-in user's read-later
        // list before the screen opens.
        for (ArticleDto article : this.<ArticleDto>result(new GetArticleAllListCommand(1, 1, 0, "news", false)).subList(0, 2)) {
            CommandExecutor.executeCommand(app, new EditReadLaterListCommand(article, true));
        }
        ArticlesListActivity.startArticlesActivity(caller, "readlater");
        Activity readLater = started();
        ListView list = (ListView) readLater.findViewById(R.id.news_list_activity_news_list)
                .findViewById(android.R.id.list);
        // A child count above 2 means the rows are laid out, so getChildAt below finds a row.
        Screens.waitFor(() -> names(list).size() == 2 && list.getChildCount() > 2);

        // The first action bar button switches the list into edit mode with checkboxes.
        menuItem(readLater, 0).performClick();
        View row = list.getChildAt(1);
        row.findViewById(R.id.row_news_select_checkbox).performClick();
        // Deleting the checked row leaves one item in the adapter.
        readLater.findViewById(R.id.news_list_activity_delete_layout).performClick();
        assertEquals(1, names(list).size());
        // The item click opens the remaining article, passed as a serialized ArticleDto extra.
        list.performItemClick(null, 1, 1);
        assertEquals(names(list).get(0), ((ArticleDto) shadowOf(readLater).getNextStartedActivity()
                .getSerializableExtra(ArticleActivity.EXTRA_ARTICLE_DTO)).getName());
        // The deletion also reached the server: its read-later list now has one item.
        Screens.waitFor(() -> result(new GetReadLaterListCommand(1, 0)).size() == 1);
    }

    @Test
    public void filteredListShowsSectionTabsAndSearches() {
        FilteredArticlesListActivity.startArticlesActivity(caller, "articles");
        Activity articles = started();
        View root = articles.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.texts(root).contains("Iron Valley review: a strong start"));
        // The section tabs are shown next to the loaded rows.
        assertTrue(Screens.texts(root).containsAll(Arrays.asList("New", "Popular")));

        // The first action bar button opens the search view.
        menuItem(articles, 0).performClick();
        SearchView search = find(root, SearchView.class);
        search.setQuery("Iron", false);
        // Idling 800 ms lets any delayed search posted on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        View results = articles.findViewById(R.id.activity_important_search_list_view);
        Screens.waitFor(() -> Screens.texts(results).contains("Iron Valley review: a strong start"));
        // A query that is cleared and typed again, then cleared again after its search ran, must
        // leave no stale hit once background work ends.
        search.setQuery("", false);
        search.setQuery("Iron", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        search.setQuery("", false);
        Screens.waitForBackground();
        assertFalse(Screens.texts(results).contains("Iron Valley review: a strong start"));
    }

    @Test
    public void importantShowsTheLoginGateThenMaterialsAndUpdatesOfTrackedGames() throws Exception {
        // Signed out, the screen starts the authorization screen and shows the not-signed-in
        // placeholder.
        ImportantActivity.start(caller);
        Activity gate = started();
        assertEquals(AuthorizationActivity_.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        Screens.waitFor(() -> Screens.texts(gate.getWindow().getDecorView())
                .contains(gate.getString(R.string.mock_material_not_auth)));

        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        ImportantActivity.start(caller);
        Activity important = started();
        View root = important.getWindow().getDecorView();
        // Two lists are expected: one holding tracked games and one holding materials.
        Screens.waitFor(() -> find(root, ListView.class, v -> names(v).contains("Harbor Lights")) != null
                && find(root, ListView.class, v -> names(v).contains("Iron Valley gets a release date")) != null);
        ListView materials = find(root, ListView.class, v -> names(v).contains("Iron Valley gets a release date"));
        String first = ((ArticleDto) materials.getAdapter().getItem(0)).getName();
        // Clicking the first material opens the article screen, which then shows that material's
        // name.
        materials.performItemClick(materials.getChildAt(0), 0, 0);
        Activity article = Screens.next(important);
        assertTrue(article instanceof ArticleActivity_);
        Screens.waitFor(() -> Screens.texts(article.getWindow().getDecorView()).contains(first));

        menuItem(important, R.id.menu_tracking).performClick();
        assertTrue(Screens.next(important) instanceof TrackingActivity_);

        // With the server stopped, a new screen shows the placeholder text twice and its progress
        // bar ends hidden.
        server.stop();
        ImportantActivity.start(caller);
        View offline = started().getWindow().getDecorView();
        Screens.waitFor(() -> Collections.frequency(Screens.texts(offline), app.getString(R.string.mock_important_text)) == 2
                && find(offline, ProgressBar.class, v -> v.getId() == R.id.whatsplay_progress && v.isShown()) == null);
    }

    @Test
    public void chooserOpensTheMobileGameTabs() {
        WhatsplayGroupChooserActivity.start(caller);
        Activity chooser = started();
        // The mobile tile opens a tabbed screen of games.
        chooser.findViewById(R.id.viewMobile).performClick();
        Activity games = Screens.next(chooser);
        View root = games.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.texts(root).contains("Pocket Knights"));
        assertTrue(Screens.texts(root).containsAll(Arrays.asList("Free", "Paid")));
        assertFalse(Screens.texts(root).contains("Iron Valley"));

        menuItem(games, 0).performClick();
        ListView found = (ListView) games.findViewById(R.id.news_list_activity_search_list_view)
                .findViewById(android.R.id.list);
        // The count before searching is the baseline the cleared search must return to.
        int empty = found.getAdapter().getCount();
        find(root, SearchView.class).setQuery("rain", false);
        // After 700 ms of idling, clearing the query must leave the results list at its earlier
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        find(root, SearchView.class).setQuery("", false);
        Screens.waitForBackground();
        assertEquals(empty, found.getAdapter().getCount());
    }

    @Test
    public void trackingListsTrackedGamesUntracksAndOpensAGame() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        TrackingActivity.start(caller);
        Activity tracking = started();
        ListView list = (ListView) tracking.findViewById(R.id.activity_tracking_listview);
        // Two rows are laid out: each shows a tracking button label and a game name.
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Tracked", "Iron Valley", "Tracked", "Harbor Lights"),
                Screens.texts(list));

        // Untracking the second row updates the server, whose tracking list drops to one game.
        list.getChildAt(1).findViewById(R.id.row_news_tracking_button).performClick();
        Screens.waitFor(() -> this.<GameDto>result(new GetTrackingCommand()).size() == 1);
        list.getChildAt(0).findViewById(R.id.news_main_layout).performClick();
        // Clicking the remaining row starts the game screen with game id 1.
        assertEquals(1, shadowOf(tracking).getNextStartedActivity()
                .getIntExtra(GameActivity.EXTRA_GAME_ID, 0));
    }

    @Test
    public void trackingErrorShowsTheEmptyText() {
        TrackingActivity.start(caller);
        Activity tracking = started();
        // Signed out, loading the tracked games fails, so the empty text is shown and the progress
        // view is GONE.
        Screens.waitFor(() -> tracking.findViewById(R.id.activity_tracking_exist_text_view)
                .getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tracking.findViewById(R.id.activity_tracking_progress).getVisibility());
    }

    @Test
    public void preferencesShowTheLoginOpenTheProfileAndLogOut() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        // This screen is started from its intent directly, not through a starter.
        Activity prefs = Screens.start(new Intent(app, PreferencesActivity.class));
        assertTrue(Screens.texts(prefs.getWindow().getDecorView()).contains("ivan@pelraro.ru"));

        prefs.findViewById(R.id.preference_myworld_button).performClick();
        Activity web = Screens.next(prefs);
        // The web screen's last loaded URL is fetched with a plain stream, and the page body is
        // checked for the expected heading.
        String url = shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()
                .contains("<h1>Ivan</h1>"));

        // Logging out asks for confirmation; after it the button reads the login label again.
        prefs.findViewById(R.id.preference_auth_button).performClick();
        confirm();
        assertFalse(SharedPreferencesUtil.isAuth(app));
        assertEquals(prefs.getString(R.string.preference_auth_login),
                ((TextView) prefs.findViewById(R.id.preference_auth_button)).getText().toString());
    }

    @Test
    public void accountOverlaySetsCacheAndFontAndLogsOut() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        WhatsplayGroupChooserActivity.start(caller);
        Activity screen = started();
        ((ListView) screen.findViewById(R.id.activity_drawer_list)).performItemClick(null, 7, 0);
        View root = screen.getWindow().getDecorView();
        // entered_as is a format string filled with the signed-in login.
        String enteredAs = String.format(screen.getString(R.string.entered_as), "ivan@pelraro.ru");
        assertTrue(Screens.texts(root).contains(enteredAs));

        boolean cache = SharedPreferencesUtil.getCacheEnabled(app);
        // Each click flips the stored cache setting.
        screen.findViewById(R.id.account_info_cache).performClick();
        assertEquals(!cache, SharedPreferencesUtil.getCacheEnabled(app));
        ((SeekBar) screen.findViewById(R.id.account_info_font_size_bar)).setProgress(2);
        // The stored font size is the minimum plus the bar's progress: progress 2 gives
        // min_font_size + 2.
        assertEquals(screen.getResources().getInteger(R.integer.min_font_size) + 2,
                SharedPreferencesUtil.getFontSize(app));
        screen.findViewById(R.id.account_info_item_profile).performClick();
        assertTrue(Screens.next(screen) instanceof WebViewActivity);

        // Confirmed exit signs out and removes the signed-in line from the screen.
        screen.findViewById(R.id.account_info_item_exit).performClick();
        confirm();
        assertFalse(SharedPreferencesUtil.isAuth(app));
        assertFalse(Screens.texts(root).contains(enteredAs));
    }

    @Test
    public void hotsShowcaseRunsTheAdViewWithoutAds() {
        // An empty list of items, so the screen shows its title and the ad view with nothing in
        // it.
        HotsActivity.start(caller, new ArrayList<HotsDto>());
        Activity hots = started();
        // Idling lets the posted layout work finish before the views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(hots.getWindow().getDecorView(), Adman.class));
        assertTrue(Screens.texts(hots.getWindow().getDecorView()).contains(hots.getString(R.string.hot_title)));
    }

    // ---------------------------------------------------------------- helpers

    private Activity started() {
        // The activity the caller launched last, as returned by Screens.next.
        return Screens.next(caller);
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> result(Command<?> command) {
        // The list is read from the bundle under RESULT; without it an empty list is returned, so
        // callers can always call size on it.
        Bundle b = CommandExecutor.executeCommand(app, command);
        ArrayList<T> list = (ArrayList<T>) b.getSerializable("RESULT");
        return list != null ? list : new ArrayList<T>();
    }

    /** The names of the articles or games a list shows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // A list with no adapter yields no names; rows that are neither articles nor games are
        // skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ArticleDto) {
                names.add(((ArticleDto) item).getName());
            } else if (item instanceof GameDto) {
                names.add(((GameDto) item).getName());
            }
        }
        return names;
    }

    /** The action bar button of the menu item with the given id (0: the first button). */
    private static ActionMenuItemView menuItem(Activity activity, int id) {
        // Idling 100 ms lets the action bar build its menu views before the search. Id 0 matches
        // any item, so the first button in layout order is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return find(activity.getWindow().getDecorView(), ActionMenuItemView.class,
                v -> id == 0 || v.getItemData().getItemId() == id);
    }

    /** Presses "yes" in the confirmation dialog shown last. */
    private static void confirm() {
        // Clicks OK in the latest dialog, then idles so the confirmed action runs before the
        // caller asserts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view_custom_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, v -> true);
    }

    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        List<T> found = findAll(root, type, test);
        // The first match in depth-first, pre-order layout order, or null when none.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The views of the type under the root that pass the test, in layout order. */
    private static <T extends View> List<T> findAll(View root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<T>();
        // The root is tested before its children, so a matching parent comes before matching
        // descendants.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            found.add(type.cast(root));
        }
        // Only a ViewGroup is descended into; any other view ends the recursion.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) root).getChildAt(i), type, test));
        }
        return found;
    }
}
