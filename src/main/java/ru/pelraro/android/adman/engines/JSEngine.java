/*
 * Drives the WebView holding the ad page and bridges it with the command system. A
 * "dataActionReadyCommand" either reloads the page HTML or pushes updated banners into the running
 * page. The first page-finished event after a load sends an init call built from the stored data.
 * Calls into the page go out as javascript: URLs. Console messages that deserialize into JS events
 * come back as JSEventCommands, and load errors become "dataActionErrorCommand".
 */
package ru.pelraro.android.adman.engines;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.communication.js.JSEventDeserializer;
import ru.pelraro.android.adman.communication.js.calls.JSCall;
import ru.pelraro.android.adman.communication.js.calls.JSInitCall;
import ru.pelraro.android.adman.communication.js.calls.JSUpdateBannersCall;
import ru.pelraro.android.adman.communication.js.events.JSEvent;
import ru.pelraro.android.adman.engines.commands.DataActionCommand;
import ru.pelraro.android.adman.engines.commands.EngineCommand;
import ru.pelraro.android.adman.engines.commands.JSCallCommand;
import ru.pelraro.android.adman.engines.commands.JSEventCommand;
import ru.pelraro.android.adman.engines.executors.EngineCommandExecutor;
import ru.pelraro.android.adman.models.AdmanDB;

public class JSEngine extends AbstractEngine {
	/**
	 * Each call becomes a URL like "javascript:AdmanJS.execute({...})", with the call's JSON as
	 * its only argument.
	 */
	private static final String JS_PREFIX = "javascript:AdmanJS.execute";
	
	private WebView webView;
	private boolean isReady;
	/**
	 * Set by the first page finish after preparePage and reset by preparePage, so the init call is
	 * sent once per page load.
	 */
	private boolean isLoaded;
	private AdmanDB db;

	private EngineCommandExecutor dataReadyExecutor = new EngineCommandExecutor() {
		@Override
		public void execute(EngineCommand cmd) {
			// The data is stored before branching, because onPageFinished later reads it to build
			// the init call.
			db = ((DataActionCommand) cmd).getData();
			if (((DataActionCommand) cmd).isDataForUpdate()) {
				executeJSCall(new JSUpdateBannersCall(db.getRawData()));
			} else {
				preparePage();
			}
		}
	};

	private EngineCommandExecutor jsCallExecutor = new EngineCommandExecutor() {
		@Override
		public void execute(EngineCommand cmd) {
			executeJSCall(((JSCallCommand) cmd).getJSCall());
		}
	};
	
	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public boolean onConsoleMessage(ConsoleMessage message) {
			// Returns true only for messages that deserialize into an event; other messages return
			// false.
			boolean res = false;
			Tracer.d("js console message: " + message.message() + " at line: " + message.lineNumber());
			JSEvent event = JSEventDeserializer.deserialize(message);
			if (event != null) {
				// An "onReady" event marks the page ready before the event is forwarded like any
				// other.
				if (event.getType().equals("onReady")) {
					isReady = true;
				}
				JSEventCommand eventCmd = new JSEventCommand(event);
				sendCommand(eventCmd);
				res = true;
			}
			return res;
		}
		
	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (isLoaded == false) {
				isLoaded = true;
				Tracer.d("page finished");
				super.onPageFinished(view, url);
				// If no data has arrived by the time the page finishes, no init call is sent.
				if (db != null) {
					JSCall call = new JSInitCall(db.getRawData());
					executeJSCall(call);
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Tracer.d("page started");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Tracer.d("load failed. error: " + errorCode + " description: " + description + " url: " + failingUrl );
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error is reported through the command system as a data error command.
			sendCommand(new DataActionCommand("dataActionErrorCommand"));
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			Tracer.d("scale new: " + newScale + " old: " + oldScale);
		}

	};

	public JSEngine(WebView view) {
		super("jsEngine", view.getContext());
		webView = view;
		view.setWebViewClient(webViewClient);
		view.setWebChromeClient(webChromeClient);
		addExecutor("dataActionReadyCommand", dataReadyExecutor);
		addExecutor(JSCallCommand.TYPE, jsCallExecutor);
	}

	private void executeJSCall(JSCall call) {
		String cmd = JS_PREFIX + "(" + call.getJSON().toString() + ")";
		Tracer.d(cmd);
		webView.loadUrl(cmd);
	}

	private void preparePage() {
		// Any current load is stopped and both flags are reset, so the finish of the new load
		// sends a fresh init call.
		webView.stopLoading();
		isLoaded = false;
		isReady = false;
		Tracer.d("load page");
		// This needs db to be set; its only caller, dataReadyExecutor, assigns db first.
		webView.loadData(db.getHtml(), "text/html", "utf-8");
	}

	@Override
	public void destroy() {
		super.destroy();
		// The clients are detached so WebView callbacks no longer reach this engine once it is
		// destroyed.
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView = null;
		db = null;
	}

}
