/*
 * Stores comments for one article, with their authors, in the local database when caching is
 * enabled in shared preferences. Every comment is stamped with the save time and the given article
 * id. Its author is upserted, then the comment itself is upserted by id. Unlike the article and
 * game saves, this loop runs without a class-level lock.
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
import ru.pelraro.games.util.SharedPreferencesUtil;

public class SaveCommentsCommand implements Command<Boolean> {

    private ArrayList<CommentDto> commentDtoList;

    private int articleId;

    /**
     * articleId is written onto every comment in the list, replacing any article id they carried.
     */
    public SaveCommentsCommand(ArrayList<CommentDto> commentDto, int articleId) {
        commentDtoList = commentDto;
        this.articleId = articleId;
    }

    @Override
    public Boolean execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException {
        // With caching off this is a no-op that still returns true.
        if (!SharedPreferencesUtil.getCacheEnabled(context)) {
            return true;
        }
        Dao<CommentDto, Integer> commentsDao = getCommentsDao(context);
        Dao<AuthorDto, Integer> authorDao = getAuthorsDao(context);
        for (CommentDto c : commentDtoList) {
            c.setSavedTimestamp(System.currentTimeMillis());
            c.setArticleId(articleId);
            // The author goes first, so the comment row's foreign author refers to an existing
            // author row.
            authorDao.createOrUpdate(c.getAuthor());
            commentsDao.createOrUpdate(c);
        }
        return true;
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
