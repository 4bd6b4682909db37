/*
 * Screen for users who cannot finish the second authorization step. They type a code of at least
 * four characters, optionally answer a captcha, and submit it through the current AuthSession,
 * which answers through the AuthorizationSecondStepListener callbacks. While a request runs,
 * setProgress swaps the form for a spinner, and each callback swaps it back. A Timer started in
 * onStart and cancelled in onStop counts down each second to the session's next allowed resend
 * time, then enables the resend button. The screen ends with a result for its caller: RESULT_OK
 * with no data after login, RESULT_OK with EXTRA_RESEND to ask for a new code, or RESULT_CANCELED
 * with EXTRA_NEED_FIRST_STEP.
 */
package ru.pelraro.games.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EActivity;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.games.R;
import ru.pelraro.games.auth.AuthSession;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.util.UiUtil;
import ru.pelraro.games.view.CaptchaView;

/**
 * Started for a result. Its result codes and extras are read by the caller's onActivityResult, as
 * AuthorizationSecondStepActivity does.
 */
@SuppressWarnings("unused")
@EActivity
public class AuthorizationProblemsActivity extends AnalyticsActivity implements AuthSession.AuthorizationSecondStepListener {

    private final static String TAG = AuthorizationProblemsActivity.class.getSimpleName();
    /**
     * Intent extra holding the captcha URL to show on open. Both null and an empty string mean no
     * captcha.
     */
    private static final String EXTRA_CAPTCHA_URL = "EXTRA_CAPTCHA_URL";

    private EditText mCode;
    private TextView mRecoverLink;
    private CaptchaView mCaptcha;

    private TextView mResendView;
    /**
     * Each startTimer call replaces this timer, and onStop cancels it, so only the timer from the
     * latest onStart ticks.
     */
    private Timer mResendTimeTimer;
    private Button mResendBtn;
    private Button mLoginBtn;
    private CheckBox mPermanentCheckBox;

    private ViewGroup mFieldsLayout;
    private ProgressBar mProgressBar;

    /**
     * Launches AuthorizationProblemsActivity_ with the captcha URL as an extra. The outcome
     * reaches the caller's onActivityResult under the given request code.
     */
    public static void startForResult(Activity activity, int request, String captchaUrl) {
        Intent intent = new Intent(activity, AuthorizationProblemsActivity_.class);
        intent.putExtra(EXTRA_CAPTCHA_URL, captchaUrl);

        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_problems_activity);

        // Default result, so leaving by back or the up button reports RESULT_CANCELED with no
        // data, which the second-step screen leaves alone.
        setResult(RESULT_CANCELED);

        mCode = (EditText) findViewById(R.id.auth_problem_code);
        mCode.addTextChangedListener(mCodeWatcher);

        mRecoverLink = (TextView) findViewById(R.id.auth_recover_access_link);
        setupLink(mRecoverLink);

        mCaptcha = (CaptchaView) findViewById(R.id.auth_captcha_layout);
        mResendView = (TextView) findViewById(R.id.auth_resend_time_view);
        mPermanentCheckBox = (CheckBox) findViewById(R.id.auth_not_ask_checkbox);
        mProgressBar = (ProgressBar) findViewById(R.id.auth3_progress);
        mFieldsLayout = (ViewGroup) findViewById(R.id.auth3_fields_layout);

        String captchaUrl = getIntent().getStringExtra(EXTRA_CAPTCHA_URL);
        if (captchaUrl != null && captchaUrl.length() > 0)
            mCaptcha.show(captchaUrl);
        else
            mCaptcha.hide();

        mResendBtn = (Button) findViewById(R.id.auth_problem_resend_button);
        mResendBtn.setOnClickListener(mResendClickListener);

        mLoginBtn = (Button) findViewById(R.id.auth_problem_login_button);
        mLoginBtn.setOnClickListener(mLoginClickListener);

        ViewGroup root = (ViewGroup) findViewById(R.id.auth_problems_root);
        Typeface roboto = TypefaceUtil.get(this, TypefaceUtil.ROBOTO);
        TypefaceUtil.setToAllTextViews(root, roboto);

        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The deadline is a time in milliseconds. Whole seconds left: a deadline 90 500 ms ahead
        // gives 90; a passed deadline gives 0 or less and enables resend.
        long secondsToResend = (AuthSession.getCurrentSession().getNextResendTime() - System.currentTimeMillis()) / 1000;
        if (secondsToResend > 0) {
            mResendView.setVisibility(View.VISIBLE);
            mResendBtn.setEnabled(false);

            // Counting starts from whole seconds, so a deadline 2 500 ms ahead counts down from 2.
            startTimer(secondsToResend);
        } else {
            mResendView.setVisibility(View.GONE);
            mResendBtn.setEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        // Stops the ticking while the screen is hidden. onStart recomputes the time left from the
        // session deadline, so the countdown stays right after the user returns.
        if (mResendTimeTimer != null)
            mResendTimeTimer.cancel();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes with the default RESULT_CANCELED set in onCreate.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.auth_problems_title));
        TypefaceUtil.setCustomSherlockTitleStyle(this);
    }

    /**
     * Turns a layout string with one part marked in braces into a link. The braces are removed,
     * and only the text between them gets the span colour and a click that opens the
     * password-reminder address through ACTION_VIEW. For example, "ab{cd}e" gives a start of 2 and
     * an end of 5 - 1 = 4. Removing "{" shifts every later character one place left, so the span
     * covers "cd" in "abcde". The text must contain "{" before "}"; otherwise an index is negative
     * and setSpan throws.
     */
    private void setupLink(TextView textView) {
        String text = textView.getText().toString();
        int spanStart = text.indexOf("{");
        int spanEnd = text.indexOf("}") - 1;

        text = text.replace("{", "");
        text = text.replace("}", "");

        SpannableString content = new SpannableString(text);
        int span_color = getResources().getColor(R.color.auth_span_color);
        content.setSpan(new ForegroundColorSpan(span_color), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent recoverIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.auth_passremind_link)));
                startActivity(recoverIntent);
            }
        };

        content.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int linkColor = getResources().getColor(R.color.auth_span_color);
        content.setSpan(new ForegroundColorSpan(linkColor), spanStart, spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps to the ClickableSpan; without it the link does not react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(content);
    }

    /**
     * Ticks once a second on the Timer's own thread, starting at once, and counts mTimeLeft down
     * from the given seconds. The text is built on that thread and then posted to the UI thread,
     * because views may only be changed there.
     */
    private void startTimer(long secondsToResend) {
        mResendTimeTimer = new Timer();
        mResendTimeTimer.schedule(new TimerTask() {

            private long mTimeLeft = secondsToResend;

            @Override
            public void run() {

                // Splits the remaining seconds into hours, minutes and seconds. For example, 3725
                // gives 1, 2 and 5, shown as "01:02:05". A value of 90 gives 0, 1 and 30, shown as
                // "01:30", since hours appear only when non-zero.
                final long hours = mTimeLeft / 3600;
                final long minutes = (mTimeLeft - hours * 60 * 60) / 60;
                final long seconds = mTimeLeft - hours * 60 * 60 - minutes * 60;

                // Decremented after formatting. A start of 3 shows 00:03, 00:02 and 00:01, and the
                // tick that shows 00:01 leaves mTimeLeft at 0.
                mTimeLeft--;

                final StringBuilder text = new StringBuilder();
                if (hours > 0)
                    text.append(String.format("%02d", hours)).append(":");
                text.append(String.format("%02d", minutes))
                        .append(":")
                        .append(String.format("%02d", seconds));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResendView.setText(text);

                        // Once the count reaches 0, the timer is cancelled and resend is enabled.
                        // The view keeps the last text it was given.
                        if (mTimeLeft == 0) {
                            mResendTimeTimer.cancel();
                            mResendBtn.setEnabled(true);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private final TextWatcher mCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The login button stays off until the code has at least four characters; three
            // characters keep it disabled.
            mLoginBtn.setEnabled(s.length() >= 4);
        }
    };

    private final View.OnClickListener mResendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns RESULT_OK with EXTRA_RESEND set, so the caller sends the new code. This
            // screen does not contact the session for a resend itself.
            Intent intent = new Intent();
            intent.putExtra(AuthorizationSecondStepActivity.EXTRA_RESEND, true);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private final View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean notAsk = mPermanentCheckBox.isChecked();
            // With a loaded captcha, its answer and id go along with the code. Otherwise only the
            // code and the "do not ask again" flag are sent.
            if (mCaptcha.isLoaded()) {
                String code = mCode.getText().toString();
                String verificationValue = mCaptcha.getCaptchaValue();
                String verificationId = mCaptcha.getCaptchaId();
                AuthSession.getCurrentSession().secondStep(AuthorizationProblemsActivity.this, code, verificationValue,
                        verificationId, notAsk, AuthorizationProblemsActivity.this);
            } else
                AuthSession.getCurrentSession().secondStep(AuthorizationProblemsActivity.this,
                        mCode.getText().toString(), notAsk, AuthorizationProblemsActivity.this);

            // Switched on after the request is issued. Each listener callback below switches it
            // off again.
            setProgress(true);
        }
    };

    @Override
    public void onAuthSuccess() {
        setProgress(false);
        UiUtil.showToast(this, R.string.auth_toast_success_login);
        // RESULT_OK without an Intent is how the caller tells a finished login apart from a resend
        // request, which carries data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAuthError(String localizedMessage) {
        setProgress(false);
        UiUtil.showToast(this, localizedMessage);
    }

    @Override
    public void onAuthRequestError(Bundle error) {
        setProgress(false);
        // Hands the error bundle to ErrorProcessor, logs it, and calls
        // ConnectivityUtil.internetDoesntExist with this activity. The form stays open for another
        // try.
        ErrorProcessor.processError(error, this);
        SLog.d(TAG, "ERROR");
        ConnectivityUtil.internetDoesntExist(this);
    }

    @Override
    public void onAuthCaptchaRequired(String captchaUrl) {
        setProgress(false);
        // Keeps the typed code. The next login click sends it with the captcha answer once the
        // captcha reports it is loaded.
        mCaptcha.show(captchaUrl);
    }

    @Override
    public void onFirstStepRequired() {
        setProgress(false);
        // Passes the first-step flag back with RESULT_CANCELED. The second-step screen forwards
        // this flag on to its own caller.
        Intent intent = new Intent();
        intent.putExtra(AuthorizationSecondStepActivity.EXTRA_NEED_FIRST_STEP, true);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void setProgress(boolean active) {
        if (active) {
            mProgressBar.setVisibility(View.VISIBLE);
            mFieldsLayout.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the fields' space in the layout while the spinner
            // shows.
            mLoginBtn.setEnabled(false);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mFieldsLayout.setVisibility(View.VISIBLE);
            // Re-enables login whatever the code's length is.
            mLoginBtn.setEnabled(true);
        }
    }
}
