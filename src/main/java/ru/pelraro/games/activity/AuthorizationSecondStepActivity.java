/*
 * First screen of the second authorization step. The user enters a code of at least four
 * characters, optionally answers a captcha, and submits it through the current AuthSession. The
 * session's listener callbacks end the request: they finish with RESULT_OK, show a captcha, report
 * an error, or send the flow back to the first step. The problems link opens
 * AuthorizationProblemsActivity for a result. That result is read in onActivityResult, which may
 * resend the code, finish after a login done there, or forward a first-step request. Both screens
 * share the EXTRA_RESEND and EXTRA_NEED_FIRST_STEP keys defined here.
 */
package ru.pelraro.games.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EActivity;

import ru.pelraro.games.R;
import ru.pelraro.games.auth.AuthSession;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.util.UiUtil;
import ru.pelraro.games.view.CaptchaView;

@SuppressWarnings("unused")
@EActivity
public class AuthorizationSecondStepActivity extends AnalyticsActivity implements
        AuthSession.AuthorizationSecondStepListener, AuthSession.AuthorizationResendCodeListener {

    private final static String TAG = AuthorizationSecondStepActivity.class.getSimpleName();
    private static final String EXTRA_CAPTCHA_URL = "EXTRA_CAPTCHA_URL";
    /**
     * Request code under which the problems screen's result returns. Any other request code goes
     * to the superclass.
     */
    private static final int PROBLEMS_REQUEST = 2785;

    /**
     * Set to true by the problems screen in a RESULT_OK intent to have this screen resend the
     * code.
     */
    public static final String EXTRA_RESEND = "EXTRA_RESEND";
    /**
     * Set to true in a RESULT_CANCELED intent when the first step must be repeated. The problems
     * screen uses it to tell this screen, and this screen uses it to tell its own caller.
     */
    public static final String EXTRA_NEED_FIRST_STEP = "EXTRA_NEED_FIRST_STEP";

    private TextView mLoginAndPhone;
    private EditText mCode;
    private TextView mProblemsLink;
    private Button mLoginBtn;
    private CaptchaView mCaptcha;
    private CheckBox mPermanentCheckBox;

    private ViewGroup mFieldsLayout;
    private ProgressBar mProgressBar;

    public static void startForResult(Activity activity, int request, String captchaUrl) {
        Intent intent = new Intent(activity, AuthorizationSecondStepActivity_.class);
        intent.putExtra(EXTRA_CAPTCHA_URL, captchaUrl);

        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_second_step_activity);
        // Requests a 32-bit window surface with dithering for this screen.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        // Default result, so any finish without a later setResult reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        // With no current session, the screen closes at once, and none of the views or listeners
        // are set up.
        if (AuthSession.getCurrentSession() == null) {
            finish();
        } else {
            mLoginAndPhone = (TextView) findViewById(R.id.auth_login_and_phone_text_view);
            mLoginAndPhone.setText(getString(R.string.auth_login_and_phone));
            mLoginBtn = (Button) findViewById(R.id.auth_login_button);
            mLoginBtn.setOnClickListener(mLoginClickListener);
            mCode = (EditText) findViewById(R.id.auth_sms_code_edit_text);
            mCode.addTextChangedListener(mSmsCodeWatcher);
            mCaptcha = (CaptchaView) findViewById(R.id.auth_captcha_layout);
            mProblemsLink = (TextView) findViewById(R.id.auth_problems_link);
            mProgressBar = (ProgressBar) findViewById(R.id.auth2_progress);
            mFieldsLayout = (ViewGroup) findViewById(R.id.auth2_fields_layout);
            mPermanentCheckBox = (CheckBox) findViewById(R.id.auth_not_ask_checkbox);

            ViewGroup root = (ViewGroup) findViewById(R.id.auth_second_step_root);
            Typeface roboto = TypefaceUtil.get(this, TypefaceUtil.ROBOTO);
            TypefaceUtil.setToAllTextViews(root, roboto);

            String captchaUrl = getIntent().getStringExtra(EXTRA_CAPTCHA_URL);
            if (captchaUrl != null && captchaUrl.length() > 0)
                mCaptcha.show(captchaUrl);
            else
                mCaptcha.hide();

            initActionBar();
            setSpan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the problems screen are handled as follows. RESULT_OK with EXTRA_RESEND
        // true resends the code here. RESULT_OK without data finishes this screen with RESULT_OK
        // too. RESULT_CANCELED with EXTRA_NEED_FIRST_STEP is forwarded to the caller. RESULT_OK
        // with the flag false, or RESULT_CANCELED without data (back pressed), leaves this screen
        // as it is.
        if (requestCode == PROBLEMS_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean resend = data.getBooleanExtra(EXTRA_RESEND, false);
                    if (resend)
                        resendCode();
                } else {
                    // login was completed on the problems screen
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED && data != null) {
                boolean firstStep = data.getBooleanExtra(EXTRA_NEED_FIRST_STEP, false);
                if (firstStep)
                    onFirstStepRequired();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAuthSuccess() {
        setProgress(false);
        UiUtil.showToast(this, R.string.auth_toast_success_login);
        // Reports the finished login to the caller the same way the problems screen reports it
        // here: RESULT_OK with no data.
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
        // ConnectivityUtil.internetDoesntExist. The form is re-enabled for another try.
        ErrorProcessor.processError(error, this);
        SLog.d(TAG, "ERROR");
        ConnectivityUtil.internetDoesntExist(this);
    }

    @Override
    public void onSecondStepRequired(String captchaUrl) {
        setProgress(false);
        mCaptcha.show(captchaUrl);
    }

    @Override
    public void onAuthCaptchaRequired(String captchaUrl) {
        setProgress(false);
        mCaptcha.show(captchaUrl);
    }

    @Override
    public void onFirstStepRequired() {
        setProgress(false);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NEED_FIRST_STEP, true);
        // Passes the flag up with RESULT_CANCELED. onActivityResult uses the same path for the
        // flag forwarded by the problems screen.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private final View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean notAsk = mPermanentCheckBox.isChecked();
            // With a loaded captcha, its answer and id are sent with the code. Otherwise only the
            // code and the "do not ask again" flag go.
            if (mCaptcha.isLoaded()) {
                String code = mCode.getText().toString();
                String verificationValue = mCaptcha.getCaptchaValue();
                String verificationId = mCaptcha.getCaptchaId();
                AuthSession.getCurrentSession().secondStep(AuthorizationSecondStepActivity.this, code, verificationValue,
                        verificationId, notAsk, AuthorizationSecondStepActivity.this);
            } else
                AuthSession.getCurrentSession().secondStep(AuthorizationSecondStepActivity.this,
                        mCode.getText().toString(), notAsk, AuthorizationSecondStepActivity.this);

            // Turned on only after the request is sent. Each listener callback turns it off.
            setProgress(true);
        }
    };

    private final TextWatcher mSmsCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Four characters is the minimum length that enables login. setProgress applies the
            // same rule when a request ends.
            mLoginBtn.setEnabled(s.length() >= 4);
        }
    };

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.auth_title));
        TypefaceUtil.setCustomSherlockTitleStyle(this);
    }

    /**
     * Makes the whole problems text one link in the span colour. The cast needs the TextView to
     * hold spannable text, or it throws. The click passes the captcha's current URL, so the
     * problems screen opens with the same captcha.
     */
    private void setSpan() {
        // LinkMovementMethod routes taps to the ClickableSpan; without it the text does not react.
        mProblemsLink.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable span = (Spannable) mProblemsLink.getText();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AuthorizationProblemsActivity.startForResult(AuthorizationSecondStepActivity.this, PROBLEMS_REQUEST,
                        mCaptcha.getCurrentUrl());
            }
        };
        span.setSpan(clickableSpan, 0, mProblemsLink.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int linkColor = getResources().getColor(R.color.auth_span_color);
        span.setSpan(new ForegroundColorSpan(linkColor), 0, mProblemsLink.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mProblemsLink.setText(span);
    }

    private void setProgress(boolean active) {
        if (active) {
            mProgressBar.setVisibility(View.VISIBLE);
            mFieldsLayout.setVisibility(View.INVISIBLE);
            mLoginBtn.setEnabled(false);
            // The problems link is hidden during a request as well, so the problems screen cannot
            // be opened while one runs.
            mProblemsLink.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mFieldsLayout.setVisibility(View.VISIBLE);
            // Re-checks the code length, so after an error a code shorter than four characters
            // keeps login disabled.
            mLoginBtn.setEnabled(mCode.getText().length() >= 4);
            mProblemsLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows progress and asks the session to send a new code, with this activity as the listener.
     * The listener callbacks clear the progress when the session answers.
     */
    private void resendCode() {
        setProgress(true);
        AuthSession.getCurrentSession().resendCode(this, this);
    }
}
