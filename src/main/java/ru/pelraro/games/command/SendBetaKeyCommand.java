/*
 * Posts a game ID to the beta-key endpoint with auth and returns BetaKeyParser's Status for the
 * reply.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.parser.BetaKeyParser;

public class SendBetaKeyCommand extends PostRestCommand<BetaKeyParser.Status> {
    private static final String METHOD = "content/betakeys/";

    public SendBetaKeyCommand(final String gameId) {
        super(METHOD, false, true);
        super.params.add("id", gameId);
        super.parser = new BetaKeyParser();
    }

}
