/*
 * Builds a POST command that adds a comment to an article, sending the article id and the text and
 * parsing the reply into the new comment's id.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.AddCommentParser;

public class AddCommentCommand extends PostRestCommand<Integer> {

    private static final String METHOD = "content/%1$s/comments/add/";

    public AddCommentCommand(final ArticleDto article, final String text){
        // The article's extended value fills the %1$s slot, e.g. "x" gives the path
        // "content/x/comments/add/".
        super(String.format(METHOD,article.getExtendedArticle()), false, true);
        params.add("id", String.valueOf(article.getId()));
        params.add("text",text);
        parser = new AddCommentParser();
    }
}
