/*
 * Maps a JSON author object to an AuthorDto through the static parse; the String overload only
 * returns the inherited status check's result unchanged.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.exception.ServiceException;

public class AuthorParser extends StatusParser<AuthorDto> {

    @Override
    public AuthorDto parse(String response) throws JSONException, ServiceException {
        return super.parse(response);
    }

    public static AuthorDto parse(JSONObject response) throws JSONException, ServiceException {
        AuthorDto authorDto = new AuthorDto();
        authorDto.setAvatar(response.optString("avatar"));
        authorDto.setAvatarSmall(response.optString("avatarsmall"));
        authorDto.setLevel(response.optInt("level"));
        // nick is the one required field: getString throws JSONException when it is absent, while
        // every other field falls back to an empty string or 0.
        authorDto.setNick(response.getString("nick"));
        authorDto.setSiteUrl(response.optString("site_url"));
        authorDto.setUid(response.optString("uid"));
        return authorDto;
    }

}
