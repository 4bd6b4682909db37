/*
 * Requests the base-section articles linked to one game id, with optional limit and page parts
 * appended to the query, and parses them into ArticleDtos.
 */
package ru.pelraro.games.command;

import java.util.ArrayList;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.ArticlesListParser;

public class GetBaseByGame extends GetRestCommand<ArrayList<ArticleDto>> {

	private static final String METHOD = "content/base/list_by_game/?id={id}";
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_RATING = 2;
	private final String LIMIT = "&limit=%1$s";
	private final String PAGE = "&page=%1$s";

	public GetBaseByGame(int id, int page, int limit) {
		super(METHOD, false);
		params.put("id", String.valueOf(id));
		// limit is added only when above 0, and page only when non-zero. For example, id 7, page 2
		// and limit 0 give "?id=7&page=2" once {id} is filled.
		if (limit > 0) {
			methodName = methodName.concat(String.format(LIMIT, limit));
		}
		if (page != 0) {
			methodName = methodName.concat(String.format(PAGE, page));
		}
		parser = new ArticlesListParser("articles");
	}
}
