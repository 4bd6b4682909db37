/*
 * Loads the full version of one article, addressed either by numeric id or by slug, from the REST
 * service, with the cache as a fallback. The id constructor takes the request segment and the
 * parser type from an existing ArticleDto. The slug constructor takes a link segment and a slug
 * and builds its parser without an article type. execute saves only a result that came from the
 * network.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadExtendedArticleCommand;
import ru.pelraro.games.command.databasecommand.SaveExtendedArticleCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.SingleArticlesParser;
import ru.pelraro.games.util.ConnectivityUtil;

public class GetExtendedArticleCommand extends GetRestCommand<ArticleDto>{
    private static final String METHOD = "content/{article}/get_extended?id={id}&with_disqus=1&with_readlater=1";
    private static final String METHOD_SLUG = "content/{link}/get_extended?slug={slug}&pic_size=xl&with_disqus=1&with_readlater=1";
    /**
     * id stays 0 after the slug constructor, and slug stays null after the id constructor;
     * loadFromDB relies on this to pick the lookup key.
     */
    private int id;
    private String slug;

    public GetExtendedArticleCommand(ArticleDto mainArticle) {
        super(METHOD, true);
        this.id = mainArticle.getId();
        // The URL segment comes from getExtendedArticle while the parser is built with getArticle,
        // so the two values can differ.
        params.put("article", mainArticle.getExtendedArticle());
        params.put("id", String.valueOf(mainArticle.getId()));
        parser = new SingleArticlesParser(mainArticle.getArticle());
    }
    
    public GetExtendedArticleCommand(String slug, String link) {
        super(METHOD_SLUG, true);
        this.slug = slug;
        params.put("link", link);
        params.put("slug", slug);
        parser = new SingleArticlesParser();
    }

    @Override
    public ArticleDto execute(Context cntx) throws JSONException,
            ServiceException, RestClientException, UnsupportedEncodingException,
            InternetConnectionException, TransportException, SQLException {
        ArticleDto article;
        if(ConnectivityUtil.checkInternetConnection(cntx))
        {
            try
            {
                article = super.execute(cntx);
            }
            catch(RestClientException e)
            {
                // The cache result is returned directly, skipping the save below.
                return loadFromDB(cntx);
            }
            SaveExtendedArticleCommand saveArticle = new SaveExtendedArticleCommand(article);
            saveArticle.execute(cntx);
        }
        else
        {
            article = loadFromDB(cntx);
        }
        return article;
    }

    private ArticleDto loadFromDB(Context context) throws UnsupportedEncodingException,
    InternetConnectionException, TransportException, SQLException,
    JSONException, ServiceException {
        // A positive id selects the id lookup; the slug constructor leaves id at 0, so it falls
        // through to the slug lookup.
        LoadExtendedArticleCommand loadArticle = (id > 0 ? new LoadExtendedArticleCommand(id) : new LoadExtendedArticleCommand(slug));
        return loadArticle.execute(context);
    }

}
