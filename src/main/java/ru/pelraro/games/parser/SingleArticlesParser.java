/*
 * Turns a status-checked response into one ArticleDto for a single entity such as news, video or
 * another article kind. The entity object is read under "data" by the article name given to the
 * constructor. When no name was given, the first "alias" value found in the raw text is used
 * instead. The static parse fills the common fields and branches on the kind. The instance parse
 * then adds attached games, Disqus settings and the read-later flag. Once set, the article field
 * is kept, so a parser built without a name reuses the first alias it found on later calls.
 */
package ru.pelraro.games.parser;

import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.AuthorDto;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.util.SLog;

public class SingleArticlesParser extends StatusParser<ArticleDto> {
    private String article; // Current article, i.e.: developers, news, etc.
    private static final String TAG = SingleArticlesParser.class.getSimpleName();

    public SingleArticlesParser(final String article) {
        this.article = article;
    }

    public SingleArticlesParser() {
        // Default constructor.
    }

    @Override
    public ArticleDto parse(final String response) throws JSONException, ServiceException {
        super.parse(response);

        // Examine the result, and extract current article's alias.
        if (article == null) {
            // getElement returns an empty string when no alias is found, and getJSONObject then
            // throws JSONException for that key.
            article = getElement(response);
        }

        final JSONObject results = new JSONObject(response).getJSONObject("data");
        final JSONObject articleJson = results.getJSONObject(article);

        ArticleDto dto = parse(articleJson, article);

        // Games and disqus are optional; a missing or null key leaves those fields as a new dto
        // has them.
        if (results.has("games") && !results.isNull("games")) {
            dto.setAttachedGames(GameListParser.parse(results.getJSONArray("games")));
        }

        if (results.has("disqus") && !results.isNull("disqus")) {
            dto = SingleArticlesParser.parseDisqusInfo(results.getJSONObject("disqus"), dto);
        }

        // The read-later flag is true only when readlater equals 1; a missing key or any other
        // value gives false.
        dto.setIsReadLater(1 == results.optInt("readlater", 0));

        return dto;
    }

    /**
     * Finds the first "alias" key in the raw text, case-insensitive and across line breaks. It
     * returns the next double-quoted string after that key, with all quotes removed. For
     * {"alias":"news"} the pattern takes "alias", skips the colon, captures "news" and returns
     * news. It scans text, not parsed JSON, so the first alias anywhere in the response wins. The
     * result is an empty string when there is no match.
     */
    public String getElement(String s) {
        String re1 = ".*?";    // Non-greedy match on filler
        String re2 = "(\"alias\")";    // Double Quote String 1
        String re3 = ".*?";    // Non-greedy match on filler
        String re4 = "(\".*?\")";    // Double Quote String 2

        Pattern p = Pattern.compile(re1 + re2 + re3 + re4, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher m = p.matcher(s);
        String fc = "";
        if (m.find()) {
            String aliasKey = m.group(1);
            String aliasValue = m.group(2);
            fc = aliasValue.replaceAll("\"", "");
        }
        return fc;
    }

    /**
     * This is "common" parser for entities like news and video.
     *
     * @param response - response string
     * @param article - article type of the entity
     * @return ArticleDto with parsed values
     * @throws JSONException
     */
    public static ArticleDto parse(final JSONObject response, final String article) throws JSONException, ServiceException {
        final ArticleDto dto = new ArticleDto();

        dto.setId(response.getInt("id"));
        // Name and description are required and are turned from HTML into plain text.
        dto.setName(Html.fromHtml(response.getString("name")).toString());
        dto.setDescription(Html.fromHtml(response.getString("descr")).toString());

        // optInt gives 0 when comments or dislikes is missing or not a number.
        dto.setCommentsCount(response.optInt("comments"));

        dto.setDislikesCount(response.optInt("dislikes"));

        // A JSON null text becomes an empty string; a missing key still throws JSONException.
        dto.setText(response.isNull("text") ? "" : response.getString("text"));

        SLog.d(TAG, dto.getText());

        // is_ugc is required and must read as a boolean, or JSONException is thrown.
        dto.setIsUgs(response.getBoolean("is_ugc"));

        if (article.equals("video")) {
            dto.setArticle("video");
            // Video prefers signed_url over url, and one of the two must exist.
            if (response.has("signed_url")) {
                dto.setVideoUrl(response.getString("signed_url"));
            } else {
                dto.setVideoUrl(response.getString("url"));
            }
        } else if (article.equals("publishers") || article.equals("localizers") || article.equals("developers") || article.equals("news")) {
            dto.setArticle(article);
        } else {
            // Any other kind takes its article name from the entry's alias key, which is required;
            // url and rating are optional.
            dto.setVideoUrl(response.optString("url"));
            dto.setArticle(response.getString("alias"));
            // A rating that reads as the text "null" is stored as null; a missing rating gives an
            // empty string.
            if ("null".equals(response.optString("rating"))) {
                dto.setRating(null);
            } else {
                dto.setRating(response.optString("rating"));
            }
        }

        // isNull is also true for a missing key, so an entity without an author is accepted. If
        // AuthorParser throws JSONException, the author stays unset and parsing goes on.
        if (!response.isNull("author")) {
            try {
                AuthorDto author = AuthorParser.parse(response.getJSONObject("author"));
                dto.setAuthor(author);
            } catch (JSONException e) {
                //empty author
            }

        }

        // date_published is required. A value that does not match the pattern only prints a trace
        // and leaves the publish date unset.
        final String publishedDate = response.getString("date_published");
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dto.setPublishDate(formatter.parse(publishedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The remaining fields are optional and fall back to false, 0 or an empty string.
        dto.setDisableComents(response.optBoolean("disable_comments"));
        dto.setLikes(response.optInt("likes"));
        dto.setSiteUrl(response.optString("site_url"));
        dto.setPicture(response.optString("picture"));
        dto.setSlug(response.optString("slug"));
        return dto;
    }

    /**
     * Copies the four Disqus settings onto the given dto, each empty when missing, and returns
     * that same dto instance.
     */
    public static ArticleDto parseDisqusInfo(final JSONObject disqusObject, final ArticleDto dto) throws JSONException, ServiceException {

        dto.setDisqusApikey(disqusObject.optString("api_key"));
        dto.setDisqusIdentifier(disqusObject.optString("identifier"));
        dto.setDisqusShortname(disqusObject.optString("shortname"));
        dto.setDisqusRemoteAuth(disqusObject.optString("remote_auth"));
        return dto;
    }
}
