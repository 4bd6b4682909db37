/*
 * Fetches the best-of-all-time games list with small pictures and not_mobile=1, and keeps a local
 * copy under the TYPE_BEST list type. When online it runs the inherited GET, stores the result and
 * returns it. When offline, or when the request throws RestClientException, it returns the stored
 * list of the same type instead.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadGamesPlayListCommand;
import ru.pelraro.games.command.databasecommand.SaveGamesCommand;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.GameListParser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.PictureSizeUtil;

public class GetBestListCommand extends GetRestCommand<ArrayList<GameDto>> {

	private static final String METHOD = "content/games/best_of_all_times/?pic_size={pic_size}&not_mobile=1";

	public GetBestListCommand() {
		super(METHOD, false);
		params.put("pic_size", PictureSizeUtil.getSmallSize());
		parser = new GameListParser();
	}

	@Override
	public ArrayList<GameDto> execute(Context context) throws JSONException,
			ServiceException, UnsupportedEncodingException,
			InternetConnectionException, TransportException, SQLException {
		if (ConnectivityUtil.checkInternetConnection(context)) {
			ArrayList<GameDto> games = null;
			try {
				// Exceptions other than RestClientException, such as JSON parse errors, are not
				// caught here and reach the caller.
				games = super.execute(context);
			} catch (RestClientException e) {
				return loadFromBD(context);
			}
			// 3 is the stored list type of the best games
			SaveGamesCommand saveCommand = new SaveGamesCommand(games, GameDto.TYPE_BEST);
			saveCommand.execute(context);
			return games;
		} else {
			return loadFromBD(context);
		}
	}

	/**
	 * Loads with the same TYPE_BEST used for saving in execute, so it reads back what execute
	 * stored.
	 */
	private ArrayList<GameDto> loadFromBD(Context context)
			throws UnsupportedEncodingException, InternetConnectionException,
			TransportException, SQLException, JSONException, ServiceException {
		LoadGamesPlayListCommand loadCommand = new LoadGamesPlayListCommand(GameDto.TYPE_BEST);
		return loadCommand.execute(context);
	}
}
