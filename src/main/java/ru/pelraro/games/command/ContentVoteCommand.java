/*
 * Posts a vote of the given type for an article and parses the reply into an ArticleDto. The value
 * from getExtendedArticle() is placed in the endpoint path.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.ContentVoteParser;

public class ContentVoteCommand extends PostRestCommand<ArticleDto> {

	private static final String METHOD = "content/%1$s/vote/";

	public ContentVoteCommand(ArticleDto entity, String type) {
		super(String.format(METHOD, entity.getExtendedArticle()), false, true);
		params.add("id", String.valueOf(entity.getId()));
		params.add("type", type);
		parser = new ContentVoteParser();
	}

}
