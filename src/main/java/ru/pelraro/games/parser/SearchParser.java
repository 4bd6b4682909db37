/*
 * Turns a status-checked response into a flat list of search hits, grouped by article type. It
 * walks the names from ConstsUtil.getExtendedArticlesArray in that list's order. For each name, a
 * matching non-null array under "data" is read, and every entry becomes a SearchItemDto tagged
 * with that name.
 */
package ru.pelraro.games.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.util.ConstsUtil;
import ru.pelraro.games.util.TextEditorUtil;

public class SearchParser extends StatusParser<ArrayList<SearchItemDto>> {
    @Override
    public ArrayList<SearchItemDto> parse(String response) throws JSONException, ServiceException {
        super.parse(response);

        ArrayList<SearchItemDto> resultList = new ArrayList<SearchItemDto>();

        final JSONObject data = new JSONObject(response).getJSONObject("data");

        ArrayList<String> articlesList = ConstsUtil.getExtendedArticlesArray();
        for (String article : articlesList) {
            // Names with no key, or with a JSON null, are skipped, so categories absent from a
            // response add nothing instead of throwing.
            if (data.has(article) && !data.isNull(article)) {
                JSONArray articlesArray = data.getJSONArray(article);
                for (int i=0; i<articlesArray.length(); i++) {
                    JSONObject articleJson = articlesArray.getJSONObject(i);
                    if (articleJson != null) {
                        SearchItemDto dto = new SearchItemDto();
                        dto.setArticle(article);
                        // id, url, author and word are required, and one missing throws
                        // JSONException for the whole search. The word has its ampersands
                        // replaced.
                        dto.setId(articleJson.getInt("id"));
                        dto.setUrl(articleJson.getString("url"));
                        dto.setAuthor(articleJson.getString("author"));
                        dto.setWord(TextEditorUtil.replaceAmpersand(articleJson.getString("word")));
                        resultList.add(dto);
                    }
                }
            }
        }
        return resultList;
    }
}
