/*
 * Requests the tracking games list with auth, using PictureSizeUtil's small picture size, and
 * parses it with GameListParser.
 */
package ru.pelraro.games.command;

import java.util.ArrayList;

import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.parser.GameListParser;
import ru.pelraro.games.util.PictureSizeUtil;

public class GetTrackingCommand extends GetRestCommand<ArrayList<GameDto>> {

    public GetTrackingCommand() {
        // needAuth true makes GetRestCommand add client_id and access_token when a token is
        // stored.
        super("content/games/tracking/?pic_size={pic_size}", true);
        params.put("pic_size", PictureSizeUtil.getSmallSize());
        parser = new GameListParser();
    }
}
