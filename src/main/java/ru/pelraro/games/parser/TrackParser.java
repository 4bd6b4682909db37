package ru.pelraro.games.parser;

import org.json.JSONException;

import ru.pelraro.games.exception.ServiceException;

/**
 * Never throws. Any response, even empty or malformed, yields true.
 */
public class TrackParser implements Parser<Boolean> {
    /**
     * Parser for track requests.
     * The response is not examined, so this method only returns true.
     */
    @Override
    public Boolean parse(String response) throws JSONException, ServiceException {
        return true;
    }
}
