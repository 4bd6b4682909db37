/*
 * Turns a read-later reply into true only when StatusParser returns null for it and the JSON field
 * readlater equals 1.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.exception.ServiceException;

public class IsInReadLaterListParser extends StatusParser<Boolean> {

	@Override
	public Boolean parse(String string) throws JSONException, ServiceException {
		boolean result = super.parse(string) == null;
		if(result){
			JSONObject object = new JSONObject(string);
			// A missing readlater field counts as 0, giving false.
			result = object.optInt("readlater", 0) == 1;
		}
		return result;
	}

}
