/*
 * Drives the games screens under Robolectric against a PortalServer started fresh for each test.
 * It covers the drawer's games entry with its PC and mobile list tabs, the search reached from it,
 * and the game page with its header, screenshots, tabs, votes, tracking, sharing, paging and
 * reload after reconnect. Helpers open a screen, wait through Screens until its progress view is
 * gone, and read back the names the adapters hold, so assertions compare what a user would see.
 * Some tests call commands directly through CommandExecutor, either to change server state behind
 * a screen or to check what a screen stored.
 */
package ru.pelraro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;
import ru.pelraro.games.activity.AuthorizationActivity_;
import ru.pelraro.games.activity.FullPhotoActivity;
import ru.pelraro.games.activity.GameActivity;
import ru.pelraro.games.activity.GameActivity_;
import ru.pelraro.games.activity.MainActivity;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.GameVoteCommand;
import ru.pelraro.games.command.GetExtendetGameCommand;
import ru.pelraro.games.command.GetTrackingCommand;
import ru.pelraro.games.command.databasecommand.LoadExtendedGameCommand;
import ru.pelraro.games.command.databasecommand.SaveExtendedGameCommand;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.ReleaseByRegion;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.fragment.GameListFragment;
import ru.pelraro.games.fragment.GamesFragment;

/** Drawer position 1: the games picker, the game lists and the game page. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * One server per test: setUp starts it and tearDown stops it, so a setting such as page_size
     * or a stopped server never carries into the next test.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        server = PortalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the games from the drawer and picks PC (or mobile) games; returns the list fragment. */
    private static GameListFragment openList(MainActivity main, boolean mobile) {
        // Drawer position 1 is the games entry. The click passes a null view, with position and id
        // both 1.
        ListView drawer = (ListView) main.findViewById(R.id.main_left_drawer);
        drawer.performItemClick(null, 1, 1);
        // The fragment swap lands after the click returns, so the test waits until the content
        // frame holds a GamesFragment before casting it.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
                instanceof GamesFragment);
        GamesFragment games = (GamesFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame);
        // Picking a platform puts the list fragment into GamesFragment's own child manager, not
        // the activity's, which is why the next wait looks there.
        main.findViewById(mobile ? R.id.viewMobile : R.id.viewPc).performClick();
        Screens.waitFor(() -> games.getChildFragmentManager().findFragmentById(R.id.games_fragment_layout) != null);
        return (GameListFragment) games.getChildFragmentManager().findFragmentById(R.id.games_fragment_layout);
    }

    /** The names in the list of the given tab once it has loaded. */
    private static List<String> names(GameListFragment list, int tab) {
        // The page fragment for the tab is taken from the pager's adapter. Its list is only read
        // once its whatsplay_progress view is GONE, which marks the end of that tab's load.
        ViewPager pager = (ViewPager) list.getView().findViewById(R.id.activity_whatsplay_viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        ListView games = (ListView) page.getView().findViewById(R.id.whatsplay_list_view);
        Screens.waitFor(() -> page.getView().findViewById(R.id.whatsplay_progress).getVisibility() == View.GONE);
        // Names come from the adapter items rather than from the row views, so rows scrolled off
        // screen still count and the order is the adapter's order.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            names.add(((GameDto) games.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void gameListsShowTabsPopupAndOpenAGame() {
        MainActivity main = Screens.launch();
        GameListFragment list = openList(main, false);
        assertEquals("Games", main.getSupportActionBar().getTitle());
        assertEquals(List.of("Quiet Forest", "Frost Keep", "Dust Riders", "Iron Valley", "Steel Rain",
                "Deep Orbit", "Last Signal"), names(list, 0));
        assertEquals(List.of("Sky Legion", "Ember Crown", "Harbor Lights"), names(list, 1));
        // Tab 2 lists the same seven games as tab 0, but with two of them swapped. This checks
        // that each tab keeps its own sort order and does not share one list.
        assertEquals(List.of("Quiet Forest", "Frost Keep", "Dust Riders", "Iron Valley", "Deep Orbit",
                "Steel Rain", "Last Signal"), names(list, 2));
        // findViewById returns the first matching list inside the fragment's view, which is tab
        // 0's page. The wait needs at least two laid-out rows because row 1 is used next.
        ListView popular = (ListView) list.getView().findViewById(R.id.whatsplay_list_view);
        Screens.waitFor(() -> popular.getChildCount() > 1);
        View row = popular.getChildAt(1).findViewById(R.id.root_layout);
        // A long press shows a popup with the game's short text. It is read as the application's
        // latest popup window, not through the row.
        assertTrue(row.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(List.of("Roguelike dungeon crawler in the north"), Screens.texts(popup.getContentView()));
        // A plain tap on the same row starts GameActivity_, and the intent carries that row's game
        // id, 4.
        row.performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity_.class.getName(), game.getComponent().getClassName());
        assertEquals(4, game.getIntExtra(GameActivity.EXTRA_GAME_ID, 0));

        // Back leaves the PC list. Opening again with mobile true gives a different title and
        // different lists for tabs 0 and 1.
        main.onBackPressed();
        list = openList(main, true);
        assertEquals("Mobile games", main.getSupportActionBar().getTitle());
        assertEquals(List.of("Pocket Knights", "Word Tower", "Tap Miner"), names(list, 0));
        assertEquals(List.of("Rally Pocket", "Star Merchant", "Castle Chef"), names(list, 1));
        main.onBackPressed();
        // The second back returns to the platform picker. The wait holds until the PC choice is
        // shown again, and only then does the title read "Games" again.
        Screens.waitFor(() -> main.findViewById(R.id.viewPc) != null && main.findViewById(R.id.viewPc).isShown());
        assertEquals("Games", main.getSupportActionBar().getTitle());
    }

    /** Starts the game page as GameActivity.startGameActivity does, and waits for its tabs. */
    private static GameActivity openGame(int id) {
        // Builds the same extras that GameActivity.startGameActivity uses, so the page loads the
        // game itself from the server by id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity_.class);
        intent.putExtra(GameActivity.EXTRA_GAME_ID, id);
        intent.putExtra("extra_referrer", "");
        return loaded(Screens.start(intent));
    }

    private static GameActivity loaded(GameActivity game) {
        // The page counts as loaded when three things hold together: the main progress bar is
        // GONE, the news tab is checked as the default tab, and the options menu has at least one
        // item.
        Screens.waitFor(() -> game.findViewById(R.id.game_activity_main_progress_bar).getVisibility() == View.GONE
                && ((ToggleButton) game.findViewById(R.id.game_news_button)).isChecked()
                && shadowOf(game).getOptionsMenu() != null && shadowOf(game).getOptionsMenu().size() > 0);
        // The game's base arrives after the game and fills the screen again, the track button too.
        Screens.waitForBackground();
        return game;
    }

    private static ListView attaches(GameActivity game) {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter holds the ArticleDto
        // rows.
        return ((PullToRefreshListView) game.findViewById(R.id.game_attaches_list)).getRefreshableView();
    }

    /** The names in the game page's list, after a tap on the given tab. */
    private static List<String> tab(GameActivity game, int button) {
        // The click switches the tab. The names are read only after the list's own progress bar is
        // GONE, so a slow page never returns the previous tab's rows.
        game.findViewById(button).performClick();
        Screens.waitFor(() -> game.findViewById(R.id.game_list_progress_bar).getVisibility() == View.GONE);
        return shown(game);
    }

    private static List<String> shown(GameActivity game) {
        List<String> names = new ArrayList<String>();
        ListView list = attaches(game);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Null adapter items are skipped, so the result holds only article rows and an empty
            // tab gives an empty list.
            if (list.getAdapter().getItem(i) != null) {
                names.add(((ArticleDto) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static void waitForToast(int text) {
        // Compares the resource string with the newest toast and waits until they match, so an
        // older toast with other text never passes.
        Screens.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchFromTheListScreenOpensAFoundGame() throws Exception {
        MainActivity main = Screens.launch();
        openList(main, false);
        // The search action is found by its content description "Search" in a walk over the whole
        // window, and every matching view is clicked.
        List<View> views = new ArrayList<View>();
        collect(main.getWindow().getDecorView(), views);
        for (View v : views) {
            if ("Search".equals(String.valueOf(v.getContentDescription()))) {
                v.performClick();
            }
        }
        views.clear();
        // The tree is walked again after the click because the SearchView only appears once the
        // action has expanded.
        collect(main.getWindow().getDecorView(), views);
        SearchView search = (SearchView) views.stream().filter(v -> v instanceof SearchView).findFirst().get();
        View results = main.findViewById(R.id.news_list_activity_search_list_view);
        assertTrue(results.isShown());
        pullUp((PullToRefreshListView) results.findViewById(R.id.view_search_list_view));
        search.setQuery("rain", false);
        // Advances the main looper's clock by 700 ms, so that tasks posted in that span after the
        // typed query get to run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListView found = (ListView) results.findViewById(android.R.id.list);
        // The result read is at adapter position 1, and the wait requires more than two items. The
        // item at that position has article type "game" and id 2, which the started intent must
        // carry.
        Screens.waitFor(() -> found.getAdapter().getCount() > 2);
        SearchItemDto first = (SearchItemDto) found.getAdapter().getItem(1);
        assertEquals("game", first.getArticle());
        assertEquals(2, first.getId());
        found.performItemClick(null, 1, 1);
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity_.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra(GameActivity.EXTRA_GAME_ID, 0));
    }

    /**
     * Walks depth first in pre-order. The given view is added before its children, and children
     * are visited by index, so the root is always element 0.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void gamePageShowsHeaderScreenshotsAndTabsAndTakesBackAnEditedArticle() {
        GameActivity game = openGame(15);
        assertEquals("Star Merchant", text(game, R.id.game_activity_title_text_view));
        assertEquals("8.2", text(game, R.id.game_publishers_rating_text_view));
        assertEquals("7.6", text(game, R.id.game_gamers_rating_text_view));
        assertEquals("18", text(game, R.id.game_activity_likes_count));
        assertEquals("Download (4.99)", text(game, R.id.game_activity_download_button));
        assertTrue(game.findViewById(R.id.game_activity_download_button).isShown());
        // Tapping the title block expands the description, which shows up as maxLines becoming
        // 100.
        game.findViewById(R.id.game_activity_title_layout).performClick();
        assertEquals(100, ((TextView) game.findViewById(R.id.game_activity_description_text_view)).getMaxLines());

        // The indicator reads "1 / 3" once three screenshots are in the pager. A tap on the first
        // one starts FullPhotoActivity with all three URLs and a position that points at this
        // game's shot.
        Screens.waitFor(() -> "1 / 3".equals(text(game, R.id.pager_indicator)));
        ViewGroup pager = (ViewGroup) game.findViewById(R.id.pager);
        pager.getChildAt(0).findViewById(R.id.view_game_images_item_image).performClick();
        Intent photos = shadowOf(game).getNextStartedActivity();
        List<String> urls = photos.getStringArrayListExtra(FullPhotoActivity.EXTRA_LIST_IMAGE_URL);
        assertEquals(3, urls.size());
        assertTrue(urls.get(photos.getIntExtra(FullPhotoActivity.EXTRA_POSITION_LIST_IMAGE_URL, -1)).contains("game15shot"));

        assertEquals(List.of("Sales of Star Merchant pass one million"), tab(game, R.id.game_news_button));
        // The topics tab shows the same title twice. The list keeps duplicate entries, and this
        // expects both of them.
        assertEquals(List.of("Feature: the world of Star Merchant", "Feature: the world of Star Merchant"),
                tab(game, R.id.game_topics_button));
        assertEquals(List.of("Star Merchant: developer diary"), tab(game, R.id.game_video_button));
        // The about tab has no article rows. Its facts are plain texts in game_attaches_layout,
        // and they are checked as a subset of all the texts there.
        assertEquals(List.of(), tab(game, R.id.game_about_button));
        assertTrue(Screens.texts(game.findViewById(R.id.game_attaches_layout)).containsAll(
                List.of("Platforms:", "Android, iOS", "Developer:", "Northwind Studio", "Publisher:", "Blue Harbor Games")));
        assertEquals(List.of("Android", "iOS", "Roguelike", "Blue Harbor Games", "Northwind Studio"),
                tab(game, R.id.game_base_button));

        // Both rows are tapped, and then the next started-for-result intent is expected to be the
        // article screen with REQUEST_ARTICLE_CODE. Its extra_article_dto holds the Android entry.
        attaches(game).performItemClick(null, 1, 1);
        attaches(game).performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameActivity.REQUEST_ARTICLE_CODE, opened.requestCode);
        ArticleDto edited = (ArticleDto) opened.intent.getSerializableExtra("extra_article_dto");
        assertEquals("Android", edited.getName());
        edited.setName("Android 5");
        // Hands back a renamed copy with RESULT_ARTICLE_CODE. The page must replace the row at
        // adapter position 2 in place, so that position now reads "Android 5".
        shadowOf(game).receiveResult(opened.intent, GameActivity.RESULT_ARTICLE_CODE,
                new Intent().putExtra(GameActivity.EXTRA_RESULT_ARTCLE_DTO, edited));
        assertEquals("Android 5", ((ArticleDto) attaches(game).getAdapter().getItem(2)).getName());
    }

    @Test
    public void aTabTappedBeforeTheFirstListsArriveStaysAndKeepsTheOtherTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity_.class);
        // Passes a bundle fetched up front, so the page does not fetch the game itself. The
        // activity is only created, not started or resumed, and the video tab is tapped before any
        // list has arrived.
        intent.putExtra(GameActivity.EXTRA_GAME_BUNDLE_DTO, CommandExecutor.executeCommand(
                RuntimeEnvironment.getApplication(), new GetExtendetGameCommand(15)));
        GameActivity game = Robolectric.buildActivity(GameActivity_.class, intent).create().get();
        game.findViewById(R.id.game_video_button).performClick();
        Screens.waitForBackground();
        // After the background work, video must still be the checked tab with its own list, and
        // the news and topics buttons must stay visible rather than being hidden by the late
        // result.
        assertTrue(((ToggleButton) game.findViewById(R.id.game_video_button)).isChecked());
        assertEquals(List.of("Star Merchant: developer diary"), shown(game));
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_news_button).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_topics_button).getVisibility());
    }

    @Test
    public void voteIsStoredAndShownOnTheNextVisit() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        GameActivity game = openGame(3);
        // A signed-in tap counts a like. The count goes from 27 to 28, and the page shows the
        // success toast.
        game.findViewById(R.id.game_activity_likes_layout).performClick();
        waitForToast(R.string.game_activity_like_success);
        assertEquals("28", text(game, R.id.game_activity_likes_count));
        game.finish();
        GameActivity again = openGame(3);
        TextView likes = (TextView) again.findViewById(R.id.game_activity_likes_count);
        // On a second visit the stored vote appears as the game_info_red colour. Tapping again
        // removes the like, so the count drops back from 28 to 27 and the colour turns gray.
        Screens.waitFor(() -> likes.getCurrentTextColor() == again.getResources().getColor(R.color.game_info_red));
        assertEquals("28", likes.getText().toString());
        again.findViewById(R.id.game_activity_likes_layout).performClick();
        waitForToast(R.string.game_activity_dislike_success);
        assertEquals("27", likes.getText().toString());
        assertEquals(again.getResources().getColor(R.color.game_info_gray), likes.getCurrentTextColor());
    }

    @Test
    public void trackingSignedOutLogsInFirstThenTracksAndStops() throws Exception {
        GameActivity game = openGame(2);
        ToggleButton track = (ToggleButton) game.findViewById(R.id.game_activity_track_image);
        // Signed out, the tap leaves the toggle unchecked and starts the login screen for result
        // instead of tracking.
        track.performClick();
        assertFalse(track.isChecked());
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(AuthorizationActivity_.class.getName(), login.intent.getComponent().getClassName());
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        // Once the result comes back OK after a real sign-in, the same tap goes on. The toggle
        // checks, and game 2 joins the tracked list, so it reads 1, 2, 5; untracking gives 1, 5
        // again.
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertTrue(track.isChecked());
        waitForToast(R.string.game_activity_track_success);
        assertEquals(List.of(1, 2, 5), tracked());
        track.performClick();
        waitForToast(R.string.game_activity_untrack_success);
        assertEquals(List.of(1, 5), tracked());
        // Game 5 was already tracked before this test, so its page must open with the toggle
        // checked.
        assertTrue(((ToggleButton) openGame(5).findViewById(R.id.game_activity_track_image)).isChecked());
    }

    /** The ids of the games the signed-in user tracks, as the tracking screen loads them. */
    @SuppressWarnings("unchecked")
    private static List<Integer> tracked() {
        List<Integer> ids = new ArrayList<Integer>();
        for (GameDto g : (ArrayList<GameDto>) CommandExecutor.executeCommand(RuntimeEnvironment.getApplication(),
                new GetTrackingCommand()).getSerializable("RESULT")) {
            ids.add(g.getId());
        }
        return ids;
    }

    @Test
    public void shareIsOfferedOnceTheGameHasLoaded() {
        GameActivity game = openGame(4);
        Menu menu = shadowOf(game).getOptionsMenu();
        // The menu is only filled after the game has loaded, which loaded() waits for. Item 0 is
        // Share, and running it opens the share dialog.
        assertEquals("Share", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping the dialog's custom_dialog_vk_button closes the dialog at once. The wait then
        // looks for a toast whose text starts with "Posted to".
        dialog.findViewById(R.id.custom_dialog_vk_button).performClick();
        assertFalse(dialog.isShowing());
        Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Posted to"));
    }

    @Test
    public void reloadsTheGameWhenTheConnectionComesBack() throws Exception {
        GameActivity game = openGame(4);
        tab(game, R.id.game_about_button);
        // The about texts are recorded before the connection drops, so the same texts can be
        // compared after the reload.
        List<String> about = Screens.texts(game.findViewById(R.id.game_attaches_layout));
        Context app = RuntimeEnvironment.getApplication();
        // The first broadcast carries EXTRA_NO_CONNECTIVITY set to true. The second has no extra
        // and so reads as connected again, with the thread sleeping a little over five seconds in
        // between.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5100);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the reconnect broadcast the main progress bar must be visible, which shows
        // that a full reload started. After it, the title and the about texts must match what was
        // shown before.
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_activity_main_progress_bar).getVisibility());
        Screens.waitFor(() -> game.findViewById(R.id.game_activity_main_progress_bar).getVisibility() == View.GONE);
        assertEquals("Frost Keep", text(game, R.id.game_activity_title_text_view));
        Screens.waitForBackground();
        assertEquals(about, Screens.texts(game.findViewById(R.id.game_attaches_layout)));
    }

    /** Pulls the list up at its end: hands the pull to the list's own listener, as a finger's release does. */
    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView pull) throws Exception {
        // Reads PullToRefreshBase's private mOnRefreshListener2 by reflection and calls
        // onPullUpToRefresh on it directly. It throws if the field is missing, null, or holds a
        // listener that is not OnRefreshListener2.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullUpToRefresh(pull);
    }

    @Test
    public void gameArticlesPageOnPullUpPerTab() throws Exception {
        // With a page size of 1, every request returns one article. Each pull up should therefore
        // add exactly one row, from 1 to 2.
        server.setting("page_size", 1);
        GameActivity game = openGame(1);
        PullToRefreshListView pull = (PullToRefreshListView) game.findViewById(R.id.game_attaches_list);
        assertEquals(List.of("Iron Valley gets a release date"), shown(game));
        pullUp(pull);
        Screens.waitFor(() -> shown(game).size() == 2);
        assertEquals("Iron Valley receives a free weekend", shown(game).get(1));
        // Switching to topics shows only that tab's first page. Paging it, and then going back to
        // news and finding two rows there, shows that each tab keeps its own paging state.
        assertEquals(List.of("Iron Valley review: a strong start"), tab(game, R.id.game_topics_button));
        pullUp(pull);
        Screens.waitFor(() -> shown(game).size() == 2);
        assertEquals("Iron Valley review: more of the same", shown(game).get(1));
        assertEquals(2, tab(game, R.id.game_news_button).size());
    }

    @Test
    public void voteNeedsLoginAndAVoteCountedElsewhereFlipsTheStoredState() throws Exception {
        GameActivity game = openGame(8);
        game.findViewById(R.id.game_activity_likes_layout).performClick();
        // A signed-out tap starts the login screen for result. peek is used in the wait so the
        // intent stays queued for the assertion that follows.
        Screens.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertEquals(AuthorizationActivity_.class.getName(),
                shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        GameDto dto = new GameDto();
        dto.setId(8);
        // Votes like for game 8 directly through the command, with CODE 0 meaning success. The
        // open page does not know about this vote, so its next tap is refused as already voted.
        assertEquals(0, CommandExecutor.executeCommand(game, new GameVoteCommand(dto, "like")).getInt("CODE"));
        game.findViewById(R.id.game_activity_likes_layout).performClick();
        waitForToast(R.string.game_already_voted);
        int red = game.getResources().getColor(R.color.game_info_red);
        // The refusal flips the stored state to liked. The count turns red here, and a freshly
        // opened page also shows red, so its tap now counts as a dislike.
        assertEquals(red, ((TextView) game.findViewById(R.id.game_activity_likes_count)).getCurrentTextColor());
        GameActivity again = openGame(8);
        Screens.waitFor(() -> ((TextView) again.findViewById(R.id.game_activity_likes_count)).getCurrentTextColor() == red);
        again.findViewById(R.id.game_activity_likes_layout).performClick();
        waitForToast(R.string.game_activity_dislike_success);
    }

    @Test
    public void releaseDatesAreJoinedByRegionAndSkipPlatformsWithoutAName() {
        Bundle result = CommandExecutor.executeCommand(RuntimeEnvironment.getApplication(),
                new GetExtendetGameCommand("steel-rain"));
        GameDto dto = (GameDto) result.getSerializable("RESULT");
        ReleaseByRegion unnamed = new ReleaseByRegion();
        unnamed.setId(1);
        unnamed.setPlatformId(599);
        unnamed.setRegionId(1);
        // The added release goes first, on platform id 599, with a date copied from the first real
        // release. The cast assumes the collection is a List.
        unnamed.setDate(dto.getAttachedReleasesList().iterator().next().getDate());
        ((List<ReleaseByRegion>) dto.getAttachedReleasesList()).add(0, unnamed);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity_.class);
        intent.putExtra(GameActivity.EXTRA_GAME_BUNDLE_DTO, result);
        GameActivity game = loaded(Screens.start(intent));
        tab(game, R.id.game_about_button);
        List<String> about = Screens.texts(game.findViewById(R.id.game_attaches_layout));
        // The expected line has the date of 200 days ago for two regions and of 201 days ago for
        // the third, formatted "d MMMM yyyy" in the default locale. Each part ends with " (PC,
        // Xbox One) ", and the parts are joined by ", ". The added release must not appear.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -200);
        String date = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("Russia - " + date + " (PC, Xbox One) , Europe - " + date + " (PC, Xbox One) , USA - "
                + format.format(day.getTime()) + " (PC, Xbox One) ", about.get(about.indexOf("Release date:") + 1));
    }

    @Test
    public void aGameReadFromTheDatabaseIsSavedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Fetching game 1 with CODE 0 leaves it in the database. Loading it back must give 7
        // attaches, and saving that loaded copy again must succeed.
        assertEquals(0, CommandExecutor.executeCommand(app, new GetExtendetGameCommand(1)).getInt("CODE"));
        GameDto cached = new LoadExtendedGameCommand(1).execute(app);
        assertEquals(7, cached.getAttachesList().size());
        assertTrue(new SaveExtendedGameCommand(cached).execute(app));
    }

    @Test
    public void gameListWithoutTheServerAndCacheShowsTheEmptyText() throws Exception {
        MainActivity main = Screens.launch();
        // Empties the games table and stops the server before the list opens. With neither source
        // available, tab 0 must be empty and whatsplay_exist_text_view must be shown.
        OpenHelperManager.getHelper(main, DatabaseHelper.class).getGamesDao().deleteBuilder().delete();
        server.stop();
        GameListFragment list = openList(main, true);
        assertEquals(List.of(), names(list, 0));
        assertTrue(list.getView().findViewById(R.id.whatsplay_exist_text_view).isShown());
    }
}
