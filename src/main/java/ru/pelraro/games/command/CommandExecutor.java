/*
 * Runs a command and packs the outcome into a Bundle: the result goes under RESULT and an int
 * error code goes under CODE, which ErrorProcessor later reads. Each caught exception type maps to
 * one ErrorProcessor or ServiceException code. HTTP client errors are split further by the fields
 * of their JSON error body.
 */
package ru.pelraro.games.command;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.util.SLog;

public class CommandExecutor {
	public static final String ERROR_CODE = "CODE";
	public static final String EXTRA_RESULT = "RESULT";

	public static Bundle executeCommand(Context context, Command<?> command) {
		Bundle b = new Bundle();
		// Starts as RESULT_NULL_ERROR (5). A null result with no exception therefore reports 5,
		// because only a non-null result or a caught exception replaces this value.
		int errorCode = ErrorProcessor.RESULT_NULL_ERROR;
		try {
			Serializable result = command.execute(context);
			if (result != null) {
				b.putSerializable(EXTRA_RESULT, result);
				errorCode = ErrorProcessor.OK;
			}

		} catch (ServiceException e) {
			errorCode = e.getErrorCode();
			e.printStackTrace();
		} catch (HttpClientErrorException e) {
			try {
				SLog.d("DEBUG", e.getResponseBodyAsString());
				JSONObject jObj = new JSONObject(e.getResponseBodyAsString());
				String code = jObj.optString("code");
				// For example, a body of {"code":"2"} gives the Disqus auth code and "12" gives
				// the permission code. A body with error_code 1 gives ERROR_AUTH, and any other
				// JSON body gives SERVER_ERROR.
				if("2".equals(code)) {
					errorCode = ServiceException.ERROR_CODE_AUTH_DISQUS;
				} else if("12".equals(code)) {
					// banned user
					errorCode = ServiceException.ERROR_CODE_PERMISSION_DISQUS;
				} else if (jObj.has("error_code")
						&& jObj.optInt("error_code") == 1) {
					SLog.d("DEBUG", "auth error");
					errorCode = ServiceException.ERROR_AUTH;
				} else {
					errorCode = ErrorProcessor.SERVER_ERROR;
				}

				e.printStackTrace();
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		
		} catch (RestClientException e) {
			errorCode = ErrorProcessor.RESOURSE_ACCESE_EXCEPTION;
			e.printStackTrace();
		} catch (SQLException e) {
			errorCode = ErrorProcessor.DATA_BASE_ERROR;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			errorCode = ErrorProcessor.SERVER_ERROR;
			e.printStackTrace();
		} catch (InternetConnectionException e) {
			errorCode = ErrorProcessor.CONNECTION_ERROR;
			e.printStackTrace();
		} catch (TransportException e) {
			errorCode = ErrorProcessor.TRANSPORT_ERROR;
			e.printStackTrace();
		} catch (JSONException e) {
			errorCode = ErrorProcessor.SERVER_ERROR;
			e.printStackTrace();
		}

		// Written on every path, success or failure, so callers can always read CODE.
		b.putInt(ERROR_CODE, errorCode);

		return b;
	}
}
