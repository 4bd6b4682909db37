/*
 * Wraps the article list that ArticlesListParser produces with "ALL" in an ImportantDto, and the
 * games list stays null. JSON and service errors from that parser reach the caller unchanged.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;

import ru.pelraro.games.dto.ImportantDto;
import ru.pelraro.games.exception.ServiceException;

/**
 * Parses the important materials from the required data.materials array, read as in the mixed
 * article list. No games are read.
 */
public class ImportantParser extends StatusParser<ImportantDto> {

    @Override
    public ImportantDto parse(String response) throws JSONException, ServiceException {
        ImportantDto result = new ImportantDto();
        // ArticlesListParser also checks the status.
        result.setArticles(new ArticlesListParser("ALL").parse(response));
        return result;
    }
}
