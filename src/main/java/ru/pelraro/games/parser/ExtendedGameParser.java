/*
 * Builds a full GameDto for one game page after the inherited status check. The data object's game
 * entry goes through the static parse, which GameListParser also calls for list items. After that,
 * output_data supplies attached articles, regions and releases, and the data object supplies the
 * store link, price, ratings and tracking flag. Regions and releases each keep a back reference to
 * the same GameDto.
 */
package ru.pelraro.games.parser;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.Region;
import ru.pelraro.games.dto.ReleaseByRegion;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.util.ConstsUtil;

public class ExtendedGameParser extends StatusParser<GameDto> {

    @Override
    public GameDto parse(String response) throws JSONException, ServiceException {
        super.parse(response);

        JSONObject results = new JSONObject(response).getJSONObject("data");

        // game and output_data are both required; getJSONObject throws JSONException when either
        // is absent.
        JSONObject gameJson = results.getJSONObject("game");
        GameDto dto = parse(gameJson);
        JSONObject gameAttachesJson = results.getJSONObject("output_data");

        parseAttaches(dto, gameAttachesJson);
        parseUrls(dto, results);
        parseRegions(dto, gameAttachesJson);
        parseReleases(dto, gameAttachesJson);

        // optString gives "" for a missing price or rating, and the checks below replace each
        // empty value with "--" for display.
        dto.setPrice(results.optString("price"));
        dto.setEditorsRating(results.optString("editors_rating"));
        dto.setUsersRating(results.optString("ugc_rating"));

        if (dto.getPrice().equals("")) {
            dto.setPrice("--");
        }
        if (dto.getEditorsRating().equals("")) {
            dto.setEditorsRating("--");
        }
        if (dto.getUsersRating().equals("")) {
            dto.setUsersRating("--");
        }

        // Tracking is set only when user_tracking exists: 1 means tracked and any other integer
        // means not tracked. A missing key leaves whatever default GameDto has.
        if (results.has("user_tracking")) {
            dto.setTracking(results.getInt("user_tracking") == 1 ? true : false);
        }

        return dto;
    }

    private void parsePlatformHS(GameDto dto, JSONObject gameAttachesJson) throws JSONException, ServiceException {
        JSONObject platforms = gameAttachesJson.optJSONObject("platforms_hs");
        Iterator<String> keys = platforms.keys();
        while (keys.hasNext()) {
            String platformId = keys.next();

            boolean contains = false;
            for (ArticleDto articleDto : dto.getAttachesList()) {
                if (articleDto.getArticle().equals("platform")
                        || (articleDto.getArticle().equals("concept") && articleDto.getId() == Integer.parseInt(platformId))) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                ArticleDto platformDto = SingleArticlesParser.parse(platforms.getJSONObject(platformId), "platform");
                dto.getAttachesList().add(platformDto);
            }
        }
    }

    /**
     * Flattens the two-level releases_by_region_date object into one ReleaseByRegion list. Each
     * outer value is an object whose values are arrays of release entries, and neither level's key
     * names are kept. The lint warning about SimpleDateFormat is suppressed for this method.
     */
    @SuppressLint("SimpleDateFormat")
    private void parseReleases(GameDto dto, JSONObject gameAttachesJson) throws JSONException {
        JSONObject releases = gameAttachesJson.optJSONObject("releases_by_region_date");
        if (releases != null) {
            Iterator<String> keys = releases.keys();
            ArrayList<ReleaseByRegion> releasesList = new ArrayList<ReleaseByRegion>();
            while (keys.hasNext()) {
                JSONObject releaseRegion = releases.getJSONObject(keys.next());
                Iterator<String> regionKeys = releaseRegion.keys();
                while (regionKeys.hasNext()) {
                    JSONArray releaseDate = releaseRegion.getJSONArray(regionKeys.next());
                    for (int i = 0; i < releaseDate.length(); i++) {
                        JSONObject release = releaseDate.getJSONObject(i);
                        ReleaseByRegion releaseDto = new ReleaseByRegion();
                        // id, platform_id, date_text, region_id and date are each required; one
                        // missing field throws JSONException out of the whole game parse.
                        releaseDto.setId(release.getInt("id"));
                        releaseDto.setPlatformId(release.getInt("platform_id"));
                        releaseDto.setTextDate(release.getString("date_text"));
                        releaseDto.setRegionId(release.getInt("region_id"));

                        String releaseDateString = release.getString("date");
                        try {
                            // date is read as yyyy-MM-dd in the device's default zone. A malformed
                            // value prints a trace and leaves this release's date unset, but the
                            // release is still added.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            releaseDto.setDate(formatter.parse(releaseDateString));
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                        // Each release keeps a reference back to the game it belongs to, as each
                        // region does below.
                        releaseDto.setForeignGameDto(dto);
                        releasesList.add(releaseDto);
                    }
                }
            }
            // This line is reached only when releases_by_region_date exists, so a game without it
            // never gets a release list set here.
            dto.setAttachedReliasesList(releasesList);
        }
    }

    /**
     * Collects attached articles from output_data for each key returned by
     * ConstsUtil.getArticlesArray, parsing every item with SingleArticlesParser under that key's
     * name.
     */
    private void parseAttaches(GameDto dto, JSONObject gameAttachesJson) throws JSONException, ServiceException {
        ArrayList<ArticleDto> attachedArticles = new ArrayList<ArticleDto>();

        ArrayList<String> articles = ConstsUtil.getArticlesArray();

        for (String article : articles) {

            // Keys that are absent or hold JSON null are skipped without touching the list.
            if (gameAttachesJson.has(article) && !gameAttachesJson.isNull(article)) {

                // Any exception within one key, such as a value that is not an array or an item
                // that fails to parse, is swallowed. Items added for that key before the failure
                // stay in the list, and later keys are still processed.
                try {
                    JSONArray gameArticleJson = gameAttachesJson.getJSONArray(article);

                    for (int i = 0; i < gameArticleJson.length(); i++) {
                        JSONObject articleJson = gameArticleJson.getJSONObject(i);
                        if (articleJson != null) {
                            attachedArticles.add(SingleArticlesParser.parse(articleJson, article));
                        }
                    }

                } catch (Exception e) {

                }
            }
        }

        // The list is set even when empty, for example when output_data holds none of the keys.
        dto.setAttachesList(attachedArticles);
    }

    /**
     * Takes the Google Play link from the urls array, where entries typed play_android or
     * play_googleplay set it. When several entries match, the last one wins, and a missing array
     * leaves the link unset.
     */
    private void parseUrls(GameDto dto, JSONObject results) throws JSONException {
        JSONArray urls = results.optJSONArray("urls");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                JSONObject url = urls.getJSONObject(i);
                String type = url.optString("type");
                if (type.equals("play_android") || type.equals("play_googleplay")) {
                    dto.setGooglePlayUrl(url.optString("url"));
                }
            }
        }
    }

    /**
     * Builds the region list from the values of regions_hs, and each value requires id, name and
     * code. The key names are not used, and a missing regions_hs leaves the list unset.
     */
    private void parseRegions(GameDto dto, JSONObject gameAttachesJson) throws JSONException {
        JSONObject regions = gameAttachesJson.optJSONObject("regions_hs");
        if (regions != null) {
            Iterator<String> keys = regions.keys();
            ArrayList<Region> regionsList = new ArrayList<Region>();
            while (keys.hasNext()) {
                Region regionDto = new Region();
                JSONObject region = regions.getJSONObject(keys.next());
                regionDto.setId(region.getInt("id"));
                regionDto.setName(region.getString("name"));
                regionDto.setCode(region.getString("code"));
                regionDto.setForeignGameDto(dto);
                regionsList.add(regionDto);
            }
            dto.setAttachedRegionsList(regionsList);
        }
    }

    /**
     * Maps one game object to a GameDto with no status check; GameListParser calls it for each
     * list item. descr, long_descr, id, likes, name, picture and site_url are required, and a
     * missing one throws JSONException.
     */
    public static GameDto parse(JSONObject gameJson) throws JSONException {
        GameDto dto = new GameDto();

        dto.setDescription(gameJson.getString("descr"));
        // A long description whose text is "null" is stored as an empty string.
        dto.setLongDescription(gameJson.getString("long_descr").equals("null") ? "" : gameJson.getString("long_descr"));
        dto.setId(gameJson.getInt("id"));
        dto.setLikes(gameJson.getInt("likes"));
        dto.setName(gameJson.getString("name"));
        dto.setPicture(gameJson.getString("picture"));
        dto.setSiteUrl(gameJson.getString("site_url"));
        // A missing or non-numeric rating is stored as -1.
        dto.setRating(gameJson.optDouble("rating", -1));
        // date_release is read as yyyy-MM-dd and kept as epoch milliseconds. A missing or
        // malformed value throws inside the try, which is swallowed, so the release date stays
        // unset.
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(gameJson.optString("date_release"));
            dto.setReleaseDate(date.getTime());
        } catch (Exception e) {

        }

        dto.setPlatforms(parsePlatforms(gameJson));

        return dto;
    }

    /**
     * Joins more_info.platforms into one comma-separated string, so entries A, B and C give "A, B,
     * C". A separator is added only once the builder holds text, so an empty first entry followed
     * by B gives "B". A missing more_info or platforms gives "".
     */
    private static String parsePlatforms(JSONObject json) {
        StringBuilder builder = new StringBuilder();
        JSONObject more = json.optJSONObject("more_info");
        if (more != null) {
            JSONArray platforms = more.optJSONArray("platforms");
            if (platforms != null) {
                for (int i = 0; i < platforms.length(); i++) {
                    if (builder.toString().length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(platforms.optString(i));
                }
            }
        }
        return builder.toString();
    }

}
