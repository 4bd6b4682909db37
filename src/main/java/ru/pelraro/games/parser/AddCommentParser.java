/*
 * Parses the reply to an add-comment request: StatusParser checks it first, then the integer id
 * under "data" is returned.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.exception.ServiceException;

public class AddCommentParser extends StatusParser<Integer> {

    @Override
    public Integer parse(String string) throws JSONException, ServiceException {
        // The base result is discarded, so this call affects the outcome only through the
        // exceptions it may throw.
        super.parse(string);

        JSONObject object = new JSONObject(string);
        object = object.getJSONObject("data");
        return object.getInt("id");
    }
}
