/*
 * Reads one page of cached comments for an article, newest date_added first, and loads each
 * comment's author from the authors table before returning. The page number is 1-based, and the
 * page size falls back to 100 when a non-positive size is given.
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
import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class LoadCommentsCommand implements Command<ArrayList<CommentDto>>{
	private int page;
	private long limit;
	private final long LIMIT = 100;
	private int articleId;
	
	public LoadCommentsCommand(int page, int limit, int articleId){
		// Stored zero-based for the offset, so page 2 with limit 100 gives offset 100.
		this.page = page - 1;
		// Non-positive limits use LIMIT, so passing 0 returns up to 100 comments.
		if(limit > 0){
			this.limit = limit;
		} else {
			this.limit = LIMIT;
		}
		this.articleId = articleId;
	}

	@Override
	public ArrayList<CommentDto> execute(Context context) throws SQLException,
			UnsupportedEncodingException, InternetConnectionException,
			JSONException, TransportException, ServiceException {
		
		Dao<CommentDto, Integer> commentsDao = getCommentsDao(context);
		ArrayList<CommentDto> result = new ArrayList<CommentDto>();
		
		Dao<AuthorDto, Integer> authorsDao = getAuthorsDao(context);
		
		// An article with no cached comments, or a page past the end, yields an empty list.
		result.addAll(commentsDao.queryBuilder().orderBy("date_added", false).limit(limit).offset(page * limit).where()
				.eq("article_id", articleId).query());
		
		// Refresh fills each author object in place from the authors table, so callers see the
		// full author row with each comment.
		for(CommentDto commentDto : result){
			authorsDao.refresh(commentDto.getAuthor());
		}
		
		return result;
	}
	
	private Dao<CommentDto, Integer> getCommentsDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getCommentsDao();
	}
	
	private Dao<AuthorDto, Integer> getAuthorsDao(Context context) throws SQLException {
		DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper.getAuthorsDao();
	}

}
