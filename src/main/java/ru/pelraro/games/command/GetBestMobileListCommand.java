/*
 * Fetches the Android best-games list, paid or free, with small pictures, and caches it under a
 * list type that matches that choice. The constructor maps the type string to mType. The save
 * after a successful request and the fallback load used offline or on failure both use mType, so
 * each variant reads back only its own cached list.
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

public class GetBestMobileListCommand extends
		GetRestCommand<ArrayList<GameDto>> {

	private static final String METHOD = "content/best_mobile_games/?platform=android&type={type}&pic_size={pic_size}";
	public static final String PAID = "paid";
	public static final String FREE = "free";

	/**
	 * Final and set once in the constructor; it keys both saving and loading.
	 */
	private final int mType;

	public GetBestMobileListCommand(String type) {
		super(METHOD, false);
		// stored list type: 4 for free games, 5 for paid games
		if (FREE.equals(type)) {
			mType = GameDto.TYPE_MOBILE_FREE;
		} else {
			mType = GameDto.TYPE_MOBILE_PAID;
		}
		params.put("type", type);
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
				// A RestClientException returns the cached list for mType instead of failing.
				// Other exceptions propagate to the caller.
				games = super.execute(context);
			} catch (RestClientException e) {
				return loadFromBD(context);
			}
			SaveGamesCommand saveCommand = new SaveGamesCommand(games, mType);
			saveCommand.execute(context);
			return games;

		} else {
			return loadFromBD(context);
		}
	}

	/**
	 * Uses the same mType as the save in execute, so the free and paid caches stay separate.
	 */
	private ArrayList<GameDto> loadFromBD(Context context)
			throws UnsupportedEncodingException, InternetConnectionException,
			TransportException, SQLException, JSONException, ServiceException {
		LoadGamesPlayListCommand loadCommand = new LoadGamesPlayListCommand(
				mType);
		return loadCommand.execute(context);
	}
}
