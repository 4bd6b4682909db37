/*
 * Wraps the list from GameListParser in an ImportantDto whose articles stay null. JSON and service
 * errors from that parser reach the caller unchanged.
 */
package ru.pelraro.games.parser;

import org.json.JSONException;

import ru.pelraro.games.dto.ImportantDto;
import ru.pelraro.games.exception.ServiceException;

/**
 * Parses the updated and new games from the required data.games array. No articles are read.
 */
public class UpdatesAndNewParser extends StatusParser<ImportantDto> {

    @Override
    public ImportantDto parse(String response) throws JSONException, ServiceException {
        ImportantDto result = new ImportantDto();
        // GameListParser also checks the status.
        result.setGames(new GameListParser().parse(response));
        return result;
    }
}
