package ru.pelraro.games.command;

import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.parser.AuthParser;

/**
 * auth true makes the formatted URL absolute; needAuth false keeps it from refreshing itself.
 */
public class RefreshAuthCommand extends PostRestCommand<AuthDto> {

    private static final String METHOD = "https://o2.pelraro.ru/token?refresh_token=%s&grant_type=refresh_token&client_id=YOUR_CLIENT_ID";

    public RefreshAuthCommand(String refreshToken) {
        super(String.format(METHOD, refreshToken), true, false);
        parser = new AuthParser();
    }
}
