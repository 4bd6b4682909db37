/*
 * Extends the auth result with two-step sign-in details: an error message and code, a token, a
 * captcha image address and a timeout. The error code decides which step is pending. 14 means the
 * first step and 15 the second. Any other value, including the default 0, makes both checks false.
 */
package ru.pelraro.games.dto;

public class TwoStepAuthDto extends AuthDto {

    public static final int TWO_STEP_ERROR_FIRST = 14;
    public static final int TWO_STEP_ERROR_SECOND = 15;

    private String mErrorMessage;
    private int mErrorCode;
    private String mTsaToken;
    private String mCaptchaUrl;
    private long mTimeout;

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setTsaToken(String tsaToken) {
        mTsaToken = tsaToken;
    }

    public String getTsaToken() {
        return mTsaToken;
    }

    public void setCaptchaUrl(String captchaUrl) {
        mCaptchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public boolean isSecondStepRequired() {
        return mErrorCode == TWO_STEP_ERROR_SECOND;
    }

    public boolean isFirstStepRequired() {
        return mErrorCode == TWO_STEP_ERROR_FIRST;
    }


}
