/*
 * Starts or stops tracking a game by ID, with auth, and parses the reply with TrackParser.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.parser.TrackParser;

public class PostTrackCommand extends PostRestCommand<Boolean> {
    public PostTrackCommand(boolean isTrack, int gameId) {
        super("content/game/track/", false, true);
        params.add("id", String.valueOf(gameId));
        // isTrack true sends type 'start'; false sends 'stop'.
        if (isTrack) {
            params.add("type", "start");
        } else {
            params.add("type", "stop");
        }
        parser = new TrackParser();
    }
}
