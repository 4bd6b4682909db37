/*
 * Builds a POST command that logs in with an email and password through an OAuth password grant,
 * parsing the reply into an AuthDto.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.parser.AuthParser;

public class AuthorizationCommand extends PostRestCommand<AuthDto> {

    private static final String METHOD = "https://auth.example/token";

    public AuthorizationCommand(String email, String password) {
        // METHOD is a full URL rather than a relative path, and the flag pair is (true, false),
        // the reverse of the content commands' (false, true).
        super(METHOD, true, false);

        params.add("username", email);
        params.add("password", password);
        params.add("grant_type", "password");
        params.add("client_id", "YOUR_CLIENT_ID");

        parser = new AuthParser();
    }
}
