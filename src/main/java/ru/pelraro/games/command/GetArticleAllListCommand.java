/*
 * Fetches one page of articles across all sections, sorted by date or rating, and caches it
 * locally. When offline, or when the REST call fails, it reads the local store instead. The
 * constructor fills the braced placeholders through params and appends the optional limit and
 * popular-filter parts to methodName. execute checks connectivity first, then runs the inherited
 * GET and saves the list before returning it. page, limit and article are kept so the fallback
 * reads the same slice from the database.
 */
package ru.pelraro.games.command;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;

import ru.pelraro.games.command.databasecommand.LoadArticleListCommand;
import ru.pelraro.games.command.databasecommand.SaveArticleCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.exception.InternetConnectionException;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.exception.TransportException;
import ru.pelraro.games.parser.ArticlesListParser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.PictureSizeUtil;

public class GetArticleAllListCommand extends
		GetRestCommand<ArrayList<ArticleDto>> {

	/**
	 * The template already contains '?', so every part appended later starts with '&'.
	 */
	private static final String METHOD = "content/list?sort={sort}&page={page}&pic_size={pic_size}&notneed=text";
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_RATING = 2;
	private final String DATE = "date";
	private final String RATING = "rating";
	private final String FILTER_POPULAR = "&filter=popular";

	private int page;
	private int limit;
	private String article;
	private final String LIMIT = "&limit=%1$s";

	public GetArticleAllListCommand(int sort, int page, int limit,
			String article, boolean filterPopular) {
		super(METHOD, false);
		this.page = page;
		this.limit = limit;
		this.article = article;
		params.put("article", article);
		// A limit of 0 or less omits the parameter. For example, limit 20 with filterPopular
		// appends "&limit=20&filter=popular" after "&notneed=text".
		if (limit > 0) {
			methodName = methodName.concat(String.format(LIMIT, limit));
		}

		if (filterPopular) {
			methodName = methodName.concat(FILTER_POPULAR);
		}

		// Any sort other than SORT_BY_DATE (1), for example 2 or 0, is sent as rating.
		if (sort == SORT_BY_DATE) {
			params.put("sort", DATE);
		} else {
			params.put("sort", RATING);
		}

		params.put("page", String.valueOf(page));
		params.put("pic_size", PictureSizeUtil.getSmallSize());
		parser = new ArticlesListParser("ALL");
	}

	@Override
	public ArrayList<ArticleDto> execute(Context context) throws JSONException,
			ServiceException, UnsupportedEncodingException,
			InternetConnectionException, TransportException, SQLException {
		if (ConnectivityUtil.checkInternetConnection(context)) {
			ArrayList<ArticleDto> articles = null;
			// Only RestClientException falls back to the database. JSON, service and other
			// exceptions from the request reach the caller.
			try {
				articles = super.execute(context);
			} catch (RestClientException e) {
				return loadFromBD(context);
			}
			// Reached only after a successful GET, so only freshly downloaded lists are stored.
			SaveArticleCommand saveCommand = new SaveArticleCommand(articles,
					0);
			saveCommand.execute(context);
			return articles;

		} else {
			return loadFromBD(context);
		}

	}

	/**
	 * Shared by the offline branch and the failed-request branch of execute.
	 */
	private ArrayList<ArticleDto> loadFromBD(Context context)
			throws UnsupportedEncodingException, InternetConnectionException,
			TransportException, SQLException, JSONException, ServiceException {
		LoadArticleListCommand loadArticleListCommand = new LoadArticleListCommand(
				page, limit, article, 0);
		return loadArticleListCommand.execute(context);
	}
}
