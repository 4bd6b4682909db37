/*
 * Reads the outcome of voting on a game, after the status check, into a bare GameDto that holds
 * only the current vote type and the like count.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.ServiceException;

public class GameVoteParser extends StatusParser<GameDto>{

	@Override
	public GameDto parse(String response) throws JSONException, ServiceException {
		super.parse(response);
		
		JSONObject data = new JSONObject(response).getJSONObject("data");
		
		GameDto resultDto = new GameDto();
		// type and likes are required; getString or getInt throws JSONException if either is
		// absent.
		resultDto.setCurrentLikeState(data.getString("type"));
		resultDto.setLikes(data.getInt("likes"));
		
		return resultDto;
	}

}
