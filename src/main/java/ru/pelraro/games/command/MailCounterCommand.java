/*
 * Builds a counter hit from page URL, id, referrer, screen area and a random value, and sends it
 * as a GET without auth.
 */
package ru.pelraro.games.command;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

import ru.pelraro.games.R;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.parser.Parser;

/**
 * Sends a counter hit whose response body is ignored. The URL template is the mail_counter_url
 * setting.
 */
public class MailCounterCommand extends GetRestCommand<Boolean> {
    public MailCounterCommand(String url, int id, String referrer, int width, int height,
            int random) {
        // methodName is null because the overridden initRequestUrl never reads it; false means no
        // token is appended.
        super(null, false);
        Log.d("MailCounterCommand", random + " random");
        params.put("referrer", referrer);
        params.put("url", url);
        params.put("id", String.valueOf(id));
        // Sends the product of the two sizes, e.g. 1080 and 1920 give '2073600'.
        params.put("widthheight", String.valueOf(width * height));
        params.put("random", String.valueOf(random));
        // This parser always returns null, so execute returns null after the hit is sent.
        parser = new Parser<Boolean>() {

            @Override
            public Boolean parse(String response) throws JSONException, ServiceException {
                return null;
            }
        };
    }

    @Override
    protected String initRequestUrl(Context context) {
        return context.getString(R.string.mail_counter_url);
    }
}
