/*
 * Exercises the article screens against a PortalServer started for each test. Screens are opened
 * from a bare Activity, and their recorded starts are popped with Screens.next. loaded stands in
 * for the page load that the WebView shadow never performs, calling onPageFinished once the
 * article HTML has been handed over. Votes, read later and beta keys change server state, so later
 * steps reopen the article or sign in as another user to see that state come back. Dialogs and
 * toasts are read through Robolectric shadows, and private dialog state by reflection.
 */
package ru.pelraro.games.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalServer;
import ru.pelraro.games.R;
import ru.pelraro.games.Screens;
import ru.pelraro.games.activity.youtube.PlayerViewActivity;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.view.BetaKeyDialog;

/** The article screen: reading, votes, read later, sharing, links, video and beta keys. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private PortalServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain activity used only as the source of starts, so each started intent can be taken from
     * its shadow.
     */
    private Activity from;

    @Before
    public void setUp() {
        server = PortalServer.start();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setDoOutput turns the request into a POST with the form as its body, and the response comes
     * back as text; used to vote without going through the app.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens an article by id and type, as the highlights and pushes do, and lets its page finish. */
    private ExtendedArticleActivity_ open(int id, String type) {
        ExtendedArticleActivity.startArticleActivity(from, id, type, "");
        return loaded(Screens.next(from));
    }

    private static <T extends ArticleActivity> T loaded(T a) {
        WebView web = (WebView) a.findViewById(R.id.news_web_view);
        // The HTML reaches the WebView after background loading, so this waits until
        // loadDataWithBaseURL has been called at all.
        Screens.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The shadow WebView never finishes a page, so the callback is made by hand with the
        // article's base URL; anything the screen does after the page finishes depends on it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_res/raw/");
        return a;
    }

    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    private static MenuBuilder menu(Activity a) {
        // A new menu on every call, so its checked states show what onPrepareOptionsMenu sees at
        // that moment.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static Dialog dialogWith(String text) {
        // The latest dialog must be showing and must contain the text, so a dismissed or
        // still-loading dialog keeps the wait going.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForToast(String text) {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newsRowOpensArticleWithBodyGamesAndComments() {
        MainActivity main = Screens.launch();
        ListView news = (ListView) main.findViewById(R.id.news_list_activity_news_list).findViewById(android.R.id.list);
        int[] row = {-1};
        Screens.waitFor(() -> {
            for (int i = 0; i < news.getAdapter().getCount(); i++) {
                // Rows that are not ArticleDto items are skipped; if id 101 appeared twice, the
                // last position would win.
                if (news.getAdapter().getItem(i) instanceof ArticleDto && ((ArticleDto) news.getAdapter().getItem(i)).getId() == 101) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // With a null view, the position alone drives the list's click listener.
        news.performItemClick(null, row[0], row[0]);
        ExtendedArticleActivity_ a = loaded(Screens.next(main));
        // The text 30 arrives after the article itself, so it is awaited before all texts are
        // read.
        Screens.waitFor(() -> texts(a).contains("30"));
        List<String> texts = texts(a);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Iron Valley gets a release date", "+7", "Iron Valley", "30")));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(R.id.news_web_view))
                .getLastLoadDataWithBaseURL();
        // Relative references such as scripts.js and button.css in the page resolve against this
        // base.
        assertEquals("file:///android_res/raw/", page.baseUrl);
        assertTrue(page.data.contains("scripts.js") && page.data.contains("button.css")
                && page.data.contains("Iron Valley gets a release date: the full text"));
        // the header row opens nothing, the game row opens its game
        ListView list = (ListView) a.findViewById(R.id.news_activity_games_list);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Position 1 with id 0: the game row is chosen by its position.
        list.performItemClick(null, 1, 0);
        assertEquals(GameActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bodyWithMarkupLeftOpenIsShownAnyway() {
        // Only the DTO is reused; each pass hands it straight to startArticleActivity with the
        // test markup as its body.
        ArticleDto article = open(137, "feat").articleDto;
        String[] markups = {"<span class=\"btn-betakey\">Get a beta key",
                "<iframe src=\"http://www.youtube.com/embed/QhGdo0tiYqA\">",
                "<div class=\"video\"><object type=\"application/x-shockwave-flash\" width=\"610\" height=\"344\" data=\"v.swf\">"};
        for (String markup : markups) {
            // Each markup opens an element and never closes it, yet the page must still keep the
            // paragraph that follows.
            article.setText("<p>Before.</p>" + markup + "<p>After.</p>");
            ArticleActivity.startArticleActivity(from, article, true, "");
            ArticleActivity_ a = loaded(Screens.next(from));
            assertTrue(markup, shadowOf((WebView) a.findViewById(R.id.news_web_view))
                    .getLastLoadDataWithBaseURL().data.contains("<p>After.</p>"));
        }
    }

    @Test
    public void likeCountsAndIsShownAgainOnTheNextVisit() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        ExtendedArticleActivity_ a = open(131, "review");
        assertTrue(texts(a).containsAll(Arrays.asList("Iron Valley review: a strong start", "Editor", "6.0", "+2", "-4")));
        a.findViewById(R.id.like_view).performClick();
        // The like is sent in the background; the count moving from +2 to +3 shows the server took
        // it.
        Screens.waitFor(() -> texts(a).contains("+3"));
        ExtendedArticleActivity_ again = open(131, "review");
        // On the second visit the like button is disabled once the earlier vote is known.
        Screens.waitFor(() -> !again.findViewById(R.id.news_like_button).isEnabled());
        // a second like of the same article is not sent
        again.findViewById(R.id.like_view).performClick();
        Screens.waitFor(() -> texts(again).contains("+3"));
        // Only the direction already voted is disabled, and dislike stays enabled.
        assertTrue(again.findViewById(R.id.news_dislike_button).isEnabled());
    }

    @Test
    public void voteRulesAlreadyVotedAndLoginNeeded() throws Exception {
        ExtendedArticleActivity_ a = open(132, "preview");
        // Signed out, voting starts the authorization screen instead of sending a vote.
        a.findViewById(R.id.like_view).performClick();
        Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AuthorizationActivity_.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // a cancelled login loads nothing again
        shadowOf(a).receiveResult(new Intent(a, AuthorizationActivity_.class), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_activity_games_list).getVisibility());

        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        String token = SharedPreferencesUtil.getAuth(app).getAccessToken();
        // The dislike is cast directly with the signed-in user's token, so the app learns of the
        // vote only from the server.
        post("http://127.0.0.1:8089/content/preview/vote/", "id=132&type=dislike&client_id=YOUR_CLIENT_ID&access_token=" + token);
        ExtendedArticleActivity_ b = open(132, "preview");
        b.findViewById(R.id.dislike_view).performClick();
        // The server refuses the repeat; the app shows its already-voted toast and disables the
        // dislike button.
        waitForToast(app.getString(R.string.article_already_voted));
        Screens.waitFor(() -> !b.findViewById(R.id.news_dislike_button).isEnabled());
    }

    @Test
    public void readLaterAddAndRemoveFromTheMenu() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        ExtendedArticleActivity_ a = open(135, "review");
        assertFalse(menu(a).findItem(1112).isChecked());
        menu(a).performIdentifierAction(1112, 0);
        // The change is sent in the background, so the checked state is polled on fresh menus.
        Screens.waitFor(() -> menu(a).findItem(1112).isChecked());
        ExtendedArticleActivity_ again = open(135, "review");
        // A new visit reads the state back from the server, so the item is checked again.
        Screens.waitFor(() -> menu(again).findItem(1112).isChecked());
        menu(again).performIdentifierAction(1112, 0);
        Screens.waitFor(() -> !menu(again).findItem(1112).isChecked());
        // A third visit starts unchecked, so the removal reached the server too.
        assertFalse(menu(open(135, "review")).findItem(1112).isChecked());
    }

    @Test
    public void shareDialogShowsServerCountsAndPosts() {
        ExtendedArticleActivity_ a = open(137, "feat");
        // The dialog is opened only after the facebook count 6 has arrived, so it shows +6 at
        // once.
        Screens.waitFor(() -> a.shares.facebookCount == 6);
        menu(a).performIdentifierAction(1111, 0);
        Dialog d = dialogWith("+6");
        assertEquals("+2", ((TextView) d.findViewById(R.id.comments_dialog_vk_count)).getText().toString());
        // Tapping vk posts the share and confirms it with a toast that names the vk target.
        d.findViewById(R.id.custom_dialog_vk_button).performClick();
        waitForToast(app.getString(R.string.share_confirmation, app.getString(R.string.share_dialog_vk)));
        // My World closes the dialog as the others do
        menu(a).performIdentifierAction(1111, 0);
        Dialog again = dialogWith("+6");
        again.findViewById(R.id.custom_dialog_my_world_button).performClick();
        // Checked right after the click, with no wait.
        assertFalse(again.isShowing());
    }

    @Test
    public void linksInTheBodyOpenTheirScreens() {
        ExtendedArticleActivity_ a = open(131, "review");
        WebView web = (WebView) a.findViewById(R.id.news_web_view);
        String[][] links = {
                {"http://127.0.0.1:8089/www.youtube.com/watch?v=QhGdo0tiYqA", FullVideoActivity.class.getName()},
                {"http://127.0.0.1:8089/vimeo.com/76000000", FullVideoActivity.class.getName()},
                {"youtube://QhGdo0tiYqA", PlayerViewActivity.class.getName()},
                {"http://127.0.0.1:8089/pic/game7-std.png", FullPhotoActivity.class.getName()},
                {"http://127.0.0.1:8089/site/games/iron-valley/", GameActivity_.class.getName()},
                {"http://127.0.0.1:8089/site/articles/feat/133-feature-the-world-of-ember-crown/", ArticleActivity_.class.getName()},
                {"http://127.0.0.1:8089/signup", null}};
        for (String[] link : links) {
            // The app takes every link in the table instead of letting the WebView load it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]));
            Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent started = shadowOf(a).getNextStartedActivity();
            // A null target marks a link handed out as a plain ACTION_VIEW intent carrying the
            // same URL.
            if (link[1] == null) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(link[0], started.getDataString());
            } else {
                assertEquals(link[0], link[1], started.getComponent().getClassName());
            }
        }
        // a link no app opens leaves the article shown
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=ru.pelraro.games"));
        // The unresolvable market link is still consumed and leaves no progress layout over the
        // article.
        assertEquals(View.GONE, a.findViewById(R.id.article_progress_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_activity_games_list).getVisibility());
    }

    /** The video view of the player the article's video links open, once it has its address. */
    private VideoView play(String url) {
        FullVideoActivity.startFullVideoActivityWithVideoURL(from, url);
        ViewGroup container = (ViewGroup) Screens.next(from).findViewById(R.id.full_video_container);
        // The player's VideoView is the container's last child; its address is set only after the
        // server answers, hence the wait.
        VideoView view = (VideoView) container.getChildAt(container.getChildCount() - 1);
        Screens.waitFor(() -> shadowOf(view).getVideoURIString() != null);
        return view;
    }

    @Test
    public void videoPlaysTheFileTheServerGives() {
        // A YouTube page link resolves to the medium MP4 the server offers, and a Vimeo link to
        // its mobile MP4.
        assertEquals("http://127.0.0.1:8089/media/yt-QhGdo0tiYqA-medium.mp4",
                shadowOf(play("http://127.0.0.1:8089/www.youtube.com/watch?v=QhGdo0tiYqA")).getVideoURIString());
        assertEquals("http://127.0.0.1:8089/media/vm-76000000-mobile.mp4",
                shadowOf(play("http://127.0.0.1:8089/vimeo.com/76000000")).getVideoURIString());
        // an unknown video fails in the player, which says so and closes
        VideoView unknown = play("http://127.0.0.1:8089/vimeo.com/1");
        // The error is raised by hand through the shadow's listener, the way the media player
        // would raise it.
        shadowOf(unknown).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitForToast(app.getString(R.string.full_video_error));
        assertTrue(((Activity) unknown.getContext()).isFinishing());
    }

    @Test
    public void photosSwipeAndSaveTheShownOne() {
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(
                "http://127.0.0.1:8089/pic/game1-xl.png", "http://127.0.0.1:8089/pic/game2-xl.png"));
        FullPhotoActivity.startFullPhotoActivityWithListDrawable(from, urls, 0);
        FullPhotoActivity p = Screens.next(from);
        ViewPager pager = (ViewPager) p.findViewById(R.id.full_photo_activity_pager);
        // The title counts from 1, so the second of two pages reads 2 / 2.
        pager.setCurrentItem(1);
        assertEquals("2 / 2", p.getSupportActionBar().getTitle());
        // Each page's image view is tagged with its URL, which finds the picture being shown.
        ImageView shown = (ImageView) pager.findViewWithTag(urls.get(1));
        Screens.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        // the media store takes the picture's bytes
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow content resolver hands this stream out for that URI, so the save must write
        // to the first image the media store creates.
        shadowOf(p.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), saved);
        p.findViewById(R.id.full_photo_save_layout).performClick();
        assertEquals(p.getString(R.string.image_saved),
                ((TextView) p.findViewById(R.id.full_photo_save_text)).getText().toString());
        assertTrue(saved.size() > 0);
    }

    private static void clickKeyButton(ArticleActivity a) throws Exception {
        // The page's key button calls changeActivity on the JavaScript interface named
        // JSInterface, and the test makes that call by reflection.
        Object js = shadowOf((WebView) a.findViewById(R.id.news_web_view)).getJavascriptInterface("JSInterface");
        js.getClass().getMethod("changeActivity").invoke(js);
    }

    /** The id of the captcha the dialog shows, once it is not the given one. */
    private static String captchaId(Dialog d, String old) {
        String[] id = new String[1];
        Screens.waitFor(() -> {
            try {
                // mCaptchaId is private to BetaKeyDialog and is read by reflection; if the field
                // is renamed, the test fails with an AssertionError.
                Field f = BetaKeyDialog.class.getDeclaredField("mCaptchaId");
                f.setAccessible(true);
                id[0] = (String) f.get(d);
                // Passing the previous id keeps the wait going until a new captcha has been
                // fetched, as happens after a wrong answer.
                return id[0] != null && !id[0].equals(old);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return id[0];
    }

    @Test
    public void betaKeyDialogGivesOneKeyPerUserAfterTheCaptcha() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        ExtendedArticleActivity_ a = open(137, "feat");
        clickKeyButton(a);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BetaKeyDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        String first = captchaId(d, null);
        EditText value = (EditText) d.findViewById(R.id.beta_keys_captcha_value);
        // Types whichever of 0000 and 1111 differs from the server's answer, so the first try is
        // always wrong.
        value.setText(server.captchaText(first).equals("0000") ? "1111" : "0000");
        d.findViewById(R.id.beta_keys_get_btn).performClick();
        waitForToast(app.getString(R.string.auth_sms_code_error));
        // The wrong answer brings a new captcha, and the server's text for it is the right answer.
        value.setText(server.captchaText(captchaId(d, first)));
        d.findViewById(R.id.beta_keys_get_btn).performClick();
        dialogWith(app.getString(R.string.beta_key_sent));

        // The same user asking again is told they already have a key.
        clickKeyButton(a);
        dialogWith(app.getString(R.string.have_beta_key));
        // A second user asking after the one key was given out is told none are left.
        Screens.signIn("editor@pelraro.ru", "editor1");
        clickKeyButton(a);
        dialogWith(app.getString(R.string.no_beta_keys_left));
    }

    @Test
    public void keyButtonOfTheImportantListScreenSendsTheKey() throws Exception {
        Screens.signIn("ivan@pelraro.ru", "qwerty12");
        ArticleActivity.startArticleActivity(from, 137, "feat", "");
        ArticleActivity_ a = loaded(Screens.next(from));
        clickKeyButton(a);
        dialogWith(app.getString(R.string.key_send_txt));
        Screens.signIn("editor@pelraro.ru", "editor1");
        clickKeyButton(a);
        // For a user with no key left, this screen tells the page through a javascript: URL
        // instead of showing a dialog.
        Screens.waitFor(() -> "javascript:no_more_keys()".equals(
                shadowOf((WebView) a.findViewById(R.id.news_web_view)).getLastLoadedUrl()));
        // An empty AuthDto counts as signed out, so the key button sends the user to
        // authorization.
        SharedPreferencesUtil.setAuth(app, new AuthDto());
        clickKeyButton(a);
        Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AuthorizationActivity_.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
