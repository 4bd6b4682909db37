package ru.pelraro.games.command;

import android.content.Context;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.parser.AuthParser;

/**
 * auth true makes the URL absolute; needAuth false keeps it from refreshing itself. methodName holds
 * the refresh token, which fills the auth_refresh_url setting.
 */
public class RefreshAuthCommand extends PostRestCommand<AuthDto> {

    public RefreshAuthCommand(String refreshToken) {
        super(refreshToken, true, false);
        parser = new AuthParser();
    }

    @Override
    protected String initRequestUrl(Context context) {
        return String.format(context.getString(R.string.auth_refresh_url), methodName);
    }
}
