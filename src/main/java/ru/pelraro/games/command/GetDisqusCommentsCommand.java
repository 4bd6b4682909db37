/*
 * Fetches a page of an article's comments from the Disqus threads/listPosts endpoint and keeps a
 * copy in the local comment cache under articleId. Forum, thread and API key fill the URL
 * placeholders, and a cursor that is not empty adds a cursor parameter. initRequestUrl builds the
 * request on the root_disqus_url string resource. execute follows the same steps as
 * GetCommentsCommand: network when connected, cache on RestClientException or when offline, then a
 * save after any online attempt.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.R;
import ru.pelraro.games.command.databasecommand.LoadCommentsCommand;
import ru.pelraro.games.command.databasecommand.SaveCommentsCommand;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.CommentsWithPager;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.DisqusCommentsParser;
import ru.pelraro.games.util.ConnectivityUtil;

public class GetDisqusCommentsCommand extends GetRestCommand<CommentsWithPager>{
    
    /**
     * Each Disqus request asks for 25 posts; the limit field does not change this.
     */
    private static final String METHOD = "threads/listPosts.json?forum={forum}&thread:ident={thread}&api_key={api_key}&limit=25";
    private int page = 1;
    /**
     * limit is never assigned, so the cache load always passes 0.
     */
    private int limit;
    private int articleId;
    
    /* an empty cursor requests the first page */
    public GetDisqusCommentsCommand(int articleId, String forum, String thread, String api_key, String cursor) {
        // The cursor placeholder and its params entry are added under the same test, which keeps
        // the URL template and params in step.
        super("".equals(cursor) ? METHOD : METHOD.concat("&cursor={cursor}"), false);
        params.put("forum", forum);
        params.put("thread", thread);
        params.put("api_key", api_key);
        if(!"".equals(cursor)) params.put("cursor", cursor);
        this.articleId = articleId;
        parser = new DisqusCommentsParser();
    }

    @Override
    protected String initRequestUrl(Context context) {
        // Builds the full URL as the root_disqus_url resource followed by methodName, e.g. root +
        // "threads/listPosts.json?forum={forum}...".
        return context.getString(R.string.root_disqus_url).concat(methodName);
    }

    @Override
    public CommentsWithPager execute(Context cntx) throws JSONException,
            ServiceException, UnsupportedEncodingException,
            InternetConnectionException, TransportException, SQLException {
        // The cache is kept per article; the cached load reads its first page with the default
        // limit.
        CommentsWithPager comments = new CommentsWithPager();
        if(ConnectivityUtil.checkInternetConnection(cntx))
        {
            try
            {
                comments = super.execute(cntx);
            }
            catch(RestClientException e)
            {
                // A failed REST call leaves the pager empty and fills only the list from the
                // cache.
                comments.setCommentsList(loadFromBd(cntx));
            }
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
        LoadCommentsCommand loadComments = new LoadCommentsCommand(page, limit, articleId);
        return loadComments.execute(cntx);
    }
}
