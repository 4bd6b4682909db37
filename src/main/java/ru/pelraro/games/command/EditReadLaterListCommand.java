/*
 * Adds an article to the read-later list or removes it, by posting its id to the add or del
 * endpoint, and parses the reply into a Boolean.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.EditReadLaterListParser;

public class EditReadLaterListCommand extends PostRestCommand<Boolean> {

	private final static String ADD_METHOD = "content/%1$s/readlater/add/";
	private final static String DEL_METHOD = "content/%1$s/readlater/del/";

	public EditReadLaterListCommand(ArticleDto entity, boolean isAdd) {
		super(getMethod(entity, isAdd), false, true);
		params.add("id", String.valueOf(entity.getId()));
		parser = new EditReadLaterListParser();
	}

	/**
	 * Must be static because it runs inside the super(...) argument list, before instance fields
	 * exist. In both paths %1$s is filled from getExtendedArticle().
	 */
	private static String getMethod(ArticleDto entity, boolean isAdd) {
		if (isAdd) {
			return String.format(ADD_METHOD, entity.getExtendedArticle());
		} else {
			return String.format(DEL_METHOD, entity.getExtendedArticle());
		}

	}
}
