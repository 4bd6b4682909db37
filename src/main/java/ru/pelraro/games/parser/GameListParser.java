/*
 * Parses the data object's games array into a list of GameDto after the status check. Each
 * non-null item goes through ExtendedGameParser's static parse, which runs no status check of its
 * own.
 */
package ru.pelraro.games.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.ServiceException;

public class GameListParser extends StatusParser<ArrayList<GameDto>>{

	@Override
	public ArrayList<GameDto> parse(String response) throws JSONException, ServiceException {
		super.parse(response);

		JSONArray gamesJson = new JSONObject(response).getJSONObject("data").optJSONArray("games");

		return parse(gamesJson);
	}
	
	/**
	 * Parses an already extracted array in its own order; an empty array gives an empty list, and
	 * any game missing a required field throws JSONException.
	 */
	public static ArrayList<GameDto> parse(JSONArray gamesJson) throws JSONException{
		ArrayList<GameDto> result = new ArrayList<GameDto>();
		for (int i = 0; i < gamesJson.length(); i++){
			JSONObject gameJson = gamesJson.getJSONObject(i);
			if (gameJson != null){
				GameDto dto = ExtendedGameParser.parse(gameJson);
				
				result.add(dto);
			}
		}
		return result;
	}
}
