/*
 * Returns posts from the reply's response object, or 0 when posts is missing; a missing response
 * object throws JSONException.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.exception.ServiceException;

public class DisqusCommentsCountParser implements Parser<Long>{

    @Override
    public Long parse(String response) throws JSONException, ServiceException {
        return new JSONObject(response).getJSONObject("response").optLong("posts");
    }

}
