/*
 * Builds a POST command that votes on one comment of an article and reads back a Boolean status.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.StatusParser;

public class CommentVoteCommand extends PostRestCommand<Boolean> {

    private static final String METHOD = "/content/{article}/comments/vote/";

    public CommentVoteCommand(ArticleDto article, int id, String type) {
        super(getMethod(article), false, true);

        params.add("id", String.valueOf(article.getId()));
        // id carries the article id and rid carries the comment id being voted on.
        params.add("rid", String.valueOf(id));
        params.add("type", type);

        parser = new StatusParser<Boolean>();
    }

    /**
     * Static because it runs inside the super() argument, before the instance exists; it replaces
     * every {article} in the template with the article's extended value.
     */
    private static String getMethod(ArticleDto article){
        return METHOD.replace("{article}",article.getExtendedArticle());
    }
}
