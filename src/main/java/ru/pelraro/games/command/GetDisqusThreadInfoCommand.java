/*
 * Requests Disqus thread details for a forum and thread identifier and reduces the response to a
 * single Long. The parser is chosen at construction: DisqusCommentsCountParser when isCount is
 * true, DisqusThreadIdParser otherwise. There is no cache fallback.
 */
package ru.pelraro.games.command;

import android.content.Context;

import ru.pelraro.games.R;
import ru.pelraro.games.parser.DisqusCommentsCountParser;
import ru.pelraro.games.parser.DisqusThreadIdParser;

public class GetDisqusThreadInfoCommand extends GetRestCommand<Long>{
    
    private static final String METHOD = "threads/details.json?forum={forum}&thread:ident={thread}&api_key={api_key}";

    public GetDisqusThreadInfoCommand(String forum, String thread, String api_key, boolean isCount) {
        super(METHOD, false);
        params.put("forum", forum);
        params.put("thread", thread);
        params.put("api_key", api_key);
        if(isCount) parser = new DisqusCommentsCountParser(); 
        else parser = new DisqusThreadIdParser();
    }

    @Override
    protected String initRequestUrl(Context context) {
        // The request uses the same Disqus root as the comments command.
        return context.getString(R.string.root_disqus_url).concat(methodName);
    }
    
}
