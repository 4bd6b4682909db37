/*
 * Requests the calendar list of articles, optionally for one date, and parses it as articles of
 * the given type.
 */
package ru.pelraro.games.command;

import java.util.ArrayList;

import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.parser.ArticlesListParser;

public class GetEventListCommand extends GetRestCommand<ArrayList<ArticleDto>>
{
    private static final String METHOD = "content/calendar/";
    
    public  GetEventListCommand(String date, String article)
    {
        super(METHOD, false);
        params.put("article", article);
        // An empty date sends no date query, leaving just "content/calendar/".
        if(!date.equals(new String(""))) methodName = methodName.concat("?date=" + date);
        parser = new ArticlesListParser(article); 
    }
}
