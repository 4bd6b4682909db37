/*
 * Returns up to ten cached hot entries ordered by save_timestamp ascending, so the earliest saved
 * rows come first. The command takes no parameters; each execute runs the same query and copies
 * the rows into a new ArrayList.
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
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class LoadHotsCommand implements Command<ArrayList<HotsDto>>{
	/**
	 * Fixed page size; when fewer rows are stored, all of them are returned.
	 */
	private final long LIMIT = 10;
	
	public LoadHotsCommand(){

	}

	@Override
	public ArrayList<HotsDto> execute(Context context) throws SQLException,
			UnsupportedEncodingException, InternetConnectionException,
			JSONException, TransportException, ServiceException {
		
		Dao<HotsDto, Integer> dao = getDao(context);
		ArrayList<HotsDto> result = new ArrayList<HotsDto>();
		
		// Ascending order with a limit keeps the ten smallest timestamps; an empty table gives an
		// empty list.
		result.addAll(dao.queryBuilder().orderBy("save_timestamp", true).limit(LIMIT).query());
		
		return result;
	}
	
	private Dao<HotsDto, Integer> getDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getHotsDao();
	}

}
