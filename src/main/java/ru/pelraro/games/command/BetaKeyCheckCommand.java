/*
 * Posts a beta-key code to the check endpoint and parses the reply with BetaKeysParser into a
 * BetaKeyDto.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.BetaKeyDto;
import ru.pelraro.games.parser.BetaKeysParser;

public class BetaKeyCheckCommand extends PostRestCommand<BetaKeyDto> {

	private static final String METHOD = "content/betakeys/check/";

	public BetaKeyCheckCommand(String code) {
		super(METHOD, false, true);
		params.add("code", code);
		parser = new BetaKeysParser();
	}

}
