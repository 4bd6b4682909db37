/*
 * Writes a batch of articles and their authors to the local database when caching is switched on
 * in shared preferences. Each article gets a save timestamp before it is stored, and also the game
 * id if a non-zero one was given. The author row is written first and then the article, both with
 * createOrUpdate, so existing rows with the same id are replaced. SaveExtendedGameCommand reuses
 * this command to store a game's attached articles.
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
import ru.pelraro.games.util.SharedPreferencesUtil;

public class SaveArticleCommand implements Command<Boolean> {

    private ArrayList<ArticleDto> articlesList;
    private int attachedToGame;

    /**
     * An attachedToGame of 0 means each article keeps whatever game link it already has.
     */
    public SaveArticleCommand(ArrayList<ArticleDto> articlesList, int attachedToGame) {
        this.articlesList = articlesList;
        this.attachedToGame = attachedToGame;
    }

    @Override
    public Boolean execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException {
        // With caching off nothing is written and the call still reports success.
        if (!SharedPreferencesUtil.getCacheEnabled(context)) {
            return true;
        }
        Dao<ArticleDto, Integer> articleDao = getArticlesDao(context);
        Dao<AuthorDto, Integer> authorDao = getAuthorsDao(context);
        // Lists that share articles load at once, so one save at a time: createOrUpdate checks and
        // then inserts.
        synchronized (SaveArticleCommand.class) {
            // Articles are changed in place, so the caller's objects carry the new timestamp and
            // game id afterwards.
            for (ArticleDto a : articlesList) {
                if (attachedToGame != 0) {
                    a.setAttachedToGame(attachedToGame);
                }
                a.setSavedTimestamp(System.currentTimeMillis());
                // The author goes in before the article so that the article's foreign author key
                // points at a stored row.
                authorDao.createOrUpdate(a.getAuthor());
                articleDao.createOrUpdate(a);
            }
        }
        return true;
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
