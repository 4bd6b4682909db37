/*
 * Votes on a Disqus comment, with the API key placed in the URL query and the vote in the form
 * body.
 */
package ru.pelraro.games.command;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.parser.Parser;

public class PostDisqusRatingCommentCommand extends PostRestCommand<Boolean> {
    private static final String METHOD = "posts/vote.json?api_key={api_key}";

    public PostDisqusRatingCommentCommand(ArticleDto dto, int commentId, boolean isLike) {
        // getMethod is static because it runs inside the super call, before the instance exists; a
        // null key makes replace throw NullPointerException here.
        super(getMethod(dto), false, false);
        // '1' for a like and '-1' otherwise.
        params.add("vote", isLike ? "1" : "-1");
        params.add("post", String.valueOf(commentId));
        parser = new Parser<Boolean>() {

            @Override
            public Boolean parse(String response) throws JSONException, ServiceException {
                // Any response that gets through the exchange counts as success; the body is not
                // read.
                return true;
            }
        };
    }

    private static String getMethod(ArticleDto articleDto) {
        return METHOD.replace("{api_key}", articleDto.getDisqusApikey());
    }

    @Override
    protected String initRequestUrl(Context context) {
        return context.getString(R.string.root_disqus_url).concat(methodName);
    }
}
