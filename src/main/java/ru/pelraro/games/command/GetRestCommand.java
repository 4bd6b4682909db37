/*
 * Base for commands that send one HTTP GET to the app's API and turn the body into a typed result.
 * A subclass sets methodName, params and parser in its constructor. execute then checks
 * connectivity, builds the URL through initRequestUrl, refreshes the stored token if needed and
 * appends it, fills {name} placeholders from params, sends the request through the factory's
 * RestTemplate and hands the body string to parser. Token state is read from and written back to
 * SharedPreferencesUtil, which PostRestCommand uses for the same refresh.
 */
package ru.pelraro.games.command;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.Parser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.CookiesUtil;
import ru.pelraro.games.util.RestTemplateFactory;
import ru.pelraro.games.util.SharedPreferencesUtil;

public abstract class GetRestCommand<T extends Serializable> implements Command<T> {
    protected static final String TAG = GetRestCommand.class.getSimpleName();
    protected String methodName;
    /**
     * Values for the {name} placeholders in the URL, keyed by placeholder name; subclasses fill it
     * and execute reads it once during expansion.
     */
    protected Map<String, Object> params;
    /**
     * Turns the response body into the result; if it is left null, the request is still sent and
     * execute returns null.
     */
    protected Parser<T> parser;
    /**
     * When true and a non-empty access token is stored, client_id and access_token are added as
     * query parameters.
     */
    protected boolean needAuth;

    public GetRestCommand(String methodName, boolean needAuth) {
        this.methodName = methodName;
        params = new HashMap<String, Object>();
        this.needAuth = needAuth;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T execute(Context context) throws JSONException, ServiceException,
            RestClientException, UnsupportedEncodingException, InternetConnectionException,
            TransportException, SQLException {
        ConnectivityUtil.internetConnectionNotAvailible(context);
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateInstance(context);

        // Built before the token is appended; subclasses override initRequestUrl to use another
        // root, and the result may already hold a query string.
        String requestUrl = initRequestUrl(context);

        if (needAuth) {
            AuthDto authDto = SharedPreferencesUtil.getAuth(context);
            long lastTime = SharedPreferencesUtil.getAuthTime(context);
            // A missing DTO or an empty token skips this block, so the request goes out without
            // credentials even though needAuth is true.
            if (authDto != null && authDto.getAccessToken() != null
                    && !"".equals(authDto.getAccessToken())) {
                // Elapsed milliseconds since the token was saved are compared with its lifetime in
                // seconds times 1000, minus 3 ms; e.g. expiresIn 3600 triggers a refresh once
                // 3,599,997 ms have passed.
                if (System.currentTimeMillis() - lastTime >= authDto.getExpiresIn() * 1000 - 3) {
                    // After a successful refresh the new lifetime replaces this before the DTO is
                    // saved; if the refresh throws, nothing is written back.
                    authDto.setExpiresIn(Long.MAX_VALUE);
                    RefreshAuthCommand command = new RefreshAuthCommand(authDto.getRefreshToken());
                    AuthDto dto = command.execute(context);
                    // The save time is taken after the refresh returns, so the next expiry check
                    // counts from when the new token arrived.
                    SharedPreferencesUtil.setAuthTime(context, System.currentTimeMillis());
                    authDto.setAccessToken(dto.getAccessToken());
                    authDto.setExpiresIn(dto.getExpiresIn());
                    // The refresh token is kept from the stored DTO; only the access token and its
                    // lifetime change.
                    SharedPreferencesUtil.setAuth(context, authDto);
                }
                // Uses '&' when the URL already has a query, e.g. '...?pic_size={pic_size}' gains
                // '&client_id=...&access_token=...', and '?' otherwise; this happens before
                // template expansion.
                requestUrl = new StringBuilder(requestUrl)
                        .append(!requestUrl.contains("?") ? "?" : "&")
                        .append("client_id=YOUR_CLIENT_ID").append("&").append("access_token=")
                        .append(authDto.getAccessToken()).toString();
            }
        }

        HttpHeaders requestHeaders = new HttpHeaders();
        // The GET carries a null body; these headers only ask for a gzip response and set a
        // multipart content type.
        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
        requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);

        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                null, requestHeaders);

        UriTemplate template = new UriTemplate(requestUrl);
        // Each {name} in the URL takes the params entry with that key, e.g. {pic_size} takes
        // params.get("pic_size").
        URI uri = template.expand(params);

        Log.d(TAG, "request: " + maskTokens(uri.toString()));
        Log.d(TAG, "request: " + requestEntity.toString());

        ResponseEntity<String> response = restTemplate.exchange(uri, HttpMethod.GET, requestEntity,
                String.class);
        String responseString = response.getBody();

        // Reached only when exchange returns normally; an exception from it skips the cookie
        // hand-off and the parsing.
        CookiesUtil.passCookie(context, RestTemplateFactory.getClient());

        Log.d(TAG, "response: " + responseString);
        return parser != null ? parser.parse(responseString) : null;
    }

    protected String initRequestUrl(Context context) {
        // Plain concatenation with no separator, so root_url and methodName must join correctly on
        // their own.
        return context.getString(R.string.root_url).concat(methodName);
    }

    // Hides token values before they are written to the log
    private static String maskTokens(String text) {
        // Example: 'access_token=abc123&x=1' becomes 'access_token=***&x=1', and '"refresh_token":
        // "xyz"' becomes '"refresh_token": "***"'; the value ends at &, a comma, ], a quote,
        // whitespace or }.
        return text == null ? null : text.replaceAll(
                "((?:access|refresh)_token\"?\\s*[=:]\\s*\\[?\"?)[^&,\\]\"\\s}]*", "$1***");
    }

}
