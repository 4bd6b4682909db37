/*
 * Base for commands that send one form-encoded HTTP POST and turn the body into a typed result.
 * Subclasses put form fields into params and set parser. execute checks connectivity, refreshes
 * and adds the stored token when needAuth is set, builds the URL through initRequestUrl, posts
 * through the factory's RestTemplate and parses the body. The refresh follows the same rule as
 * GetRestCommand and shares its SharedPreferencesUtil state, but the credentials go in the form
 * body instead of the URL.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.parser.Parser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.CookiesUtil;
import ru.pelraro.games.util.RestTemplateFactory;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SharedPreferencesUtil;

public abstract class PostRestCommand<T extends Serializable> implements Command<T> {
    protected static final String TAG = PostRestCommand.class.getSimpleName();
    protected String methodName;
    /**
     * Form fields in insertion order; one key may hold several values, and each value is sent as
     * its own field.
     */
    protected MultiValueMap<String, Object> params;
    protected Parser<T> parser;
    /**
     * True means methodName is already a complete URL and root_url is not prefixed.
     */
    private boolean auth;
    /**
     * True means a stored non-empty access token is added to the form body, refreshed first if it
     * has expired.
     */
    private boolean needAuth;

    public PostRestCommand(String methodName, boolean auth, boolean needAuth) {
        this.methodName = methodName;
        params = new LinkedMultiValueMap<String, Object>();
        this.auth = auth;
        this.needAuth = needAuth;
    }

    @Override
    public T execute(Context context) throws JSONException, ServiceException, RestClientException {
        ConnectivityUtil.internetConnectionNotAvailible(context);
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplateInstance(context);

        if (needAuth) {
            AuthDto authDto = SharedPreferencesUtil.getAuth(context);
            long lastTime = SharedPreferencesUtil.getAuthTime(context);
            if (authDto != null && authDto.getAccessToken() != null
                    && !"".equals(authDto.getAccessToken())) {
                // Same expiry rule as the GET path; e.g. expiresIn 600 triggers a refresh once
                // 599,997 ms have passed since the save time.
                if (System.currentTimeMillis() - lastTime >= authDto.getExpiresIn() * 1000 - 3) {
                    authDto.setExpiresIn(Long.MAX_VALUE);
                    // RefreshAuthCommand is itself a PostRestCommand with needAuth false, so its
                    // own execute skips this branch and does not refresh again.
                    RefreshAuthCommand command = new RefreshAuthCommand(authDto.getRefreshToken());
                    AuthDto dto = command.execute(context);
                    SharedPreferencesUtil.setAuthTime(context, System.currentTimeMillis());
                    authDto.setAccessToken(dto.getAccessToken());
                    authDto.setExpiresIn(dto.getExpiresIn());
                    SharedPreferencesUtil.setAuth(context, authDto);
                }
                // add appends, so calling execute twice on one instance sends two client_id values
                // and two access_token values.
                params.add("client_id", "YOUR_CLIENT_ID");
                params.add("access_token", authDto.getAccessToken());
            }
        }

        // Computed after the token step; on this path the token never enters the URL.
        String requestUrl = initRequestUrl(context);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                params, requestHeaders);

        // Both the URL and the entity text, which holds the access_token field, pass through
        // maskTokens before they are logged.
        SLog.d(TAG, "request: " + maskTokens(requestUrl));
        SLog.d(TAG, "request: " + maskTokens(requestEntity.toString()));

        ResponseEntity<String> response = restTemplate.exchange(requestUrl, HttpMethod.POST,
                requestEntity, String.class);
        String responseString = response.getBody();

        // Runs only when exchange returns normally; an exception skips the cookie hand-off and the
        // parsing.
        CookiesUtil.passCookie(context, RestTemplateFactory.getClient());

        SLog.d(TAG, "response: " + maskTokens(responseString));
        return parser != null ? parser.parse(responseString) : null;
    }

    protected String initRequestUrl(Context context) {
        // Example: with auth false the URL is root_url followed by 'content/game/track/'; with
        // auth true, methodName is used as it is.
        return auth ? methodName : context.getString(R.string.root_url).concat(methodName);
    }

    // Hides token values before they are written to the log
    private static String maskTokens(String text) {
        // In a printed form map such as '{access_token=[abc], id=[5]}', the value stops at ']' and
        // becomes 'access_token=[***]'.
        return text == null ? null : text.replaceAll(
                "((?:access|refresh)_token\"?\\s*[=:]\\s*\\[?\"?)[^&,\\]\"\\s}]*", "$1***");
    }
}
