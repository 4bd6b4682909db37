/*
 * Posts a new comment to a Disqus thread and parses the created comment with
 * DisqusAddCommentParser.
 */
package ru.pelraro.games.command;

import android.content.Context;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.parser.DisqusAddCommentParser;

public class PostDisqusAddCommentCommand extends PostRestCommand<CommentDto> {
    private static final String METHOD = "posts/create.json";

    public PostDisqusAddCommentCommand(ArticleDto dto, String comment, long threadId) {
        // Both flags are false, so no app token is added; the overridden initRequestUrl also makes
        // the auth flag irrelevant.
        super(METHOD, false, false);
        params.add("thread", String.valueOf(threadId));
        params.add("message", comment);
        params.add("api_key", String.valueOf(dto.getDisqusApikey()));
        params.add("remote_auth", String.valueOf(dto.getDisqusRemoteAuth()));
        parser = new DisqusAddCommentParser();
    }

    @Override
    protected String initRequestUrl(Context context) {
        // Joins methodName to the Disqus root instead of the app's root_url.
        return context.getString(R.string.root_disqus_url).concat(methodName);
    }

}
