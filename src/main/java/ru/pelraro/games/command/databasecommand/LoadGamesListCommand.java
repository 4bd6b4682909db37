/*
 * Reads one page of stored articles of a given partition from the local ORMLite database,
 * optionally only those attached to one game, and loads each article's author before returning.
 * The constructor fixes the page, page size and filters. execute gets both DAOs from the shared
 * DatabaseHelper, runs one of two queries, then refreshes the authors one row at a time. It
 * implements Command, so it fits wherever a Command is accepted.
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

public class LoadGamesListCommand implements Command<ArrayList<ArticleDto>> {

    private int page;
    private long limit;
    private final long LIMIT = 25;
    private String article;
    private int attachedToGame;


    public LoadGamesListCommand(int page, int limit, String article, int attachedToGame) {
        // Stored zero-based: callers pass 1 for the first page, which gives offset 0.
        this.page = page-1;
        // A zero or negative limit falls back to LIMIT, 25 rows.
        if (limit > 0) {
            this.limit = limit;
        }
        else {
            this.limit = LIMIT;
        }
        this.article = article;
        this.attachedToGame = attachedToGame;
    }

    @Override
    public ArrayList<ArticleDto> execute(Context context) throws SQLException, UnsupportedEncodingException,
                InternetConnectionException, JSONException, TransportException, ServiceException {

        Dao<ArticleDto, Integer> dao = getArticlesDao(context);
        Dao<AuthorDto, Integer> authorsDao = getAuthorsDao(context);
        ArrayList<ArticleDto> articles = new ArrayList<ArticleDto>();

        // attachedToGame 0 means no game filter, with the newest first. Any other value adds the
        // attached_to_game filter and sorts oldest first.
        if (attachedToGame == 0) {
            // The offset is page*limit, e.g. a requested page 3 with limit 25 is stored as 2 and
            // skips 50 rows.
            articles.addAll(dao.queryBuilder().orderBy("publish_date", false).limit(limit).offset(page*limit).where().eq("partition", article).query());
        }
        else {
            articles.addAll(dao.queryBuilder().orderBy("publish_date", true).limit(limit).offset(page*limit).where().eq("partition", article).and().eq("attached_to_game", attachedToGame).query());
        }

        // refresh reloads each article's author row from the authors table by its id, so the
        // author's fields are filled in before the list is returned.
        for(ArticleDto articleDto:articles) {
            authorsDao.refresh(articleDto.getAuthor());
        }

        return articles;
    }

    /**
     * Both DAO getters ask OpenHelperManager for the DatabaseHelper, which it keeps as one shared
     * instance.
     */
    private Dao<ArticleDto,Integer> getArticlesDao(Context context) throws SQLException {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return databaseHelper.getArticleDao();
    }

    private Dao<AuthorDto,Integer> getAuthorsDao(Context context) throws SQLException {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return databaseHelper.getAuthorsDao();
    }
}
