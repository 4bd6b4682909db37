/*
 * Builds the form bodies for the login exchange. A first call sends username and password, and a
 * second sends the received token with the user's code, optionally with a captcha. A separate call
 * asks for the code again. Every variant carries grant_type and client_id, and every response is
 * read by TwoStepAuthParser into a TwoStepAuthDto.
 */
package ru.pelraro.games.command;

import android.content.Context;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.TwoStepAuthDto;
import ru.pelraro.games.parser.TwoStepAuthParser;

/**
 * Builds POST requests for the two-step login flow. Each factory fills a fresh command with the
 * form fields for one step. Requests go to the auth_token_url setting.
 */
public class TwoStepAuthCommand extends PostRestCommand<TwoStepAuthDto> {
	/**
	 * Private, so commands come only from the static factories; the inherited parser field is set
	 * here for all of them.
	 */
	private TwoStepAuthCommand() {
		super(null, true, false);
		parser = new TwoStepAuthParser();
	}

	@Override
	protected String initRequestUrl(Context context) {
		// Resolved from the given Context's string resources each time the request URL is needed.
		return context.getString(R.string.auth_token_url);
	}

	public static TwoStepAuthCommand createForFirstStep(String login, String password, String tsaToken) {

		TwoStepAuthCommand command = new TwoStepAuthCommand();
		command.params.add("username", login);
		command.params.add("password", password);
		command.params.add("grant_type", "password");
		command.params.add("client_id", "YOUR_CLIENT_ID");

		// A null or empty token is left out, so a plain first login sends only the credentials and
		// the two fixed fields.
		if(tsaToken != null && tsaToken.length() > 0){
			command.params.add("tsa_token", tsaToken);
		}

		return command;

	}

	public static TwoStepAuthCommand createForSecondStep(String login, String tsaToken, String authCode, boolean permanent) {
		TwoStepAuthCommand command = new TwoStepAuthCommand();

		command.params.add("username", login);
		command.params.add("tsa_token", tsaToken);
		command.params.add("auth_code", authCode);
		command.params.add("grant_type", "password");
		command.params.add("client_id", "YOUR_CLIENT_ID");

		// With permanent false the field is omitted entirely rather than sent as "0".
		if(permanent){
			command.params.add("permanent", "1");
		}

		return command;
	}

	public static TwoStepAuthCommand createForSecondStepWithCaptcha(String login, String tsaToken, String authCode, String captchaValue, String captchaId, boolean permanent) {
		// Starts from the full second-step field set and appends the two captcha fields, giving
		// seven fields, or eight when permanent is true.
		TwoStepAuthCommand command = createForSecondStep(login, tsaToken, authCode, permanent);
		command.params.add("captcha", captchaValue);
		command.params.add("captcha_id", captchaId);

		return command;
	}

	public static TwoStepAuthCommand createForResendCode(String login, String tsaToken) {
		TwoStepAuthCommand command = new TwoStepAuthCommand();

		command.params.add("username", login);
		// Sends neither password nor auth code; only login, token and the resend flag make up the
		// request.
		command.params.add("resend", "1");
		command.params.add("grant_type", "password");
		command.params.add("client_id", "YOUR_CLIENT_ID");
		command.params.add("tsa_token", tsaToken);

		return command;
	}
}
