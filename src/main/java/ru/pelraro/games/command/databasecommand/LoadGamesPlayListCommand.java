/*
 * Returns every cached game whose game_type equals the given type, ordered by release_date, newest
 * first unless ascending order was requested. There is no paging: the whole matching set comes
 * back in one query.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class LoadGamesPlayListCommand implements Command<ArrayList<GameDto>>{
	
	private int type;
	/**
	 * false sorts descending and true sorts ascending; the one-argument constructor passes false.
	 */
	private boolean ascendingReleaseDate = false;
	
	public LoadGamesPlayListCommand(int type) {
		this(type, false);
	}

	public LoadGamesPlayListCommand(int type, boolean ascendingReleaseDate) {
		this.type = type;
		this.ascendingReleaseDate = ascendingReleaseDate;
	}

	@Override
	public ArrayList<GameDto> execute(Context context) throws SQLException,
			UnsupportedEncodingException, InternetConnectionException,
			JSONException, TransportException, ServiceException {
		Dao<GameDto, Integer> gamesDao = getGamesDao(context);
		// A type with no matching rows gives an empty list.
		return (ArrayList<GameDto>) gamesDao.queryBuilder().orderBy("release_date", ascendingReleaseDate).where().eq("game_type", type).query();
	}
	
	private Dao<GameDto, Integer> getGamesDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getGamesDao();
	}

}
