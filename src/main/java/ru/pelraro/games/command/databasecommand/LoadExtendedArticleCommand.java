/*
 * Finds one cached extended article by numeric id or by slug, depending on which constructor built
 * the command. It loads the article's author from the authors table and returns the article, or
 * null when nothing matches. Only the first matching row is used.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.dto.ExtendedArticleDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class LoadExtendedArticleCommand implements Command<ExtendedArticleDto> {
	/**
	 * Left at 0 by the slug constructor, which sends execute down the slug branch.
	 */
	private int id;
	/**
	 * Left null by the id constructor and consulted only when id is not positive.
	 */
	private String slug;
	
	public LoadExtendedArticleCommand(int id) {
		this.id = id;
	}
	
	public LoadExtendedArticleCommand(String slug) {
		this.slug = slug;
	}

	@Override
	public ExtendedArticleDto execute(Context context)
			throws SQLException, UnsupportedEncodingException,
			InternetConnectionException, JSONException, TransportException,
			ServiceException, RestClientException {
		Dao<ExtendedArticleDto, Integer> exArticleDao = getExtendedArticlesDao(context);
		Dao<AuthorDto, Integer> authorsDao = getAuthorsDao(context);
		
		List<ExtendedArticleDto> result = null;
		
		// An id above zero wins; an id of 0 or below falls through to the slug.
		if(id > 0){
			result = exArticleDao.queryBuilder().where().eq("id", id).query();
		} else {
			// With neither a positive id nor a non-empty slug, no query runs and result stays
			// null.
			if(slug != null && slug.length() > 0){
				result = exArticleDao.queryBuilder().where().eq("slug", slug).query();
			}
		}
		
		// Null and empty results both return null, so callers cannot tell "no key given" from "not
		// cached".
		if(result != null && result.size() > 0){
			authorsDao.refresh(result.get(0).getAuthor());
			return result.get(0);
		} else {
			return null;
		}
	}
	
	private Dao<ExtendedArticleDto, Integer> getExtendedArticlesDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getExtendedArticleDao();
	}
	
	private Dao<AuthorDto, Integer> getAuthorsDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getAuthorsDao();
	}

}
