/*
 * Reads the stored LikedComment row for one comment id and answers one of two yes/no questions
 * about it, chosen at construction: whether the comment is liked or whether it was reported. The
 * DAO comes from a helper obtained in getDao. The finally block releases that helper after the
 * lookup whether or not it throws.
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
import ru.pelraro.games.dto.LikedComment;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class IsCommentLiked implements Command<Boolean> {

	private int id;
	/**
	 * Selects which flag execute returns: true picks the reported flag, false picks the liked
	 * flag.
	 */
	private boolean reportRequest;

	public IsCommentLiked(int id, boolean reportRequest) {
		this.id = id;
		this.reportRequest = reportRequest;
	}

	@Override
	public Boolean execute(Context context)
			throws SQLException, UnsupportedEncodingException,
			InternetConnectionException, JSONException, TransportException,
			ServiceException {
		Dao<LikedComment, Integer> dao = getDao(context);
		try {
			// Keyed by comment id, so at most one row matches.
			LikedComment tempDto = dao.queryForId(id);

			// A comment with no stored row reads as false for both flags. When reportRequest is true,
			// the reported flag is returned instead of the liked flag.
			return tempDto == null ? false : (reportRequest ? tempDto.getReported() : tempDto.getLiked());
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	private Dao<LikedComment, Integer> getDao(Context context)
			throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getLikedCommentDao();
	}

}
