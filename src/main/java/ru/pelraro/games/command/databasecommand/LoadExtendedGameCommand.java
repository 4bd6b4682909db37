/*
 * Loads one cached game by primary key. Before returning it, the command gives every article
 * attached to that game a new, empty attached-games list. A game id with no row returns null and
 * skips that step.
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
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class LoadExtendedGameCommand implements Command<GameDto>{
	
	private int gameId;
	
	public LoadExtendedGameCommand(int gameId){
		this.gameId = gameId;
	}
	
	@Override
	public GameDto execute(Context context) throws SQLException,
			UnsupportedEncodingException, InternetConnectionException,
			JSONException, TransportException, ServiceException {
		Dao<GameDto, Integer> gameDao = getGameDao(context);
		// queryForId yields null for an unknown id, which the check below handles.
		GameDto dto = gameDao.queryForId(gameId);
		
		if(dto != null){
			for(ArticleDto articleDto : dto.getAttachesList()){
				// Each article gets a fresh empty list, so the returned game's articles carry no
				// games of their own.
				articleDto.setAttachedGames(new ArrayList<GameDto>());
			}
		}
		
		return dto;
	}
	
	private Dao<GameDto, Integer> getGameDao(Context context) throws SQLException{
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getGamesDao();
	}

}
