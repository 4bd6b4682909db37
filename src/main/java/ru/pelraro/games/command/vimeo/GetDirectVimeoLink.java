/*
 * Fetches a Vimeo video's config over plain HTTP and turns the response body into a VimeoInfo
 * through VimeoLinkParser. The constructor fixes the video id and creates the parser. execute
 * builds the request URL from a string resource, runs a blocking GET and hands the body to the
 * parser. Every failure inside execute is printed and swallowed, so callers get null instead of an
 * exception.
 */
package ru.pelraro.games.command.vimeo;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.R;
import ru.pelraro.games.command.Command;
import ru.pelraro.games.dto.VimeoInfo;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.VimeoLinkParser;

/**
 * Command for rest loader. Download vimeo video info.
 */
public class GetDirectVimeoLink implements Command<VimeoInfo> {
    private String id;
    private VimeoLinkParser parser;

    public GetDirectVimeoLink(String id) {
        this.id = id;
        parser = new VimeoLinkParser();
    }

    @Override
    public VimeoInfo execute(Context context) throws SQLException, UnsupportedEncodingException, InternetConnectionException, JSONException, TransportException, ServiceException, RestClientException {
        // Stays null when the response has no entity, when the parser returns null, or when
        // anything in the try block throws.
        VimeoInfo object = null;
        try {

            // A fresh client is built on every call, so no connection is kept on the command
            // between executions.
            HttpClient client = new DefaultHttpClient();
            // The vimeo_config_url setting's %s is replaced by the video id.
            HttpGet get = new HttpGet(String.format(context.getString(R.string.vimeo_config_url), id));
            HttpResponse responseGet = client.execute(get);
            HttpEntity resEntityGet = responseGet.getEntity();
            // A response without a body skips parsing, and null is returned.
            if (resEntityGet != null) {
                String response = EntityUtils.toString(resEntityGet);

                if (parser != null) {
                    object = parser.parse(response);
                }
            }
        } catch (Exception e) {
            // Network and parse errors are only printed here, so none of the checked exceptions
            // declared on execute ever reach the caller.
            e.printStackTrace();
        }
        return object;
    }

}
