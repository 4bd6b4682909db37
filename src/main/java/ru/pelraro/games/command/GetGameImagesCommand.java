/*
 * Requests the extra-large images listed for a game id and parses them into ImageDto objects, with
 * no cache fallback.
 */
package ru.pelraro.games.command;

import java.util.ArrayList;

import ru.pelraro.games.dto.ImageDto;
import ru.pelraro.games.parser.ImagesParser;

public class GetGameImagesCommand extends GetRestCommand<ArrayList<ImageDto>> {

    private static final String METHOD = "content/game/images/list/?id={id}&pic_size=xl";

    public GetGameImagesCommand(int game_id) {
        super(METHOD, false);
        params.put("id", String.valueOf(game_id));
        parser = new ImagesParser(); 
    }
}
