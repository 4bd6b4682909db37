/*
 * Collects share counts for one page URL from several social counters and returns them in a Shares
 * object. execute URL-encodes the page URL, then runs one blocking AQuery request per counter in
 * turn. Each request URL comes from a string resource pattern with %s, and each callback parses
 * the body into a one-element array that its method returns. A counter whose body cannot be parsed
 * keeps 0 instead of failing the whole command.
 */
package ru.pelraro.games.command;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.Shares;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.util.SLog;

public class GetShareCountCommand implements Command<Shares> {
    /**
     * Per-request timeout in milliseconds; the four requests run one after another, so a slow
     * network can take about 40 seconds in total.
     */
    private static final int TIMEOUT = 10000;

    /**
     * String resources holding each counter's URL pattern; %s takes the page URL.
     */
    private static final int VK = R.string.share_count_vk_url;
    private static final int FB = R.string.share_count_fb_url;
    private static final int TW = R.string.share_count_tw_url;
    private static final int MAIL = R.string.share_count_mail_url;
    /**
     * The uid odklocs0 in this URL must match the prefix stripped from the response in getOkCount.
     */
    private static final int OK = R.string.share_count_ok_url;

    /**
     * Page URL; execute replaces it with its UTF-8 URL-encoded form before it fills the patterns.
     */
    private String url;

    public GetShareCountCommand(String url) {
        this.url = url;
    }

    @Override
    public Shares execute(Context context) throws SQLException, UnsupportedEncodingException,
            InternetConnectionException, JSONException, TransportException, ServiceException,
            RestClientException {
        AQuery aq = new AQuery(context);
        Shares shares = new Shares();
        url = URLEncoder.encode(url, "UTF-8");
        shares.facebookCount = getFbCount(aq);
        shares.vkCount = getVkCount(aq);
        shares.twitterCount = getTwitterCount(aq);
        shares.okCount = getOkCount(aq);
        return shares;
    }

    private int getFbCount(AQuery aq) {
        // A one-element array because the anonymous callback can only capture a final local; it
        // starts at 0 and stays 0 if the callback never sets it.
        final int[] count = { 0 };
        AjaxCallback<String> cbFb = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                try {
                    JSONObject json = new JSONObject(object);
                    // A missing 'shares' key gives 0; a body that is not JSON throws, is printed,
                    // and leaves 0.
                    count[0] = json.optInt("shares", 0);
                    SLog.d("DEBUG_SOCIAL", "fb:" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        cbFb.url(String.format(aq.getContext().getString(FB), url));
        cbFb.type(String.class);
        cbFb.timeout(TIMEOUT);
        // sync blocks until the callback has run, so count[0] holds its final value on the next
        // line.
        aq.sync(cbFb);
        return count[0];
    }

    private int getVkCount(AQuery aq) {
        final int[] count = { 0 };
        AjaxCallback<String> cbVk = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Expects a body like "VK.Share.count(1, 42);", which is reduced to "42". Any
                // other shape leaves 0.
                String s = object.replace("VK.Share.count(1, ", "").replace(");", "");
                try {
                    // Leftover text fails to parse, is printed, and leaves 0; e.g.
                    // 'VK.Share.count(2, 5);' keeps its prefix because only '(1, ' is stripped.
                    count[0] = Integer.valueOf(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                SLog.d("DEBUG_SOCIAL", "vk:" + result);
            }
        };
        cbVk.url(String.format(aq.getContext().getString(VK), url));
        cbVk.type(String.class);
        cbVk.timeout(TIMEOUT);
        aq.sync(cbVk);
        return count[0];
    }

    private int getTwitterCount(AQuery aq) {
        final int[] count = { 0 };
        AjaxCallback<String> cbTw = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                SLog.d("DEBUG_SOCIAL", object);
                try {
                    JSONObject json = new JSONObject(object);
                    // Reads the 'count' field; a missing field gives 0, and a non-JSON body is
                    // printed and leaves 0.
                    count[0] = json.optInt("count", 0);
                    SLog.d("DEBUG_SOCIAL", "tw:" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        cbTw.url(String.format(aq.getContext().getString(TW), url));
        cbTw.type(String.class);
        cbTw.timeout(TIMEOUT);
        aq.sync(cbTw);
        return count[0];
    }

    private int getOkCount(AQuery aq) {
        final int[] count = { 0 };
        AjaxCallback<String> cbOk = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Expects "ODKL.updateCountOC('odklocs0','17','0','0');", which is reduced to
                // "17". Other shapes leave 0.
                String s = object.replace("ODKL.updateCountOC('odklocs0','", "").replace(
                        "','0','0');", "");
                try {
                    // e.g. a body whose trailing fields are not '0','0' keeps that suffix, fails
                    // to parse and leaves 0.
                    count[0] = Integer.valueOf(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                SLog.d("DEBUG_SOCIAL", "ok:" + result);
            }
        };
        cbOk.url(String.format(aq.getContext().getString(OK), url));
        cbOk.type(String.class);
        cbOk.timeout(TIMEOUT);
        aq.sync(cbOk);
        return count[0];
    }

    @SuppressWarnings("unused")
    private int getMailCount(AQuery aq) {
        final int[] count = { 0 };
        AjaxCallback<String> cbMail = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                try {
                    JSONObject json = new JSONObject(object);
                    JSONObject jsonUrl = json.optJSONObject(url);
                    if (jsonUrl != null) {
                        count[0] = jsonUrl.optInt("shares", 0);
                    }
                } catch (JSONException e) {
                    count[0] = 0;
                }
                SLog.d("DEBUG_SOCIAL", "mail:" + result);
            }
        };
        cbMail.url(String.format(aq.getContext().getString(MAIL), url));
        cbMail.timeout(TIMEOUT);
        cbMail.type(String.class);
        aq.sync(cbMail);
        return count[0];
    }
}
