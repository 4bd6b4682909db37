/*
 * Requests important content published in the last 31 days, parsed into an ImportantDto by
 * ImportantParser.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.ImportantDto;
import ru.pelraro.games.parser.ImportantParser;

public class GetImportantCommand  extends GetRestCommand<ImportantDto> {

    public GetImportantCommand() {
        super("content/important/?platform=android&from={from}&pic_size=small&notneed=text", true);
        final long timestampToCalendar = System.currentTimeMillis() / 1000;
        // This is 2,678,400 seconds. For example, a current time of 1,700,000,000 gives
        // from=1,697,321,600 in Unix seconds.
        final long thirtyOneDaysInSeconds = 60 * 60 * 24 * 31;
        params.put("from", String.valueOf(timestampToCalendar - thirtyOneDaysInSeconds));
        parser = new ImportantParser();
    }
}
