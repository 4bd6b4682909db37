/*
 * Wraps a JSCall under type "jsCallCommand" so that JSEngine's jsCallExecutor runs it in the
 * WebView. Unlike DisplayActionCommand, it passes no target list to the base class.
 */
package ru.pelraro.android.adman.engines.commands;

import ru.pelraro.android.adman.communication.js.calls.JSCall;

public class JSCallCommand extends AbstractEngineCommand {
	public static final String TYPE = "jsCallCommand";
	private JSCall jsCall;

	public JSCallCommand(JSCall call) {
		super(TYPE);
		jsCall = call;
	}

	public JSCall getJSCall() {
		return jsCall;
	}

}
