/*
 * Defines the one operation every command offers: run against an Android Context and return a
 * Serializable result, or throw one of the listed checked or Spring REST exceptions.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public interface Command<T extends Serializable> extends Serializable {
	/**
	 * The result must be Serializable because CommandExecutor stores it in a Bundle with
	 * putSerializable.
	 */
	public T execute(Context context) throws SQLException,
			UnsupportedEncodingException, InternetConnectionException,
			JSONException, TransportException, ServiceException,
			RestClientException;

}
