/*
 * Reads the outcome of a like or dislike on an article, meaning the new like and dislike counts
 * and the current vote type, after the status check.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.ServiceException;

public class ContentVoteParser extends StatusParser<ArticleDto>{

    @Override
    public ArticleDto parse(String response) throws JSONException, ServiceException {
        super.parse(response);
        
        ArticleDto dto = new ArticleDto();
        JSONObject data = new JSONObject(response).getJSONObject("data");
        
        // likes, dislikes and type are all required; getInt and getString throw JSONException if
        // any one is absent.
        dto.setLikes(data.getInt("likes"));
        dto.setDislikesCount(data.getInt("dislikes"));
        dto.setCurrentLikeState(data.getString("type"));
        
        return dto;
    }

}
