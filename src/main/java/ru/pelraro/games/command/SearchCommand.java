/*
 * Runs a paged search without auth and parses the results as SearchItemDto items.
 */
package ru.pelraro.games.command;

import java.util.ArrayList;

import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.parser.SearchParser;

public class SearchCommand extends GetRestCommand<ArrayList<SearchItemDto>> {
    /**
     * Placeholders are filled from params by name when execute runs; e.g. page 2 and limit 20 give
     * page=2&limit=20.
     */
    private static final String METHOD = "content/search/?query={search}&page={page}&limit={limit}";

    public SearchCommand(String req, int page, int limit) {
        super(METHOD, false);
        params.put("search", req);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));
        parser = new SearchParser();
    }
}
