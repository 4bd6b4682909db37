/*
 * Returns the stored liked type string for one game id, or "neutral" when the liked-games table
 * has no row for it. The DAO comes from the shared DatabaseHelper, and the lookup is a single
 * primary-key query with no other processing.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.LikedGame;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class IsGameLiked implements Command<String> {
	
	/**
	 * Primary key of the LikedGame row to read.
	 */
	private int id;
	
	public IsGameLiked(int id){
		this.id = id;
	}

	@Override
	public String execute(Context context)
			throws SQLException, UnsupportedEncodingException,
			InternetConnectionException, JSONException, TransportException,
			ServiceException {
		Dao<LikedGame, Integer> dao = getDao(context);
		// queryForId returns null for an unknown id, which becomes "neutral" on the next line.
		LikedGame tempDto = dao.queryForId(id);
		return tempDto == null ? "neutral" : tempDto.getLikedType();
	}
	
	private Dao<LikedGame, Integer> getDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getLikedGameDao();
	}

}
