/*
 * Fetches a Vimeo video's info from the URL built from the vimeo_info_request_pattern resource and
 * the video ID, then passes the body to VimeoThumbnailParser. It uses a new Apache
 * DefaultHttpClient on each call instead of the RestTemplate path, so no connectivity check, token
 * or cookie handling runs here.
 */
package ru.pelraro.games.command;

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
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.Parser;
import ru.pelraro.games.parser.VimeoThumbnailParser;

public class GetVimeoThumbnail implements Command<String> {

    private String videoId;

    private Parser<String> parser;

    public GetVimeoThumbnail(String videoId) {
        this.videoId = videoId;
        parser = new VimeoThumbnailParser();
    }

    @Override
    public String execute(Context context) throws SQLException, UnsupportedEncodingException,
            InternetConnectionException, JSONException, TransportException, ServiceException,
            RestClientException {
        try {
            HttpClient client = new DefaultHttpClient();
            // getString with a format argument puts videoId into the pattern's placeholder.
            HttpGet getRequest = new HttpGet(context.getString(R.string.vimeo_info_request_pattern,
                    videoId));
            HttpResponse responseGet = client.execute(getRequest);
            HttpEntity resEntityGet = responseGet.getEntity();
            // A response without an entity yields null.
            if (resEntityGet != null) {
                String response = EntityUtils.toString(resEntityGet);
                return parser != null ? parser.parse(response) : null;
            }

        } catch (Exception e) {
            // Every failure, including network errors and parser exceptions, is printed and
            // becomes a null result instead of propagating, so callers must handle null.
            e.printStackTrace();
        }
        return null;
    }
}
