/*
 * Runs a GET request against a link chosen by a subclass and parses the body into a Serializable
 * result. Subclasses must assign link and parser before execute is called. If parser is left null,
 * execute returns null. Connectivity is checked first. Exceptions from RestTemplate and from the
 * parser are not caught here and reach the caller.
 */
package ru.pelraro.games.command.youtube;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.SQLException;

import org.json.JSONException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

import ru.pelraro.games.command.Command;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.Parser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.RestTemplateFactory;

public abstract class GetVideoInfoCommand<T extends Serializable> implements Command<T> {

    protected static final String TAG = GetVideoInfoCommand.class.getSimpleName();
    /**
     * Must be set by the subclass constructor before execute runs, because it is the only source
     * of the request URI.
     */
    protected String link;
    protected Parser<T> parser;

    @Override
    public T execute(Context context) throws JSONException, ServiceException,
            RestClientException, UnsupportedEncodingException,
            InternetConnectionException, TransportException, SQLException {
        T object = null;
        ConnectivityUtil.internetConnectionNotAvailible(context);
        RestTemplate restTemplate = RestTemplateFactory
                .getRestTemplateInstance(context);

        HttpHeaders requestHeaders = new HttpHeaders();
        // The GET carries a null body, so the multipart content type only adds a header to the
        // request.
        requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                null, requestHeaders);
        UriTemplate template = new UriTemplate(link);
        // No values are supplied to expand, so the link must already be fully built, with no
        // {name} variables left to fill.
        URI expanded = template.expand();

        Log.d(TAG, "request: " + expanded);
        Log.d(TAG, "request: " + requestEntity.toString());
        ResponseEntity<String> response = restTemplate.exchange(expanded,
                HttpMethod.GET, requestEntity, String.class);
        // The whole body is read as one String and logged before it is parsed.
        String responseString = response.getBody();
        Log.d(TAG, "response: " + responseString);
        // Without a parser the method returns null even after a successful request.
        if (parser != null) {
            object = parser.parse(responseString);
        }
        return object;
    }
}
