/*
 * Base parser that checks only the response status. Any status other than ok, a missing one
 * included, throws ServiceException with the response's code and msg, which are 0 and empty when
 * absent. Otherwise it returns null, and subclasses then read the data themselves.
 */
package ru.pelraro.games.parser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.exception.ServiceException;

public class StatusParser<T extends Serializable> implements Parser<T> {
    private final String STATUS_OK = "ok";

    @Override
    public T parse(final String response) throws JSONException, ServiceException {
        final JSONObject jsonResponse = new JSONObject(response);

        if (!jsonResponse.optString("status").equals(STATUS_OK)) {
            final String msg = jsonResponse.optString("msg");
            final int errorCode = jsonResponse.optInt("code");
            throw new ServiceException(errorCode, msg);
        }

        return null;
    }
}
