/*
 * Reads one page of cached articles of a given partition, optionally narrowed to those attached to
 * one game. Before returning, it fills in each article's author from the authors table. Paging is
 * computed from a 1-based page number and a page size, with 25 used when the given size is not
 * positive.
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
import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class LoadArticleListCommand implements Command<ArrayList<ArticleDto>>{
	private int page;
	private long limit;
	private final long LIMIT = 25;
	private String article;
	private int attachedToGame = 0;
	
	public LoadArticleListCommand(int page, int limit, String article, int attachedToGame){
		// Stored zero-based so the offset is page * limit; page 1 gives offset 0, and page 3 with
		// limit 25 gives offset 50.
		this.page = page - 1;
		// A limit of 0 or below falls back to LIMIT, so limit 0 means 25 rows, not an unbounded
		// query.
		if(limit > 0){
			this.limit = limit;
		} else {
			this.limit = LIMIT;
		}
		this.article = article;
		this.attachedToGame = attachedToGame;
	}

	@Override
	public ArrayList<ArticleDto> execute(Context context) throws SQLException,
			UnsupportedEncodingException, InternetConnectionException,
			JSONException, TransportException, ServiceException {
		
		Dao<ArticleDto, Integer> articlesDao = getArticlesDao(context);
		Dao<AuthorDto, Integer> authorsDao = getAuthorsDao(context);
		
		ArrayList<ArticleDto> result = new ArrayList<ArticleDto>();
		
		// Zero means no game filter; any other value adds an attached_to_game equality test to the
		// partition test.
		if(attachedToGame == 0){
			// Lists are newest first by publish_date, as the server sends them.
			result.addAll(articlesDao.queryBuilder().orderBy("publish_date", false).limit(limit).offset(page * limit).where()
					.eq("partition", article).query());
		} else {
			result.addAll(articlesDao.queryBuilder().orderBy("publish_date", false).limit(limit).offset(page * limit).where()
					.eq("partition", article).and().eq("attached_to_game", attachedToGame).query());
		}
		
		// refresh reloads each article's author object in place from the authors table, so its
		// fields come from that table rather than only from what the article query set.
		for(ArticleDto articleDto : result){
			authorsDao.refresh(articleDto.getAuthor());
		}
		
		return result;
	}
	
	private Dao<ArticleDto, Integer> getArticlesDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getArticleDao();
	}
	
	private Dao<AuthorDto, Integer> getAuthorsDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getAuthorsDao();
	}

}
