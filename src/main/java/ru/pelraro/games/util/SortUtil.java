package ru.pelraro.games.util;

import java.util.ArrayList;
import java.util.Iterator;

import ru.pelraro.games.dto.SearchItemDto;

/**
 * Utilities for search result sorting.
 */
public class SortUtil {

    /**
     * Select game items from search result.
     *
     * @param searchResult search result.
     * @return game items.
     */
    public static ArrayList<SearchItemDto> getGameSearchResult(final ArrayList<SearchItemDto> searchResult) {
        // Returns a new list in the input's order. The input list is not changed.
        ArrayList<SearchItemDto> gamesList = new ArrayList<SearchItemDto>();
            for (SearchItemDto item : searchResult) {
                if (item.getArticle().equals("game")) {
                    gamesList.add(item);
                }
            }
            return gamesList;
    }

    /**
     * Sort article result: game items first, the rest after them.
     * Game items are removed from the given list.
     *
     * @param searchResult search result.
     * @return sorted data.
     */
    public static ArrayList<SearchItemDto> getArticleListSearchResult(ArrayList<SearchItemDto> searchResult) {
        // Games go first, then the rest, each group keeping its original order, e.g. [a, g1, b,
        // g2] gives [g1, g2, a, b].
        ArrayList<SearchItemDto> sortList = new ArrayList<SearchItemDto>();

        Iterator<SearchItemDto> iter = searchResult.iterator();
        while (iter.hasNext()) {
            SearchItemDto dto = iter.next();
            if ("game".equals(dto.getArticle())) {
                sortList.add(dto);
                // Removing through the iterator avoids ConcurrentModificationException during the
                // loop.
                iter.remove();
            }
        }
        sortList.addAll(searchResult);
        return sortList;
    }
}
