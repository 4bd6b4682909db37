/*
 * Reads a two-step auth reply with no status check. Token, captcha URL and timeout are copied
 * first. Then come either the error fields or the issued tokens, depending on whether an "error"
 * key is present.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.TwoStepAuthDto;
import ru.pelraro.games.exception.ServiceException;

public class TwoStepAuthParser implements Parser<TwoStepAuthDto> {

    @Override
    public TwoStepAuthDto parse(String response) throws JSONException, ServiceException {
        final JSONObject json = new JSONObject(response);
        TwoStepAuthDto dto = new TwoStepAuthDto();

        dto.setTsaToken(json.optString("tsa_token"));
        dto.setCaptchaUrl(json.optString("captcha_url"));
        // Every field uses an opt getter, so missing keys give empty strings or 0 instead of
        // exceptions.
        dto.setTimeout(json.optLong("timeout", 0));

        if (json.has("error")) {
            dto.setErrorMessage(json.optString("error_description"));
            dto.setErrorCode(json.optInt("error_code"));
        } else {
            dto.setExpiresIn(json.optLong("expires_in"));
            dto.setAccessToken(json.optString("access_token"));
            dto.setRefreshToken(json.optString("refresh_token"));
        }
        return dto;
    }
}
