/*
 * Reads one page of articles flagged read_later from the local ORMLite database, newest
 * publish_date first, and returns them with their authors filled in. The constructor turns the
 * caller's 1-based page and optional limit into a zero-based page and a row count. execute builds
 * a single query from these and then refreshes each article's author through the author DAO. Both
 * DAOs come from the DatabaseHelper that OpenHelperManager returns for the given context.
 */
package ru.pelraro.games.command.databasecommand;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;

public class LoadReadLaterListCommand implements Command<ArrayList<ArticleDto>> {


    /**
     * Row count used when the caller passes a limit of zero or less.
     */
    private final long LIMIT = 25;
    private final int mPage;
    private final long mLimit;

    public LoadReadLaterListCommand(int page, int limit) {
        // Page 1 maps to 0 and gives offset 0; page 3 with limit 25 maps to 2 and gives offset 50.
        mPage = page - 1; //to make page count start from 0
        if (limit > 0) {
            mLimit = limit;
        } else {
            mLimit = LIMIT;
        }
    }


    @Override
    public ArrayList<ArticleDto> execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException, RestClientException {
        Dao<ArticleDto, Integer> articlesDao = getArticlesDao(context);
        Dao<AuthorDto, Integer> authorsDao = getAuthorsDao(context);
        ArrayList<ArticleDto> result = new ArrayList<ArticleDto>();
        // The offset is mPage * mLimit, computed as a long, so the rows skipped are whole earlier
        // pages.
        result.addAll(articlesDao.queryBuilder()
                .orderBy("publish_date", false)
                .limit(mLimit).offset(mPage * mLimit).where()
                .eq("read_later", true)
                .query());
        // The article query loads only the author's key into the foreign author object; refresh
        // fills its other fields from the authors table.
        for (ArticleDto article : result) {
            authorsDao.refresh(article.getAuthor());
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
