/*
 * Reports a read-later list edit as successful, returning true exactly when the inherited status
 * check returns null.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;

import ru.pelraro.games.exception.ServiceException;

public class EditReadLaterListParser extends StatusParser<Boolean>{

	@Override
	public Boolean parse(String response) throws JSONException, ServiceException {
		return super.parse(response) == null;
	}

}
