/*
 * Reports a Disqus comment by ID and returns whether Disqus answered with code 0.
 */
package ru.pelraro.games.command;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.R;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.parser.Parser;

public class PostDisqusReportComment extends PostRestCommand<Boolean> {
    private static final String METHOD = "posts/report.json?api_key={api_key}";

    public PostDisqusReportComment(int commentId, String disqusApikey) {
        // The key goes into the URL query by plain text replacement; only the post ID goes in the
        // form body.
        super(getMethod(disqusApikey), false, false);
        params.add("post", String.valueOf(commentId));
        parser = new Parser<Boolean>() {

            @Override
            public Boolean parse(String response) throws JSONException, ServiceException {
                JSONObject json = new JSONObject(response);
                // optString turns a numeric code into text, so {"code": 0} gives true, {"code": 2}
                // gives false, and a missing code gives an empty string and false; a non-JSON body
                // throws JSONException out of execute.
                String status = json.optString("code");
                return "0".equals(status);
            }
        };
    }

    private static String getMethod(String disqusApikey) {
        return METHOD.replace("{api_key}", disqusApikey);
    }

    @Override
    protected String initRequestUrl(Context context) {
        return context.getString(R.string.root_disqus_url).concat(methodName);
    }
}
