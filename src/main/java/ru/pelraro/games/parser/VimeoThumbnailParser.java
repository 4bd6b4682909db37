/*
 * Picks the largest available thumbnail URL from the first entry of a Vimeo video array.
 */
package ru.pelraro.games.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.exception.ServiceException;

public class VimeoThumbnailParser implements Parser<String> {
    @Override
    public String parse(String response) throws JSONException, ServiceException {
        String thumbnail = null;
        final JSONArray data = new JSONArray(response);

        // An empty array makes getJSONObject throw JSONException; entries after the first are
        // ignored.
        JSONObject videoData = data.getJSONObject(0);

        // Sizes are tried from large to small, and the result is null when none of the three keys
        // exists.
        if (videoData.has("thumbnail_large")) {
            thumbnail = videoData.optString("thumbnail_large");
        } else if (videoData.has("thumbnail_medium")) {
            thumbnail = videoData.optString("thumbnail_medium");
        } else if (videoData.has("thumbnail_small")) {
            thumbnail = videoData.optString("thumbnail_small");
        }

        return thumbnail;
    }
}
