/*
 * Requests updates and new items with no time bound, and parses them into an ImportantDto with
 * UpdatesAndNewParser.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.ImportantDto;
import ru.pelraro.games.parser.UpdatesAndNewParser;

public class GetUpdatesAndNewCommand extends GetRestCommand<ImportantDto> {

    public GetUpdatesAndNewCommand() {
        super("content/updates_and_new/?platform=android&pic_size=small", false);
        parser = new UpdatesAndNewParser();
    }
}
