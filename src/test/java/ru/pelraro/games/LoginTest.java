/*
 * Exercises sign-in and token handling under Robolectric against a PortalServer started fresh for
 * each test. It covers the password login screen opened from drawer position 7, the two-step code
 * screen with its captcha and problems screens, refresh of the access token before commands, and
 * logout from the settings popup. Screens are chained by hand: a test takes the intent a screen
 * started from its shadow, starts it through Screens.start, and feeds the finished screen's result
 * back with receiveResult. Stored state is read through SharedPreferencesUtil, so each test checks
 * both what is shown and what is kept.
 */
package ru.pelraro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;
import ru.pelraro.games.activity.AuthorizationActivity;
import ru.pelraro.games.activity.AuthorizationActivity_;
import ru.pelraro.games.activity.AuthorizationProblemsActivity;
import ru.pelraro.games.activity.AuthorizationSecondStepActivity;
import ru.pelraro.games.activity.AuthorizationSecondStepActivity_;
import ru.pelraro.games.activity.MainActivity;
import ru.pelraro.games.auth.AuthSession;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.EditReadLaterListCommand;
import ru.pelraro.games.command.GetTrackingCommand;
import ru.pelraro.games.command.PostPushRegisterCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.view.CaptchaView;

/** Login from drawer position 7 against the replacement token endpoint, two-step codes, token refresh, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The application context, shared by every SharedPreferencesUtil call, so values written by
     * screens and read by tests are the same.
     */
    private final Context context = RuntimeEnvironment.getApplication();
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
    public void passwordLoginFromDrawerSignsInAndRedrawsDrawer() {
        MainActivity main = Screens.launch();
        IntentForResult started = openLogin(main);
        AuthorizationActivity auth = Screens.start(started.intent);
        // Each link runs its first ClickableSpan, which must start a view intent whose data is the
        // matching link string resource.
        clickLink(auth, R.id.auth_registration_text_view);
        assertEquals(auth.getString(R.string.auth_signup_link), shadowOf(auth).getNextStartedActivity().getDataString());
        clickLink(auth, R.id.auth_forget_password_text_view);
        assertEquals(auth.getString(R.string.auth_passremind_link), shadowOf(auth).getNextStartedActivity().getDataString());
        EditText password = (EditText) auth.findViewById(R.id.auth_password_edit_text);
        ((CheckBox) auth.findViewById(R.id.auth_password_show_checkbox)).setChecked(true);
        // The input type also carries class bits, so only the masked variation part is compared
        // with the visible password variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);

        // Domain index 0 is the spinner's first mail domain. Success ends with RESULT_OK, the
        // success toast, a stored user mail and a non-empty access token.
        logIn(auth, "ivan", 0, "qwerty12");
        Screens.waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals(auth.getString(R.string.auth_toast_success_login), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtil.isAuth(context));
        assertEquals("ivan@pelraro.ru", SharedPreferencesUtil.getUserMail(context));
        assertFalse(SharedPreferencesUtil.getAuth(context).getAccessToken().isEmpty());
        // Only after the main screen receives the result does drawer row 7 show the signed-in mail
        // instead of the login label.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("ivan@pelraro.ru", drawerRow(main, 7));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheErrorAndStaySignedOut() {
        AuthorizationActivity auth = Screens.start(openLogin(Screens.launch()).intent);
        logIn(auth, "ivan", 0, "wrong");
        Screens.waitFor(() -> auth.getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset between the two tries, so the second wait cannot pass on the first
        // toast. Empty fields give the same auth_error.
        ShadowToast.reset();
        logIn(auth, "", 0, "");
        Screens.waitFor(() -> auth.getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(SharedPreferencesUtil.isAuth(context));
    }

    @Test
    public void corpLoginIsUsedAsTypedAndShownWholeNextTime() {
        AuthorizationActivity auth = Screens.start(openLogin(Screens.launch()).intent);
        // With domain index 1 and a full address typed into the login field, the stored mail is
        // exactly the typed text, with no domain added.
        logIn(auth, "petr@corp.pelraro.ru", 1, "corp-2026");
        Screens.waitFor(auth::isFinishing);
        assertEquals("petr@corp.pelraro.ru", SharedPreferencesUtil.getUserMail(context));
        // setAuth false signs out but keeps the stored mail. The next login screen fills in the
        // whole address, so only the password is typed.
        SharedPreferencesUtil.setAuth(context, false);

        AuthorizationActivity again = Screens.start(openLogin(Screens.launch()).intent);
        assertEquals("petr@corp.pelraro.ru", ((EditText) again.findViewById(R.id.auth_login_edit_text)).getText().toString());
        ((EditText) again.findViewById(R.id.auth_password_edit_text)).setText("corp-2026");
        again.findViewById(R.id.auth_login_button).performClick();
        Screens.waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void twoStepLoginWithCodeAndDontAskAgain() {
        AuthorizationActivity auth = Screens.start(openLogin(Screens.launch()).intent);
        logIn(auth, "maria", 1, "maria2026");
        AuthorizationSecondStepActivity second = secondStep(auth);
        assertEquals(second.getString(R.string.auth_login_and_phone),
                ((TextView) second.findViewById(R.id.auth_login_and_phone_text_view)).getText().toString());
        EditText code = (EditText) second.findViewById(R.id.auth_sms_code_edit_text);
        View login = second.findViewById(R.id.auth_login_button);
        // The login button stays disabled until the code has four digits: "441" keeps it off and
        // "4417" turns it on.
        code.setText("441");
        assertFalse(login.isEnabled());
        code.setText("4417");
        assertTrue(login.isEnabled());
        ((CheckBox) second.findViewById(R.id.auth_not_ask_checkbox)).setChecked(true);
        login.performClick();
        Screens.waitFor(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // The second step finishes with RESULT_OK. Handing that result to the first screen makes
        // it finish with RESULT_OK as well, and only then is the user signed in.
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
        assertTrue(SharedPreferencesUtil.isAuth(context));

        // "don't ask again": the next login of this user needs no code
        SharedPreferencesUtil.setAuth(context, false);
        AuthorizationActivity again = Screens.start(openLogin(Screens.launch()).intent);
        logIn(again, "maria", 1, "maria2026");
        Screens.waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void wrongCodesBringACaptchaThatThenLetsTheUserIn() {
        AuthorizationActivity auth = Screens.start(openLogin(Screens.launch()).intent);
        logIn(auth, "anna", 3, "anna-77");
        AuthorizationSecondStepActivity second = secondStep(auth);
        CaptchaView captcha = (CaptchaView) second.findViewById(R.id.auth_captcha_layout);
        EditText code = (EditText) second.findViewById(R.id.auth_sms_code_edit_text);
        code.setText("1111");
        second.findViewById(R.id.auth_login_button).performClick();
        Screens.waitFor(() -> second.getString(R.string.auth_sms_code_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, captcha.getVisibility());
        second.findViewById(R.id.auth_login_button).performClick();
        Screens.waitFor(() -> captcha.getVisibility() == View.VISIBLE);

        code.setText("9031");
        ((EditText) captcha.findViewById(R.id.auth_captcha_edit_text)).setText(server.captchaText(captcha.getCaptchaId()));
        second.findViewById(R.id.auth_login_button).performClick();
        Screens.waitFor(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("anna@inbox.ru", SharedPreferencesUtil.getUserMail(context));
    }

    @Test
    public void problemsScreenLogsInWithTheCodeAndLinksToRecovery() {
        AuthorizationActivity auth = Screens.start(openLogin(Screens.launch()).intent);
        logIn(auth, "maria", 1, "maria2026");
        AuthorizationSecondStepActivity second = secondStep(auth);
        AuthorizationProblemsActivity problems = problems(second);
        // Resend starts disabled while the countdown runs. The wait holds until the countdown text
        // starts with "00:0".
        assertFalse(problems.findViewById(R.id.auth_problem_resend_button).isEnabled());
        Screens.waitFor(() -> ((TextView) problems.findViewById(R.id.auth_resend_time_view)).getText().toString().startsWith("00:0"));
        clickLink(problems, R.id.auth_recover_access_link);
        assertEquals(problems.getString(R.string.auth_passremind_link), shadowOf(problems).getNextStartedActivity().getDataString());

        ((EditText) problems.findViewById(R.id.auth_problem_code)).setText("4417");
        // The code entered on the problems screen signs in from there. Its OK result is passed
        // back to the second step, which then finishes with OK too.
        problems.findViewById(R.id.auth_problem_login_button).performClick();
        Screens.waitFor(problems::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(problems).getResultCode());
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertTrue(SharedPreferencesUtil.isAuth(context));
    }

    @Test
    public void resendIsOpenAfterTheDeadlineAndRateLimitedBeforeIt() throws Exception {
        AuthorizationActivity auth = Screens.start(openLogin(Screens.launch()).intent);
        logIn(auth, "maria", 1, "maria2026");
        AuthorizationSecondStepActivity second = secondStep(auth);
        // Calling resendCode before the deadline must end in the rate-limit toast.
        AuthSession.getCurrentSession().resendCode(second, second);
        Screens.waitFor(() -> second.getString(R.string.auth_rate_limit_error).equals(ShadowToast.getTextOfLatestToast()));

        // Sleeps until 100 ms after the session's next resend time. Math.max keeps the value at
        // zero or above if the deadline has already passed, since Thread.sleep rejects a negative
        // value.
        Thread.sleep(Math.max(0, AuthSession.getCurrentSession().getNextResendTime() - System.currentTimeMillis() + 100));
        AuthorizationProblemsActivity problems = problems(second);
        View resend = problems.findViewById(R.id.auth_problem_resend_button);
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertTrue(problems.isFinishing());
        ShadowToast.reset();
        IntentForResult back = shadowOf(second).getNextStartedActivityForResult();
        // The problems screen's own result code and intent are handed back. The second step must
        // then show its login button again with the progress gone, and show no toast, which is why
        // the toast was reset before.
        shadowOf(second).receiveResult(back.intent, shadowOf(problems).getResultCode(), shadowOf(problems).getResultIntent());
        Screens.waitFor(() -> second.findViewById(R.id.auth_login_button).getVisibility() == View.VISIBLE
                && second.findViewById(R.id.auth2_progress).getVisibility() == View.GONE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeRequestsThatThenCarryIt() {
        MainActivity main = signIn();
        expireToken("stale");
        ArticleDto news = new ArticleDto();
        news.setId(101);
        news.setArticle("news");
        // The command runs with a token dated one lifetime back. It must refresh first, succeed
        // with error code 0, and leave a different token stored.
        Bundle added = CommandExecutor.executeCommand(context, new EditReadLaterListCommand(news, true));
        assertEquals(0, added.getInt(CommandExecutor.ERROR_CODE));
        assertNotEquals("stale", SharedPreferencesUtil.getAuth(context).getAccessToken());

        expireToken("stale");
        ListView drawer = (ListView) main.findViewById(R.id.main_left_drawer);
        // Opening the read-later entry with a stale token must also refresh the token. Its list
        // must then show rows beyond the header and footer views.
        drawer.performItemClick(null, MainActivity.READ_LATER_ITEM, MainActivity.READ_LATER_ITEM);
        Screens.waitFor(() -> !"stale".equals(SharedPreferencesUtil.getAuth(context).getAccessToken()));
        ListView list = (ListView) main.findViewById(R.id.news_list_activity_news_list).findViewById(android.R.id.list);
        Screens.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void refreshRuleUsesTheLoginTimeAndKeepsTokensOnRefreshError() {
        signIn();
        AuthDto auth = SharedPreferencesUtil.getAuth(context);
        // Dates the login 60 s short of a full token lifetime, so the token is still valid and the
        // command keeps it. For example, with expiresIn 3600 the login is dated 3,540 s back.
        SharedPreferencesUtil.setAuthTime(context, System.currentTimeMillis() - auth.getExpiresIn() * 1000 + 60000);
        assertEquals(0, CommandExecutor.executeCommand(context, new GetTrackingCommand()).getInt(CommandExecutor.ERROR_CODE));
        assertEquals(auth.getAccessToken(), SharedPreferencesUtil.getAuth(context).getAccessToken());

        // With the AUTH_TIME key removed the token counts as due, so the next command refreshes
        // it.
        context.getSharedPreferences("storage_games_mail_ru", Context.MODE_PRIVATE).edit().remove("AUTH_TIME").commit();
        assertEquals(0, CommandExecutor.executeCommand(context, new GetTrackingCommand()).getInt(CommandExecutor.ERROR_CODE));
        assertNotEquals(auth.getAccessToken(), SharedPreferencesUtil.getAuth(context).getAccessToken());

        // An unknown refresh token with an auth time of 0 makes the refresh fail. The command
        // returns error code 2999, and the stored access token stays as it was.
        auth.setRefreshToken("unknown");
        SharedPreferencesUtil.setAuth(context, auth);
        SharedPreferencesUtil.setAuthTime(context, 0);
        assertEquals(2999, CommandExecutor.executeCommand(context, new GetTrackingCommand()).getInt(CommandExecutor.ERROR_CODE));
        assertEquals(auth.getAccessToken(), SharedPreferencesUtil.getAuth(context).getAccessToken());
    }

    @Test
    public void settingsShowTheAccountAndLogoutSignsOutAndUnregistersPush() {
        MainActivity main = signIn();
        // Puts a push registration id into the preferences under the name used for the device's
        // push registration, and registers it with the server for the signed-in user.
        context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit().putString("dm_registration", "reg-7").commit();
        CommandExecutor.executeCommand(context, new PostPushRegisterCommand(true, "reg-7"));
        assertTrue(server.pushTokens("ivan@pelraro.ru").contains("reg-7"));

        ((ListView) main.findViewById(R.id.main_left_drawer)).performItemClick(null, 7, 7);
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        assertEquals("ivan@pelraro.ru", ((TextView) settings.getContentView().findViewById(R.id.view_settings_account)).getText().toString());
        // Logout closes the popup, clears the auth flag and access token, and puts the login label
        // back in drawer row 7. The server drops the push token later, so that check waits.
        settings.getContentView().findViewById(R.id.view_settings_logout_button).performClick();
        assertFalse(settings.isShowing());
        assertFalse(SharedPreferencesUtil.isAuth(context));
        assertEquals("", SharedPreferencesUtil.getAuth(context).getAccessToken());
        assertEquals(main.getString(R.string.login), drawerRow(main, 7));
        Screens.waitFor(() -> server.pushTokens("ivan@pelraro.ru").isEmpty());
    }

    /** Opens drawer position 7 signed out and returns the login screen it started. */
    private static IntentForResult openLogin(MainActivity main) {
        ((ListView) main.findViewById(R.id.main_left_drawer)).performItemClick(null, 7, 7);
        // getNext takes the intent off the queue, so later peeks see only what starts after it.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AuthorizationActivity_.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * domain is an index into the mail spinner, not a domain name. All three fields are set before
     * the click.
     */
    private static void logIn(AuthorizationActivity auth, String login, int domain, String password) {
        ((EditText) auth.findViewById(R.id.auth_login_edit_text)).setText(login);
        ((Spinner) auth.findViewById(R.id.auth_mail_spinner)).setSelection(domain);
        ((EditText) auth.findViewById(R.id.auth_password_edit_text)).setText(password);
        auth.findViewById(R.id.auth_login_button).performClick();
    }

    /**
     * Drops every queued intent that is not the second-step screen until that screen shows up.
     */
    private static AuthorizationSecondStepActivity secondStep(AuthorizationActivity auth) {
        // the queue of started screens still holds the login screen that the drawer opened
        Screens.waitFor(() -> {
            Intent next = shadowOf(auth).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(AuthorizationSecondStepActivity_.class.getName())) {
                shadowOf(auth).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // peek leaves the second-step intent queued, so a test can take it later to hand a result
        // back to the first screen.
        return Screens.start(shadowOf(auth).peekNextStartedActivity());
    }

    private static AuthorizationProblemsActivity problems(AuthorizationSecondStepActivity second) {
        clickLink(second, R.id.auth_problems_link);
        // As with the second step, the problems intent is only peeked. It stays in the second
        // step's queue for the result handed back later.
        return Screens.start(shadowOf(second).peekNextStartedActivity());
    }

    /** Signs in as ivan through the login screen and hands its result to the main screen. */
    private MainActivity signIn() {
        MainActivity main = Screens.launch();
        IntentForResult started = openLogin(main);
        AuthorizationActivity auth = Screens.start(started.intent);
        logIn(auth, "ivan", 0, "qwerty12");
        Screens.waitFor(auth::isFinishing);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        return main;
    }

    /** Replaces the stored access token and dates the login one token lifetime back. */
    private void expireToken(String accessToken) {
        // Sets the login time to exactly one token lifetime ago, which makes the token due. For
        // example, with expiresIn 3600 the login is dated 3,600,000 ms back.
        AuthDto auth = SharedPreferencesUtil.getAuth(context);
        auth.setAccessToken(accessToken);
        SharedPreferencesUtil.setAuth(context, auth);
        SharedPreferencesUtil.setAuthTime(context, System.currentTimeMillis() - auth.getExpiresIn() * 1000);
    }

    private static void clickLink(Activity activity, int id) {
        TextView text = (TextView) activity.findViewById(id);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    private static String drawerRow(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.main_left_drawer);
        // Builds a fresh row for the position with no view to reuse, and returns its first text.
        return Screens.texts(drawer.getAdapter().getView(position, null, drawer)).get(0);
    }
}
