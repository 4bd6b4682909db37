package ru.pelraro.games.command;

import android.util.Log;

import java.util.ArrayList;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.ArticlesListParser;
import ru.pelraro.games.util.PictureSizeUtil;

public class GetArticleAllListByDateCommand extends
		GetRestCommand<ArrayList<ArticleDto>> {

	private static final String METHOD = "content/list_by_date/";
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_RATING = 2;

	/**
	 * date must not be null, because equals is called on it. An empty date adds neither the date
	 * nor pic_size to the path, and notneed=text then starts the query.
	 */
	public GetArticleAllListByDateCommand(String date) {
		super(METHOD, false);
		params.put("article", "news");
		if (!date.equals(new String(""))) {
			// For example, date d gives "content/list_by_date/?date=d&pic_size=<small
			// size>&notneed=text".
			methodName = methodName.concat("?date=" + date);
			methodName = methodName.concat("&pic_size="
					+ PictureSizeUtil.getSmallSize());
			Log.i("GET_EVENT_COMMAND", methodName);
		}
		methodName = methodName.concat(methodName.contains("?") ? "&notneed=text" : "?notneed=text");
		parser = new ArticlesListParser("ALL");
	}
}
