/*
 * Turns a status-checked JSON response into a list of images taken from the "images" array under
 * "data", one ImageDto per entry in array order. The parent parse runs first and throws
 * ServiceException on a non-ok status.
 */
package ru.pelraro.games.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.ImageDto;
import ru.pelraro.games.exception.ServiceException;

/**
 * Image view parser, to be used with image list.
 */
public class ImagesParser extends StatusParser<ArrayList<ImageDto>> {
    @Override
    public ArrayList<ImageDto> parse(final String response) throws JSONException, ServiceException {
        super.parse(response);

        ArrayList<ImageDto> result = new ArrayList<ImageDto>();

        final JSONObject json = new JSONObject(response);
        final JSONObject data = json.getJSONObject("data");

        // A "data" object without the images array, as an empty gallery, gives an empty list.
        JSONArray imagesArray = data.optJSONArray("images");
        for (int i = 0; imagesArray != null && i < imagesArray.length(); i++) {
            JSONObject imageJson = imagesArray.getJSONObject(i);
            if (imageJson != null) {
                ImageDto dto = new ImageDto();
                // id, preview_url, descr, type and url are required; one missing throws
                // JSONException and ends the whole parse.
                dto.setId(imageJson.getInt("id"));
                dto.setPreviewUrl(imageJson.getString("preview_url"));
                dto.setDescription(imageJson.getString("descr"));
                dto.setType(imageJson.getString("type"));
                dto.setUrl(imageJson.getString("url"));
                // A new formatter is made for each entry. The date must read as year-month-day,
                // then 24-hour time with seconds. On a ParseException the trace is printed and the
                // image is still added, without a published date.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    dto.setPublishedDate(formatter.parse(imageJson.getString("date_published")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                result.add(dto);
            }
        }
        return result;
    }

}
