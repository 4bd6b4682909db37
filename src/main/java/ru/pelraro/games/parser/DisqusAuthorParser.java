/*
 * Maps a Disqus author object to an AuthorDto through the static parse; the String overload only
 * returns the inherited status check's result.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.exception.ServiceException;

public class DisqusAuthorParser extends StatusParser<AuthorDto> {

    @Override
    public AuthorDto parse(String response) throws JSONException, ServiceException {
        return super.parse(response);
    }

    public static AuthorDto parse(JSONObject response) throws JSONException, ServiceException {
        AuthorDto authorDto = new AuthorDto();
        // The author must contain an avatar object with a nested small object, because
        // optJSONObject gives null when either is absent.
        authorDto.setAvatar(response.optJSONObject("avatar").optString("permalink"));
        authorDto.setAvatarSmall(response.optJSONObject("avatar").optJSONObject("small").optString("permalink"));
        // name is required; getString throws JSONException when it is missing.
        authorDto.setNick(response.getString("name"));
        authorDto.setSiteUrl(response.optString("url"));
        authorDto.setUid(response.optString("id"));
        return authorDto;
    }

}
