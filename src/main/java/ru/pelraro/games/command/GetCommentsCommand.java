/*
 * Fetches one page of an article's comments from the REST service and keeps a local cache of them.
 * The constructor fills the URL placeholders and adds the page and limit query parts only when
 * they are positive. When a connection is reported, execute tries the network and falls back to
 * the comment cache if the REST call throws RestClientException. With no connection it reads the
 * cache directly. After any online attempt, the resulting list is written to the cache under
 * articleId.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadCommentsCommand;
import ru.pelraro.games.command.databasecommand.SaveCommentsCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.CommentsWithPager;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.CommentsParser;
import ru.pelraro.games.util.ConnectivityUtil;

public class GetCommentsCommand extends GetRestCommand<CommentsWithPager>
{
    private static final String METHOD = "content/{article}/comments/list?id={id}";
    private int page;
    private int limit;
    private int articleId;

    public GetCommentsCommand(int articleId, int page, int limit,
            String article) {
        super(METHOD, false);
        params.put("article", ArticleDto.getArticleStr(article));
        params.put("id", String.valueOf(articleId));
        // Page and limit are appended only when positive, so page 2 with limit 0 yields
        // "...comments/list?id={id}&page=2" and no limit parameter is sent.
        if(page >  0) methodName = methodName.concat("&page=" + page);
        if(limit > 0) methodName = methodName.concat("&limit=" + limit);
        this.page = page;
        this.limit = limit;
        this.articleId = articleId;
        parser = new CommentsParser();
    }
    
    @Override
    public CommentsWithPager execute(Context cntx) throws JSONException,
            ServiceException, UnsupportedEncodingException,
            InternetConnectionException, TransportException, SQLException {
        CommentsWithPager comments = new CommentsWithPager();
        if(ConnectivityUtil.checkInternetConnection(cntx))
        {
            try
            {
                comments = super.execute(cntx);
            }
            catch(RestClientException e)
            {
                // On a REST failure only the list is filled from the cache; the pager part of the
                // result stays as newly constructed.
                comments.setCommentsList(loadFromBd(cntx));
            }
            // The save runs after both the successful call and the cache fallback, so it also
            // receives a list that was just loaded from the cache.
            SaveCommentsCommand saveComments = new SaveCommentsCommand(comments.getCommentsList(), articleId);
            saveComments.execute(cntx);
        }
        else
        {
            comments.setCommentsList(loadFromBd(cntx));
        }
        return comments;
    }
    
    private ArrayList<CommentDto> loadFromBd(Context cntx) throws UnsupportedEncodingException,
    InternetConnectionException, TransportException, SQLException,
    JSONException, ServiceException
    {
        // The raw page and limit go to the cache query, including zero values that were left out
        // of the URL.
        LoadCommentsCommand loadComments = new LoadCommentsCommand(page, limit, articleId);
        return loadComments.execute(cntx);
    }
}
