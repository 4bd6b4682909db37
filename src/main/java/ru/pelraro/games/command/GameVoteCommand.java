/*
 * Posts a vote of the given type for a game, sending its id to a fixed endpoint, and parses the
 * reply into a GameDto.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.parser.GameVoteParser;

public class GameVoteCommand extends PostRestCommand<GameDto> {

	private static final String METHOD = "content/game/vote/";

	public GameVoteCommand(GameDto entity, String type) {
		super(METHOD, false, true);
		params.add("id", String.valueOf(entity.getId()));
		params.add("type", type);
		parser = new GameVoteParser();
	}

}
