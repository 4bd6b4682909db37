/*
 * Fetches one page of articles of a given type that are attached to a game. A network result is
 * saved to the article cache and linked to that game. On a RestClientException, or when no
 * connection is reported, the page is read from the cache instead. The constructor fills the id,
 * page and article placeholders and keeps the same values for the cache query.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadArticleListCommand;
import ru.pelraro.games.command.databasecommand.SaveArticleCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.ArticlesListParser;
import ru.pelraro.games.util.ConnectivityUtil;

public class GetGameArticlesCommand extends GetRestCommand<ArrayList<ArticleDto>> {

    /**
     * The page is always sent, even 0, unlike the comments command where it is optional.
     */
    private static final String METHOD = "content/{article}/list_by_game/?id={id}&page={page}";
    
    private int attachedToGame;
    private String article;
    private int page;
    
    public GetGameArticlesCommand(int game_id, int page, String article) {
        super(METHOD, false);
        params.put("id", String.valueOf(game_id));
        params.put("page", String.valueOf(page));
        params.put("article", article);
        parser = new ArticlesListParser(article);
        attachedToGame = game_id;
        this.article = article;
        this.page = page;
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
                // The fallback result is returned directly and is not saved again.
                return loadFromBd(cntx);
            }
            // Articles are saved with the game id, the same value loadFromBd later passes to the
            // load query.
            SaveArticleCommand saveArticles = new SaveArticleCommand(articles, attachedToGame);
            saveArticles.execute(cntx);
        }
        else
        {
            articles = loadFromBd(cntx);
        }
        return articles;
    }
    
    private ArrayList<ArticleDto> loadFromBd(Context cntx) throws UnsupportedEncodingException,
    InternetConnectionException, TransportException, SQLException,
    JSONException, ServiceException
    {
        // The load uses the same page, article type and game id, with 0 as its second argument.
        LoadArticleListCommand loadArticles = new LoadArticleListCommand(page, 0, article, attachedToGame);
        return loadArticles.execute(cntx);
    }
}
