/*
 * Reads an authorization response into an AuthDto; it implements Parser directly, so no status
 * check runs first.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.exception.ServiceException;

public class AuthParser implements Parser<AuthDto> {

    @Override
    public AuthDto parse(String response) throws JSONException, ServiceException {
        JSONObject json = new JSONObject(response);

        AuthDto auth = new AuthDto();
        // Missing fields fall back to 0 from optLong and to the empty string from optString
        // instead of throwing.
        auth.setExpiresIn(json.optLong("expires_in"));
        auth.setAccessToken(json.optString("access_token"));
        auth.setRefreshToken(json.optString("refresh_token"));

        return auth;
    }
}
