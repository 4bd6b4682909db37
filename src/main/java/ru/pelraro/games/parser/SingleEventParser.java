/*
 * Turns a status-checked response into an ArticleDto for the object at data.events. The static
 * parse reads the common fields and a day-precision date, then branches on type. A release keeps
 * its date text and release text; any other event gets start and end dates.
 */
package ru.pelraro.games.parser;

import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.ServiceException;

public class SingleEventParser extends StatusParser<ArticleDto> {
    @Override
    public ArticleDto parse(final String response) throws JSONException, ServiceException {
        super.parse(response);

        final JSONObject eventsJson = new JSONObject(response).getJSONObject("data").getJSONObject("events");

        return parse(eventsJson);
    }

    public static ArticleDto parse(final JSONObject response) throws JSONException {
        ArticleDto dto = new ArticleDto();
        dto.setName(Html.fromHtml(response.getString("name")).toString());
        dto.setDescription(Html.fromHtml(response.getString("descr")).toString());
        dto.setPicture(response.optString("picture"));
        dto.setType(response.getString("type"));
        dto.setGameId(response.getInt("game_id"));
        dto.setSiteUrl(response.optString("site_url"));

        // All three dates share this day-only pattern. A value that fails to parse prints a trace
        // and leaves that date unset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String date = response.getString("date");
        try {
            dto.setDate(formatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Release events must carry date_text and release_text, and other events must carry
        // start_date and end_date, or JSONException is thrown.
        if (dto.getType().equals("release")) {
            dto.setDateText(response.getString("date_text"));
            dto.setReleaseText(response.getString("release_text"));
        } else {
            String startDate = response.getString("start_date");
            String endDate = response.getString("end_date");
            // Both dates share one try, so when start_date fails to parse, end_date is never set.
            try {
                dto.setStartDate(formatter.parse(startDate));
                dto.setEndDate(formatter.parse(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return dto;
    }
}
