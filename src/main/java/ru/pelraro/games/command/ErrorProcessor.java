/*
 * Holds the general error codes that CommandExecutor stores in a result Bundle, and turns such a
 * code into user feedback. processError shows a toast for banned users, self-voting, auth errors
 * and server errors. When authorization is required it opens the authorization screen instead. Any
 * other code, including OK, does nothing.
 */
package ru.pelraro.games.command;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.AuthorizationActivity;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.UiUtil;

public class ErrorProcessor {

	public static final int OK = 0;
	public static final int DATA_BASE_ERROR = 1;
	public static final int SERVER_ERROR = 2;
	public static final int SERVICE_ERROR = 3;
	public static final int CONNECTION_ERROR = 4;
	public static final int RESULT_NULL_ERROR = 5;
	public static final int TRANSPORT_ERROR = 6;
	public static final int RESOURSE_ACCESE_EXCEPTION = 7;

	/**
	 * Request code passed when starting AuthorizationActivity for a result.
	 */
	public static final int AUTH_REQUEST_CODE = 1027;

	public static void processError(Bundle bundle, Context context) {
		// A Bundle without CODE yields 0, which equals OK, so no feedback is shown.
		int code = bundle.getInt(CommandExecutor.ERROR_CODE);
		switch (code) {
		// banned user
		case ServiceException.ERROR_CODE_PERMISSION_DISQUS:
			UiUtil.showToast(context, R.string.banned_user_message);
			break;
		// voting for own content
		case ServiceException.ERROR_CODE_VOITING_BY_YOURSELF:
			UiUtil.showToast(context, R.string.dont_voting_by_ypuself);
			break;
		// authorization error
		case ServiceException.ERROR_AUTH:
			SLog.d("DEBUG", "auth error toast");
			UiUtil.showToast(context, R.string.auth_error);
			break;
		// authorization required
		case ServiceException.ERROR_CODE_AUTH:
			// Casts context to Activity, so this case needs an Activity context or it throws
			// ClassCastException.
			AuthorizationActivity.startForResult((Activity) context,
					ErrorProcessor.AUTH_REQUEST_CODE);
			break;
		case SERVER_ERROR:
			UiUtil.showToast(context, context.getString(R.string.unfortunately));
			break;
		}
	}

}
