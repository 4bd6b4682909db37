/*
 * Builds a POST command that files a complaint about one comment of an article, sending the
 * article id and comment id and reading back a Boolean status.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.StatusParser;

public class PostReportComment extends PostRestCommand<Boolean> {

    private static final String METHOD = "content/{article}/comments/complain/";

    public PostReportComment(ArticleDto article, int id) {
        super(getMethod(article), false, true);

        params.add("id", String.valueOf(article.getId()));
        params.add("rid", String.valueOf(id));

        parser = new StatusParser<Boolean>();
    }

    /**
     * Static because it runs inside the super() argument, before the instance exists.
     */
    private static String getMethod(ArticleDto article){
        return METHOD.replace("{article}",article.getExtendedArticle());
    }
}
