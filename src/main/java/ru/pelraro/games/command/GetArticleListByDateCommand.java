/*
 * Builds a GET for the news list of one date, adds the date and a small picture size to the query,
 * and parses the reply with ArticlesListParser keyed to news.
 */
package ru.pelraro.games.command;

import android.util.Log;

import java.util.ArrayList;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.ArticlesListParser;
import ru.pelraro.games.util.PictureSizeUtil;

public class GetArticleListByDateCommand extends
		GetRestCommand<ArrayList<ArticleDto>> {

	private static final String METHOD = "content/news/list_by_date/";
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_RATING = 2;

	public GetArticleListByDateCommand(String date) {
		super(METHOD, false);
		params.put("article", "news");
		// date must not be null, because equals is called on it. An empty date leaves the path
		// with no query at all.
		if (!date.equals(new String(""))) {
			methodName = methodName.concat("?date=" + date);
			methodName = methodName.concat("&pic_size="
					+ PictureSizeUtil.getSmallSize());
			Log.i("GET_EVENT_COMMAND", methodName);
		}
		parser = new ArticlesListParser("news");
	}
}
