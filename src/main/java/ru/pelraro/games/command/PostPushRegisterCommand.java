/*
 * Adds or removes this device's push token on the server, with auth.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.parser.EditReadLaterListParser;

public class PostPushRegisterCommand extends PostRestCommand<Boolean> {
    private static final String ADD_METHOD = "service/push_token_add/";
    private static final String DEL_METHOD = "service/push_token_del/";

    public PostPushRegisterCommand(boolean register, String registrationId) {
        // register chooses the add or the delete endpoint; both send the same platform and token
        // fields, and needAuth true attaches the app token.
        super(register ? ADD_METHOD : DEL_METHOD, false, true);
        params.add("platform", "android");
        params.add("token", registrationId);
        parser = new EditReadLaterListParser();
    }
}
