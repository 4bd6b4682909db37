/*
 * Turns a status-checked JSON response into one list of items: first every entry of the
 * "highlights" array under "data", then every entry of the "hots" array. The public parse lets the
 * parent check the status first. It then runs the private parse on each entry and tags each item
 * with the name of the array it came from. The "counts" object from the same response is read into
 * an UpdatesDto, which is kept for getUpdates only when its isFilled check passes.
 */
package ru.pelraro.games.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.UpdatesDto;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.util.TextEditorUtil;

public class HotsParser extends StatusParser<ArrayList<HotsDto>> {
    public static final String COUNTS = "counts";

    /**
     * Null until a response's counts pass isFilled. An earlier value stays when a later response's
     * counts do not pass.
     */
    private UpdatesDto updates;

    @Override
    public ArrayList<HotsDto> parse(String response) throws JSONException, ServiceException {
        // Throws ServiceException on a non-ok status before any data is read; the parent's null
        // return is not used.
        super.parse(response);

        ArrayList<HotsDto> hots = new ArrayList<HotsDto>();

        final JSONObject data = new JSONObject(response).getJSONObject("data");
        JSONArray higlitesJson = data.getJSONArray("highlights");
        for (int i = 0; i < higlitesJson.length(); i++) {
            JSONObject higlite = higlitesJson.getJSONObject(i);
            if (higlite != null) {
                HotsDto hot = parse(higlite, "highlights");
                hots.add(hot);
            }
        }

        // Hots are appended after all highlights, so the result's order is highlights first, then
        // hots, each in array order.
        JSONArray hotsJson = data.getJSONArray("hots");
        for (int i = 0; i < hotsJson.length(); i++) {
            JSONObject hotJson = hotsJson.getJSONObject(i);
            if (hotJson != null) {
                HotsDto hot = parse(hotJson, "hots");
                hots.add(hot);
            }
        }

        // A missing "counts" object or any of its five keys throws JSONException, so the whole
        // parse fails and no list is returned.
        JSONObject countsJson = data.getJSONObject(COUNTS);
        UpdatesDto updatesDto = new UpdatesDto();
        updatesDto.setArticles(countsJson.getInt("articles"));
        updatesDto.setGames(countsJson.getInt("games"));
        updatesDto.setImportant(countsJson.getInt("important"));
        updatesDto.setNews(countsJson.getInt("news"));
        updatesDto.setVideo(countsJson.getInt("video"));

        if (updatesDto.isFilled()) {
            updates = updatesDto;
        }
        return hots;
    }

    public UpdatesDto getUpdates() {
        return updates;
    }

    /**
     * Builds one item from an entry. alias, caption, picture, entity_id and descr are required and
     * throw JSONException when absent. resized_picture is set only when present. Caption and descr
     * pass through replaceAmpersand.
     */
    private HotsDto parse(final JSONObject json, final String type) throws JSONException, ServiceException {
        HotsDto dto = new HotsDto();
        dto.setAlias(json.getString("alias"));
        dto.setType(type);
        if (json.has("resized_picture")) {
            dto.setResizedPicture(json.getString("resized_picture"));
        }
        dto.setCaption(TextEditorUtil.replaceAmpersand(json.getString("caption")));
        dto.setPicture(json.getString("picture"));
        dto.setId(json.getInt("entity_id"));

        dto.setDescr(TextEditorUtil.replaceAmpersand(json.getString("descr")));
        return dto;
    }
}
