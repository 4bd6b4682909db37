/*
 * Runs a login that may need a one-time code as a second step. One session is held statically:
 * begin replaces it, setCredentials must precede authorize, and secondStep and resendCode reuse
 * the login and two-step token that earlier steps left in the instance. Each step builds a
 * TwoStepAuthCommand, executes it on a background thread and passes the Bundle result to an
 * after-method, which updates the token and resend time, stores the authorization on success and
 * reports through a wrapper that posts each callback to the activity's UI thread. Tokens saved per
 * login in private preferences are sent with the next first step.
 */
package ru.pelraro.games.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import ru.pelraro.games.R;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.TwoStepAuthCommand;
import ru.pelraro.games.dto.TwoStepAuthDto;
import ru.pelraro.games.util.SharedPreferencesUtil;

public class AuthSession {

    /**
     * Private preferences file mapping "user_" plus the login to the last saved two-step token;
     * written by saveTsaToken and read by restoreTsaToken.
     */
    private static final String PREFERENCES_NAME = "auth.tsa.tokens";
    private static final String PREF_KEY_PREFIX = "user_";

    /**
     * Values compared with TwoStepAuthDto.getErrorCode.
     */
    public static final int ERROR_WRONG_LOGIN_OR_PASSWORD = 3;
    public static final int ERROR_FIRST_STEP_REQUIRED = 14;
    public static final int ERROR_SECOND_STEP_REQUIRED = 15;
    public static final int ERROR_RATE_LIMIT = 16;
    public static final int ERROR_INVALID_CODE = 17;

    /**
     * Replaced by each begin call, after which the previous session's login and token are no
     * longer reachable through getCurrentSession.
     */
    private static AuthSession mInstance;

    private String mLogin;
    private String mPassword;
    /**
     * Wall-clock milliseconds. Set after a first step and after a resend that opens a second step,
     * never by secondStep.
     */
    private long mNextResendTime;
    /**
     * Links the steps: restored from preferences before the first step, then overwritten by every
     * response with CODE 0, so later steps send the newest value.
     */
    private String mTsaToken;

    private AuthSession() {
    }

    /**
     * Create the new authorization session
     */
    public static AuthSession begin() {
        mInstance = new AuthSession();
        return mInstance;
    }

    /**
     * Get the current session
     *
     * @return AuthSession instance or null if no session has been started
     */
    public static AuthSession getCurrentSession() {
        return mInstance;
    }

    /**
     * Set credentials for authorization
     */
    public void setCredentials(String login, String password) {
        // Nothing is sent until authorize runs. authorize is the only step that uses the password;
        // the later steps send the login and token instead.
        mLogin = login;
        mPassword = password;
    }

    /**
     * Get login entered by a user
     */
    public String getLogin() {
        return mLogin;
    }

    /**
     * Get the time after which the code may be resent
     *
     * @return timestamp
     */
    public long getNextResendTime() {
        // Zero until a first step or a resend has set it.
        return mNextResendTime;
    }

    /**
     * Start authorization
     *
     * @param activity activity on whose UI thread the listener callbacks are delivered
     */
    public void authorize(final Activity activity, final AuthorizationListener listener) {
        // The network call runs on the executor's thread, so this returns at once and results
        // arrive only through the listener.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The token saved by an earlier second step with save set is read first and sent
                // with the password. With no entry for this login, null replaces whatever token
                // the instance held.
                restoreTsaToken(activity);
                TwoStepAuthCommand command = TwoStepAuthCommand.createForFirstStep(mLogin, mPassword, mTsaToken);
                Bundle result = CommandExecutor.executeCommand(activity.getApplicationContext(), command);
                afterFirstStep(activity, result, listener);
            }
        });
    }

    /**
     * Send one-time code from SMS
     */
    public void secondStep(final Activity activity, final String code, final boolean save, final AuthorizationSecondStepListener listener) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Uses the token from the last first step or resend, so authorize must have
                // completed before this is called.
                TwoStepAuthCommand command = TwoStepAuthCommand.createForSecondStep(mLogin, mTsaToken, code, save);
                Bundle result = CommandExecutor.executeCommand(activity.getApplicationContext(), command);
                afterSecondStep(activity, result, save, listener);
            }
        });
    }

    /**
     * Send one-time code from SMS along with captcha
     */
    public void secondStep(final Activity activity, final String code, final String captchaValue, final String captchaId, final boolean save, final AuthorizationSecondStepListener listener) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Same as the plain second step, with the captcha answer and its id added to the
                // command.
                TwoStepAuthCommand command = TwoStepAuthCommand.createForSecondStepWithCaptcha(mLogin, mTsaToken, code, captchaValue, captchaId, save);
                Bundle result = CommandExecutor.executeCommand(activity.getApplicationContext(), command);
                afterSecondStep(activity, result, save, listener);
            }
        });
    }

    /**
     * Restart second step and send one-time code again
     */
    public void resendCode(final Activity activity, final AuthorizationResendCodeListener listener) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // No password is sent; the login and current token identify the pending second
                // step.
                TwoStepAuthCommand command = TwoStepAuthCommand.createForResendCode(mLogin, mTsaToken);
                Bundle result = CommandExecutor.executeCommand(activity.getApplicationContext(), command);
                afterResendCode(activity, result, listener);
            }
        });
    }

    /**
     * The listener is wrapped first so every branch below reports on the UI thread. CODE 0 means
     * the request succeeded and RESULT holds the parsed answer; any other code passes the raw
     * Bundle to onAuthRequestError.
     */
    private void afterFirstStep(Activity activity, Bundle result, AuthorizationListener listener) {
        listener = new AuthorizationListenerUiHelper(activity, listener);
        int code = result.getInt("CODE");
        if (code == 0) {
            @SuppressWarnings("deprecation")
            TwoStepAuthDto authDto = (TwoStepAuthDto) result.getSerializable("RESULT");
            mTsaToken = authDto.getTsaToken();
            // Example: a timeout of 60 gives now plus 60000 ms; the 1000L operand keeps the
            // product in long arithmetic.
            mNextResendTime = System.currentTimeMillis() + (authDto.getTimeout() * 1000L);
            // A non-empty access token means login finished without a second step. The preferences
            // are written before onAuthSuccess is posted, so the listener already sees the stored
            // authorization.
            if (authDto.getAccessToken() != null && !"".equals(authDto.getAccessToken())) {
                SharedPreferencesUtil.setAuthTime(activity, System.currentTimeMillis());
                SharedPreferencesUtil.setUserMail(activity, mLogin);
                SharedPreferencesUtil.setAuth(activity, authDto);
                SharedPreferencesUtil.setAuth(activity, true);
                listener.onAuthSuccess();
            } else if (authDto.isSecondStepRequired()) {
                listener.onSecondStepRequired(authDto.getCaptchaUrl());
            } else {
                listener.onAuthError(getLocalizedErrorMessage(activity, authDto));
            }

        } else {
            listener.onAuthRequestError(result);
        }
    }

    private void afterSecondStep(Activity activity, Bundle result, boolean save, AuthorizationSecondStepListener listener) {
        listener = new AuthorizationSecondStepListenerUiHelper(activity, listener);
        int code = result.getInt("CODE");
        if (code == 0) {

            @SuppressWarnings("deprecation")
            TwoStepAuthDto authDto = (TwoStepAuthDto) result.getSerializable("RESULT");

            mTsaToken = authDto.getTsaToken();
            // The new token is kept in memory either way but persisted for this login only when
            // save is set. It is saved even when the response then carries an error.
            if (save) {
                saveTsaToken(activity);
            }

            if (authDto.getAccessToken() != null && !"".equals(authDto.getAccessToken())) {

                SharedPreferencesUtil.setAuthTime(activity, System.currentTimeMillis());
                SharedPreferencesUtil.setUserMail(activity, mLogin);
                SharedPreferencesUtil.setAuth(activity, authDto);
                SharedPreferencesUtil.setAuth(activity, true);
                listener.onAuthSuccess();
            } else {

                // Reporting a captcha does not end the handling, so one response can produce
                // onAuthCaptchaRequired followed by onFirstStepRequired or onAuthError.
                if (authDto.getCaptchaUrl() != null && authDto.getCaptchaUrl().length() > 0) {
                    listener.onAuthCaptchaRequired(authDto.getCaptchaUrl());
                }
                if (authDto.isFirstStepRequired()) {
                    listener.onFirstStepRequired();
                } else {
                    listener.onAuthError(getLocalizedErrorMessage(activity, authDto));
                }
            }

        } else {
            listener.onAuthRequestError(result);
        }
    }

    private void afterResendCode(Activity activity, Bundle result, AuthorizationResendCodeListener listener) {
        listener = new AuthorizationResendCodeListenerUiHelper(activity, listener);
        int code = result.getInt("CODE");
        if (code == 0) {
            @SuppressWarnings("deprecation")
            TwoStepAuthDto authDto = (TwoStepAuthDto) result.getSerializable("RESULT");
            // The resent code comes with a new token, which later second steps must use, and a
            // new timeout before the next resend.
            mTsaToken = authDto.getTsaToken();
            // The resend time is reset only when a new second step was opened; otherwise the
            // earlier value stays.
            if (authDto.isSecondStepRequired()) {
                mNextResendTime = System.currentTimeMillis() + (authDto.getTimeout() * 1000L);
                listener.onSecondStepRequired(authDto.getCaptchaUrl());
            } else {
                listener.onAuthError(getLocalizedErrorMessage(activity, authDto));
            }
        } else {
            listener.onAuthRequestError(result);
        }
    }

    /**
     * Codes 3, 16 and 17 get their own string resources. Every other code, 14 and 15 included,
     * falls to the generic text.
     */
    private static String getLocalizedErrorMessage(Context context, TwoStepAuthDto authDto) {
        String msg;
        switch (authDto.getErrorCode()) {
            case ERROR_WRONG_LOGIN_OR_PASSWORD:
                msg = context.getString(R.string.auth_error);
                break;

            case ERROR_RATE_LIMIT:
                msg = context.getString(R.string.auth_rate_limit_error);
                break;

            case ERROR_INVALID_CODE:
                msg = context.getString(R.string.auth_sms_code_error);
                break;

            default:
                msg = context.getString(R.string.unfortunately);
                break;
        }
        return msg;
    }

    /**
     * commit writes synchronously, so the token is stored before the listener hears the outcome.
     * The login in the key keeps tokens of different users apart.
     */
    private void saveTsaToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PREF_KEY_PREFIX + mLogin, mTsaToken).commit();
    }

    private void restoreTsaToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Overwrites mTsaToken even when no entry exists, leaving it null in that case.
        mTsaToken = prefs.getString(PREF_KEY_PREFIX + mLogin, null);
    }

    /**
     * Callbacks for authorize; afterFirstStep calls exactly one of them per response.
     */
    public static interface AuthorizationListener {

        /**
         * Informs user that access token is available
         */
        public void onAuthSuccess();

        /**
         * Informs user that an error has happened
         *
         * @param message localized error message to show to a user
         */
        public void onAuthError(String message);

        /**
         * Informs user that an error has happened during executing the authorization request.
         *
         * @param result original request result
         */
        public void onAuthRequestError(Bundle result);

        /**
         * Informs user that first step of authorization was completed successfully and it is required to proceed in second step.
         *
         * @param url url of captcha image.
         */
        public void onSecondStepRequired(String url);
    }

    /**
     * Callbacks for both secondStep overloads.
     */
    public static interface AuthorizationSecondStepListener {

        /**
         * Informs user that access token is available
         */
        public void onAuthSuccess();

        /**
         * Informs user that an error has happened
         *
         * @param message localized error message to show to a user
         */
        public void onAuthError(String message);

        /**
         * Informs user that an error has happened during executing the authorization request.
         *
         * @param result original request result
         */
        public void onAuthRequestError(Bundle result);

        /**
         * Informs user that a captcha is required. New captcha url is available.
         *
         * @param url of captcha image
         */
        public void onAuthCaptchaRequired(String url);

        /**
         * Informs user that it is required to repeat the authorization from the very beginning.
         */
        public void onFirstStepRequired();
    }

    /**
     * Callbacks for resendCode; a successful resend reports through onSecondStepRequired.
     */
    public static interface AuthorizationResendCodeListener {

        /**
         * Informs user that an error has happened
         *
         * @param message localized error message to show to a user
         */
        public void onAuthError(String message);

        /**
         * Informs user that an error has happened during executing the authorization request.
         *
         * @param result original request result
         */
        public void onAuthRequestError(Bundle result);

        /**
         * Informs user that code was sent again and second step was created again.
         *
         * @param url of captcha image
         */
        public void onSecondStepRequired(String url);
    }

    /**
     * Decorator used by afterFirstStep. Each method posts the matching call through runOnUiThread,
     * which runs it at once when already on the UI thread. When the wrapped listener is null it
     * posts nothing, so authorize accepts a null listener.
     */
    private static class AuthorizationListenerUiHelper implements AuthorizationListener {

        private final Activity mActivity;
        private final AuthorizationListener mListener;

        AuthorizationListenerUiHelper(Activity activity, AuthorizationListener listener) {
            mActivity = activity;
            mListener = listener;
        }

        @Override
        public void onAuthSuccess() {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthSuccess();
                    }
                });
        }

        @Override
        public void onAuthError(final String message) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthError(message);
                    }
                });
        }

        @Override
        public void onSecondStepRequired(final String url) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onSecondStepRequired(url);
                    }
                });
        }

        @Override
        public void onAuthRequestError(final Bundle result) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthRequestError(result);
                    }
                });
        }
    }

    /**
     * Same forwarding for the second-step callbacks, including the captcha and restart ones.
     */
    private static class AuthorizationSecondStepListenerUiHelper implements AuthorizationSecondStepListener {

        private final Activity mActivity;
        private final AuthorizationSecondStepListener mListener;

        AuthorizationSecondStepListenerUiHelper(Activity activity, AuthorizationSecondStepListener listener) {
            mActivity = activity;
            mListener = listener;
        }

        @Override
        public void onAuthSuccess() {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthSuccess();
                    }
                });
        }

        @Override
        public void onAuthError(final String message) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthError(message);
                    }
                });
        }

        @Override
        public void onFirstStepRequired() {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onFirstStepRequired();
                    }
                });
        }

        @Override
        public void onAuthRequestError(final Bundle result) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthRequestError(result);
                    }
                });
        }

        @Override
        public void onAuthCaptchaRequired(final String url) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthCaptchaRequired(url);
                    }
                });
        }
    }

    /**
     * Same forwarding for resendCode results.
     */
    private static class AuthorizationResendCodeListenerUiHelper implements AuthorizationResendCodeListener {

        private final Activity mActivity;
        private final AuthorizationResendCodeListener mListener;

        AuthorizationResendCodeListenerUiHelper(Activity activity, AuthorizationResendCodeListener listener) {
            mActivity = activity;
            mListener = listener;
        }

        @Override
        public void onAuthError(final String message) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthError(message);
                    }
                });
        }

        @Override
        public void onSecondStepRequired(final String url) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onSecondStepRequired(url);
                    }
                });
        }

        @Override
        public void onAuthRequestError(final Bundle result) {
            if (mListener != null)
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onAuthRequestError(result);
                    }
                });
        }
    }

}
