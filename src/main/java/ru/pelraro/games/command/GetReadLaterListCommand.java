/*
 * Fetches a page of read-later articles, without their text, from the REST service, marks each one
 * as read-later and saves them to the article cache. Page and picture size fill placeholders, and
 * a positive limit is appended with String.format. On a RestClientException, or with no
 * connection, the list comes from the read-later cache query with the same page and limit.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadReadLaterListCommand;
import ru.pelraro.games.command.databasecommand.SaveArticleCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.ArticlesListParser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.PictureSizeUtil;

public class GetReadLaterListCommand extends GetRestCommand<ArrayList<ArticleDto>> {

    private static final String METHOD = "content/readlater/list?page={page}&pic_size={pic_size}&notneed=text";
    /**
     * %1$s takes the first format argument, so a limit of 20 yields "&limit=20".
     */
    private final String LIMIT = "&limit=%1$s";
    private int page;
    private int limit;
    
    public GetReadLaterListCommand(int page, int limit) {
        super(METHOD, true);
        this.page = page;
        this.limit = limit;
        params.put("page", String.valueOf(page));
        params.put("pic_size", PictureSizeUtil.getSmallSize());
        if(limit > 0) methodName = methodName.concat(String.format(LIMIT, limit));
        parser = new ArticlesListParser("ALL");
    }

    @Override
    public ArrayList<ArticleDto> execute(Context cntx) throws JSONException,
            ServiceException, UnsupportedEncodingException,
            InternetConnectionException, TransportException, SQLException {
        ArrayList<ArticleDto> articles;
        if(ConnectivityUtil.checkInternetConnection(cntx))
        {
            try
            {
                articles = super.execute(cntx);
            }
            catch(RestClientException e)
            {
                // Cached articles are returned as loaded, without the flag loop or a save.
                return loadFromDB(cntx);
            }
            // The flag is set before saving so the cached copies carry it.
            for(ArticleDto iter : articles)
            {
                iter.setIsReadLater(true);
            }
            // Saved with 0 where GetGameArticlesCommand passes a game id.
            SaveArticleCommand saveArticles = new SaveArticleCommand(articles, 0);
            saveArticles.execute(cntx);
        }
        else
        {
            articles = loadFromDB(cntx);
        }
        return articles;
    }
    
    private ArrayList<ArticleDto> loadFromDB(Context context) throws UnsupportedEncodingException,
    InternetConnectionException, TransportException, SQLException,
    JSONException, ServiceException {
        // A limit of 0 reaches the cache query unchanged even though it was left out of the URL.
        LoadReadLaterListCommand loadReadLaterList = new LoadReadLaterListCommand(page, limit);
        return loadReadLaterList.execute(context);
    }
}
