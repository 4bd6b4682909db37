/*
 * Wraps a JSEvent deserialized from a WebView console message under type "jsEventCommand";
 * JSEngine sends one for each such event, including "onReady".
 */
package ru.pelraro.android.adman.engines.commands;

import ru.pelraro.android.adman.communication.js.events.JSEvent;

public class JSEventCommand extends AbstractEngineCommand {
	public static final String TYPE = "jsEventCommand";
	private JSEvent event;

	public JSEventCommand(JSEvent event) {
		super(TYPE);
		this.event = event;
	}

	public JSEvent getEvent() {
		return event;
	}

}
