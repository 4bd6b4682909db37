/*
 * Drives the article comments screen end to end under Robolectric against a PortalServer started
 * for each test and stopped after it. Each test opens an article with openArticle, takes the
 * intent the article started for result, starts the comments screen from that intent and waits
 * until the list settles. Helpers then type and send text, tap a row to reach its like, dislike
 * and report dialog, or drag the pull-to-refresh list to load the next page. Signing in, clearing
 * the active network and passing results back with receiveResult cover login prompts, the offline
 * copy, error toasts and the count shown on the article.
 */
package ru.pelraro.games.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;
import ru.pelraro.games.R;
import ru.pelraro.games.Screens;
import ru.pelraro.games.dto.CommentDto;

/** The comments of an article: list, post, vote and report, and the count back on the article. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private PortalServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A new server for every test; tearDown stops it, so no test reuses another's instance.
        server = PortalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the article, waits for its comments count and taps the comments footer. */
    private ArticleActivity openArticle(int id, String type) {
        Activity from = Robolectric.setupActivity(Activity.class);
        ArticleActivity.startArticleActivity(from, id, type, "");
        ArticleActivity article = Screens.next(from);
        // The footer being enabled is the sign that the comments count has arrived; the click then
        // starts the comments screen for result, which started() later reads from the shadow.
        Screens.waitFor(() -> article.findViewById(R.id.news_comments_layout).isEnabled());
        article.findViewById(R.id.news_comments_layout).performClick();
        return article;
    }

    /** The intent the screen started for result last. */
    private static Intent started(Activity from) {
        // getNextStartedActivityForResult removes the entry it returns, so a second call yields
        // the launch after it, not the same one.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    private static CommentsActivity_ comments(Intent intent, int rows) {
        CommentsActivity_ comments = Screens.start(intent);
        // The adapter holds two positions beyond the comment rows, so 25 comments give a count of
        // 27. Also waiting for the progress view to be GONE keeps assertions from running while a
        // page is still loading.
        Screens.waitFor(() -> list(comments).getAdapter().getCount() == rows + 2
                && comments.findViewById(R.id.comments_progress).getVisibility() == View.GONE);
        return comments;
    }

    private static ListView list(Activity comments) {
        return ((PullToRefreshListView) comments.findViewById(R.id.comments_activity_list)).getRefreshableView();
    }

    private static CommentDto row(Activity comments, int index) {
        // Position 0 is the extra leading item, so comment index 0 is adapter position 1.
        return (CommentDto) list(comments).getAdapter().getItem(index + 1);
    }

    private static void send(Activity comments, String text) {
        ((EditText) comments.findViewById(R.id.comments_message_field)).setText(text);
        comments.findViewById(R.id.comments_send_button).performClick();
    }

    /** Taps a comment and one of the dialog's buttons. */
    private static void tap(Activity comments, int index, int button) {
        // The position gets the same +1 offset as row(); the item click opens a dialog whose
        // button is then found in ShadowDialog's latest dialog.
        list(comments).performItemClick(null, index + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Scrolls to the end of the list and drags it up past its end, as a finger pulls for more. */
    private static void pullUp(Activity comments) {
        // count - 2 is the last comment row, since the final position is the trailing extra item.
        list(comments).setSelection(list(comments).getAdapter().getCount() - 2);
        // The drag only asks for more once the list shows its end, so the last row must be on
        // screen first.
        Screens.waitFor(() -> list(comments).getLastVisiblePosition() >= list(comments).getAdapter().getCount() - 2);
        View pull = comments.findViewById(R.id.comments_activity_list);
        long t = SystemClock.uptimeMillis();
        // A down at y 300, then moves to 280, 270 and 0, then an up at 0, all at x 100: a 300 px
        // upward drag past the end of the list.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 280},
                {MotionEvent.ACTION_MOVE, 270}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            // All events share one down and event time; obtain takes down time, event time,
            // action, x, y and meta state.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    private static void waitForToast(int text) {
        // Toasts appear asynchronously, so this polls until the latest toast's text equals the
        // resource string.
        Screens.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsCommentsTwentyFiveAPageAndShowsThemOfflinePerArticle() {
        // The review's comments are loaded first, so the offline check below shows that the stored
        // rows are kept separately for each article.
        Intent other = started(openArticle(131, "review"));
        comments(other, 4);
        Intent intent = started(openArticle(101, "news"));
        // The first page holds 25 rows, newest first, so row 0 is comment number 30.
        CommentsActivity_ comments = comments(intent, 25);
        assertEquals("Comment number 30 on the first news", row(comments, 0).getText().trim());
        pullUp(comments);
        // The second page brings the last 5 of 30 comments: 30 + 2 = 32.
        Screens.waitFor(() -> list(comments).getAdapter().getCount() == 32);
        assertEquals("Comment number 1 on the first news", row(comments, 29).getText().trim());

        // With no active network info, the screen started next has to work offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The same intent started offline shows all 30 rows loaded before, in the same order.
        CommentsActivity_ offline = comments(intent, 30);
        assertEquals("Comment number 30 on the first news", row(offline, 0).getText().trim());
        assertEquals("Comment number 1 on the first news", row(offline, 29).getText().trim());
    }

    @Test
    public void reconnectReloadsFromTheFirstPage() {
        CommentsActivity_ comments = comments(started(openArticle(101, "news")), 25);
        CommentDto first = row(comments, 0);
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY set marks the drop.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The screen's receiver reports a reconnect only once the drop is more than 5 s old.
        long dropped = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() > dropped + 5500);
        // Without the extra, the broadcast reads as the network coming back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitForBackground();
        // A different object at row 0 shows the list was rebuilt from a new load, not left in
        // place.
        assertNotSame(first, row(comments, 0));
        assertEquals("Comment number 30 on the first news", row(comments, 0).getText().trim());
        // 27 = 25 + 2: only the first page is back, not the 30 rows shown earlier.
        assertEquals(27, list(comments).getAdapter().getCount());
    }

    @Test
    public void postsCommentAndTheArticleShowsTheNewCount() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        ArticleActivity article = openArticle(131, "review");
        Intent intent = started(article);
        CommentsActivity_ comments = comments(intent, 4);
        // Text of spaces only is not sent, so the button never enters its disabled sending state.
        send(comments, "   ");
        assertTrue(comments.findViewById(R.id.comments_send_button).isEnabled());

        send(comments, "My first comment");
        // 4 existing comments + 1 new + 2 extra positions = 7.
        Screens.waitFor(() -> list(comments).getAdapter().getCount() == 7);
        assertEquals("My first comment", row(comments, 0).getText().trim());
        assertEquals("", ((EditText) comments.findViewById(R.id.comments_message_field)).getText().toString());
        comments.finish();
        // Passes the comments screen's result code and intent to the article, as onActivityResult
        // would receive them.
        shadowOf(article).receiveResult(intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        // The article count goes from 4 to 5 with the posted comment.
        assertEquals("5", ((TextView) article.findViewById(R.id.news_comments_count_text_view)).getText().toString());
    }

    @Test
    public void reloginAnswerOpensLoginAndThenPosts() throws Exception {
        Intent intent = started(openArticle(131, "review"));
        CommentsActivity_ comments = comments(intent, 4);
        // Posting while signed out makes the screen start AuthorizationActivity_ for result.
        send(comments, "After login");
        // peek leaves the launch in place, so started() below still gets the login intent.
        Screens.waitFor(() -> AuthorizationActivity_.class.getName().equals(
                shadowOf(comments).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent login = started(comments);

        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        // RESULT_OK after signing in makes the screen send the pending comment again.
        shadowOf(comments).receiveResult(login, Activity.RESULT_OK, null);
        Screens.waitFor(() -> list(comments).getAdapter().getCount() == 7);
        assertEquals("After login", row(comments, 0).getText().trim());
    }

    @Test
    public void bannedUserGetsTheMessageAndNothingIsPosted() throws Exception {
        Screens.signIn("oleg@bk.ru", "oleg_pass");
        CommentsActivity_ comments = comments(started(openArticle(131, "review")), 4);
        send(comments, "Let me post");
        // This account is answered with the banned message.
        waitForToast(R.string.banned_user_message);
        Screens.waitFor(() -> comments.findViewById(R.id.comments_send_button).isEnabled());
        // 4 rows + 2: nothing was added to the list.
        assertEquals(6, list(comments).getAdapter().getCount());
    }

    @Test
    public void postingOfflineTellsOfTheErrorAndSendWorksAgain() {
        CommentsActivity_ comments = comments(started(openArticle(131, "review")), 4);
        // The network is cleared only after the list has loaded, so only the post fails.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(comments, "No network here");
        waitForToast(R.string.send_comment_error_message);
        Screens.waitFor(() -> comments.findViewById(R.id.comments_send_button).isEnabled());
        // After the failure both the progress view and the send button are restored.
        assertEquals(View.GONE, comments.findViewById(R.id.comments_progress).getVisibility());
        assertEquals(6, list(comments).getAdapter().getCount());
    }

    @Test
    public void likesAfterLoginDislikesNotAgainAndReportsOnce() throws Exception {
        CommentsActivity_ comments = comments(started(openArticle(131, "review")), 4);
        CommentDto best = row(comments, 0);
        // The top comment starts with a rating sum of 3.
        assertEquals(3, best.getRatingSum());
        tap(comments, 0, R.id.dialog_like_button);
        // Liking while signed out starts the login screen for result, picked up here.
        Intent login = started(comments);
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        shadowOf(comments).receiveResult(login, Activity.RESULT_OK, null);
        // After login the pending like is applied to the same CommentDto held by the list: 3
        // becomes 4.
        Screens.waitFor(() -> best.getRatingSum() == 4);

        tap(comments, 0, R.id.dialog_dislike_button);
        // A dislike after a like gets the comment_was_liked toast and leaves the sum at 4.
        waitForToast(R.string.comment_was_liked);
        assertEquals(4, best.getRatingSum());

        tap(comments, 0, R.id.dialog_report_button);
        // The first report is accepted; the second on the same comment gets comment_was_reported
        // instead.
        waitForToast(R.string.comment_repotr_accesed);
        tap(comments, 0, R.id.dialog_report_button);
        waitForToast(R.string.comment_was_reported);
    }
}
