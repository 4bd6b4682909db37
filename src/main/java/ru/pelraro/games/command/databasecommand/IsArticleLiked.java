/*
 * Looks up the locally stored like state of one article by id. It returns the stored liked type
 * string, or "neutral" when no row exists for that id. The helper taken in getDao is released in
 * the finally block, so it is freed whether the query succeeds or throws.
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
import ru.pelraro.games.dto.LikedArticle;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class IsArticleLiked implements Command<String>{
	
	/**
	 * Primary key of the LikedArticle row to read.
	 */
	private int id;
	
	public IsArticleLiked(int id){
		this.id = id;
	}
	
	@Override
	public String execute(Context context)
			throws SQLException, UnsupportedEncodingException,
			InternetConnectionException, JSONException, TransportException,
			ServiceException {
		Dao<LikedArticle, Integer> dao = getDao(context);
		try {
			LikedArticle tempDto = dao.queryForId(id);
			// A missing row means the article has no stored rating and is reported as "neutral".
			return tempDto == null ? "neutral" : tempDto.getLikedType();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}
	
	private Dao<LikedArticle, Integer> getDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getLikedArticleDao();
	}
}
