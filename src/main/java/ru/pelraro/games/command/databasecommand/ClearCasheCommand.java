/*
 * Prunes the local cache of games, comments, articles and extended articles, in that order. In
 * each table it deletes every row whose saved_timestamp is older than the current time minus one
 * week, logs how many rows each delete removed, and returns true. Each DAO is fetched through its
 * own getHelper call before the deletes start, and the finally block releases the helper the same
 * number of times. When a table is added or removed, the count of getter calls and releaseHelper
 * calls must stay equal.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.ExtendedArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.util.SLog;

public class ClearCasheCommand implements Command<Boolean> {
	private static final String TAG = ClearCasheCommand.class.getSimpleName();
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms; the product is computed in int arithmetic and
	 * still fits below Integer.MAX_VALUE before widening to long.
	 */
	private static final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;//	милисекунды;

	@Override
	public Boolean execute(Context context)
			throws SQLException, UnsupportedEncodingException,
			InternetConnectionException, JSONException, TransportException,
			ServiceException {
		Dao<CommentDto, Integer> commentsDao = getCommentsDao(context);
		Dao<ArticleDto, Integer> articlesDao = getArticlesDao(context);
		Dao<ExtendedArticleDto, Integer> exArticlesDao = getExtendedArticlesDao(context);
		Dao<GameDto, Integer> gamesDao = getGamesDao(context);
		try {
			// Computed once so all four tables are cut at the same instant; a row saved exactly at
			// the cutoff survives because the test is strictly less-than.
			long oneWeekAgo = System.currentTimeMillis() - ONE_WEEK;
		
			DeleteBuilder<GameDto, Integer> gdb = gamesDao.deleteBuilder();
			gdb.setWhere(gamesDao.deleteBuilder().where().lt("saved_timestamp", oneWeekAgo));
			// delete() returns the number of rows removed, which is what gets logged. If it
			// throws, the remaining tables are left untouched but the finally block still runs.
			SLog.d(TAG, gdb.delete() + " games deleted");

			DeleteBuilder<CommentDto, Integer> cdb = commentsDao.deleteBuilder();
			cdb.setWhere(commentsDao.deleteBuilder().where().lt("saved_timestamp", oneWeekAgo));
			SLog.d(TAG, cdb.delete() + " comments deleted");

			DeleteBuilder<ArticleDto, Integer> adb = articlesDao.deleteBuilder();
			adb.setWhere(articlesDao.deleteBuilder().where().lt("saved_timestamp", oneWeekAgo));
			SLog.d(TAG, adb.delete() + " articles deleted");

			DeleteBuilder<ExtendedArticleDto, Integer> exadb = exArticlesDao.deleteBuilder();
			exadb.setWhere(exArticlesDao.deleteBuilder().where().lt("saved_timestamp", oneWeekAgo));
			SLog.d(TAG, exadb.delete() + " extended articles deleted");
		
			// Reached only when all four deletes succeed; a failure propagates as SQLException
			// instead of returning false.
			return true;
		} finally {
			// Each of the four getters above took the helper once.
			OpenHelperManager.releaseHelper();
			OpenHelperManager.releaseHelper();
			OpenHelperManager.releaseHelper();
			OpenHelperManager.releaseHelper();
		}
	}


	private Dao<GameDto, Integer> getGamesDao(Context context)
			throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getGamesDao();
	}

	private Dao<CommentDto, Integer> getCommentsDao(Context context)
			throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getCommentsDao();
	}

	private Dao<ArticleDto, Integer> getArticlesDao(Context context)
			throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getArticleDao();
	}
	
	private Dao<ExtendedArticleDto, Integer> getExtendedArticlesDao(Context context)
			throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getExtendedArticleDao();
	}

}
