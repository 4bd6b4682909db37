/*
 * Saves one article in its extended form, together with its author, when caching is enabled. The
 * constructor converts the given ArticleDto to an ExtendedArticleDto right away. execute stamps it
 * with the current time, upserts the author and then upserts the extended article, each through
 * its own DAO.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.dto.ExtendedArticleDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.util.SharedPreferencesUtil;

public class SaveExtendedArticleCommand implements Command<Boolean> {

    /**
     * Converted once at construction; execute works on this converted object, not on the
     * ArticleDto that was passed in.
     */
    final ExtendedArticleDto article;

    public SaveExtendedArticleCommand(ArticleDto article) {
        this.article = ExtendedArticleDto.fromArticleDto(article);
    }


    @Override
    public Boolean execute(Context context) throws SQLException, UnsupportedEncodingException,
            InternetConnectionException, JSONException, TransportException, ServiceException,
            RestClientException {

        // This check runs before the null test, so with caching off the command returns true even
        // when there is no article.
        if (!SharedPreferencesUtil.getCacheEnabled(context)) {
            return true;
        }

        // false is returned only when the conversion left no article; every other path that ends
        // normally returns true.
        if (article == null) {
            return false;
        }
        Dao<ExtendedArticleDto, Integer> exArticleDao = getExtendedArticlesDao(context);
        Dao<AuthorDto, Integer> authorDao = getAuthorsDao(context);

        article.setSavedTimestamp(System.currentTimeMillis());
        // The author is written before the article so that the foreign author key refers to a
        // stored author.
        authorDao.createOrUpdate(article.getAuthor());
        exArticleDao.createOrUpdate(article);
        return true;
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
