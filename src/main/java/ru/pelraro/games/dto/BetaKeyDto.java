/*
 * Turns a status string into the Status enum and keeps a captcha image address beside it.
 */
package ru.pelraro.games.dto;

import java.io.Serializable;

public class BetaKeyDto implements Serializable {

    private Status mStatus;

    private String mCaptchaUrl;

    public void setStatus(String status) {
        // UNKNOWN is the default, so any unmatched or null input still yields a non-null status.
        // Calling equals on the literals keeps a null argument from throwing. The mapping is not
        // name for name: "captcha_check" gives WRONG_CAPTCHA and "ip" gives HAVE_KEY_FOR_IP.
        mStatus = Status.UNKNOWN;
        if ("have_key".equals(status)) {
            mStatus = Status.HAVE_KEY;
        } else if ("no_keys_left".equals(status)) {
            mStatus = Status.NO_KEYS_LEFT;
        } else if ("no_key".equals(status)) {
            mStatus = Status.NO_KEY;
        } else if ("captcha_check".equals(status)) {
            mStatus = Status.WRONG_CAPTCHA;
        } else if ("ip".equals(status)) {
            mStatus = Status.HAVE_KEY_FOR_IP;
        } else if ("send".equals(status)) {
            mStatus = Status.SEND;
        } else if ("no_beta_test".equals(status)) {
            mStatus = Status.NO_BETA;
        }
    }

    /**
     * Null until setStatus has been called at least once.
     */
    public Status getStatus() {
        return mStatus;
    }

    public void setCaptchaUrl(String captchaUrl) {
        mCaptchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return mCaptchaUrl;
    }

    public static enum Status {
        NO_BETA, HAVE_KEY, NO_KEYS_LEFT, NO_KEY, WRONG_CAPTCHA, HAVE_KEY_FOR_IP, SEND, UNKNOWN
    }


}
