/*
 * Checked exception that carries an integer error code next to its message, with an optional
 * cause. Callers read the code through getErrorCode to tell failures apart.
 */
package ru.pelraro.games.exception;

public class ServiceException extends Exception {

    public static final int ERROR_CODE_AUTH = 3000;

    public static final int ERROR_CODE_ENTITY_NOT_FOUND = 3001;

    public static final int ERROR_CODE_INCORRECT_INPUT_PARAMETERS = 3002;

    public static final int ERROR_CODE_COMMENTS_DISABLE_BY_MODERATOR = 3003;

    public static final int ERROR_CODE_USER_IS_BANNED = 3004;

    public static final int ERROR_CODE_FILTERING_SYSTEM_EXEPTION = 3005;

    public static final int ERROR_CODE_THEME_NOT_FOUND = 3006;

    public static final int ERROR_CODE_COMMENT_NOT_FOUND = 3007;

    public static final int ERROR_CODE_VOITING_BY_YOURSELF = 3008;

    public static final int ERROR_CODE_API_EXEPTION = 3009;
    public static final int ERROR_CODE_ALREADY_LIKED = 3010;
    public static final int ERROR_CODE_VOITE_EXEPTION = 3020;
    /**
     * ERROR_AUTH (2999) and ERROR_CODE_AUTH (3000) are separate values, so a comparison must use
     * the one the thrower used.
     */
    public static final int ERROR_AUTH = 2999;

    /**
     * These two codes sit apart from the 3000 range, as does 3020 above. Codes are not contiguous
     * and cannot be range-checked.
     */
    public static final int ERROR_CODE_AUTH_DISQUS = 7778;

    public static final int ERROR_CODE_PERMISSION_DISQUS = 7779;


    /**
     * Set only by the constructors and never changed afterwards.
     */
    private int errorCode;
    
    public ServiceException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public ServiceException(int errorCode, String msg, Throwable t) {
        super(msg, t);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
