/*
 * Posts a beta-key code to the get endpoint together with a captcha id and captcha value, and
 * parses the reply with BetaKeysParser into a BetaKeyDto.
 */
package ru.pelraro.games.command;

import ru.pelraro.games.dto.BetaKeyDto;
import ru.pelraro.games.parser.BetaKeysParser;

public class BetaKeyGetCommand extends PostRestCommand<BetaKeyDto> {

	private static final String METHOD = "content/betakeys/get/";

	public BetaKeyGetCommand(String code, String captchaId, String captchaValue) {
		super(METHOD, false, true);
		params.add("code", code);
		params.add("captcha_val", captchaValue);
		params.add("captcha_id", captchaId);
		parser = new BetaKeysParser();
	}

}
