/*
 * Hosts an ad WebView inside an AdView placed in a parent ViewGroup, and handles the show, hide,
 * expand and collapse commands addressed to "displayEngine". Expanding detaches the AdView from
 * the parent and hosts it in an AdDialog. When that dialog reports it was destroyed, the listener
 * puts the AdView back into the parent and sends a JS "collapse" call through the command system,
 * which JSEngine runs. The dialog field is the shared state: expand sets it, and it is cleared by
 * the dialog's destroy callback or by destroy. After destroy, adView is null, so no further
 * commands can be handled.
 */
package ru.pelraro.android.adman.engines;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.communication.js.calls.DefaultJSCall;
import ru.pelraro.android.adman.dialogs.AdDialog;
import ru.pelraro.android.adman.engines.commands.DisplayActionCommand;
import ru.pelraro.android.adman.engines.commands.EngineCommand;
import ru.pelraro.android.adman.engines.commands.JSCallCommand;
import ru.pelraro.android.adman.engines.executors.EngineCommandExecutor;
import ru.pelraro.android.adman.models.Section;
import ru.pelraro.android.adman.providers.FingerprintDataProvider;
import ru.pelraro.android.adman.views.AdView;
import ru.pelraro.android.adman.views.controls.AdInfoButton;

public class DisplayEngine extends AbstractEngine {
	private AdView adView;
	private ViewGroup parentView;
	private AdInfoButton infoButton;
	private AdDialog dialog;

	/**
	 * One executor is registered for all four action types and branches on the command's type
	 * string; a type matching none of the four constants does nothing.
	 */
	private EngineCommandExecutor displayActionExecutor = new EngineCommandExecutor() {
		@Override
		public void execute(EngineCommand command) {
			DisplayActionCommand cmd = (DisplayActionCommand) command;
			String type = cmd.getType();
			if (type.equals(DisplayActionCommand.SHOW)) {
				show(cmd.getSection());
			} else if (type.equals(DisplayActionCommand.HIDE)) {
				hide();
			} else if (type.equals(DisplayActionCommand.COLLAPSE)) {
				collapse();
			} else if (type.equals(DisplayActionCommand.EXPAND)) {
				expand(cmd.getWidth(), cmd.getHeight());
			}
		}
	};

	private AdDialog.OnDestroyListener onDestroyListener = new AdDialog.OnDestroyListener() {

		@Override
		public void onDestroy(AdDialog dlg) {
			Tracer.d("onDestroy AdDialog");
			// The identity check ignores callbacks from a dialog that a later expand has already
			// replaced, so only the current dialog's teardown reattaches the AdView.
			if (dialog == dlg) {
				dialog = null;
				ViewGroup parent = (ViewGroup) adView.getParent();
				if (parent != null) {
					parent.removeView(adView);
				}
				// The desired size is reset before the view goes back into the parent at full
				// match-parent size.
				adView.setDesiredSize(0, 0);
				if (parentView != null) {
					parentView.addView(adView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
				}
				// The page is told about the collapse whether it came from collapse(), hide() or
				// the dialog closing on its own.
				sendCommand(new JSCallCommand(new DefaultJSCall("collapse")));
			}
		}
	};

	public DisplayEngine(ViewGroup view, WebView webView) {
		super("displayEngine", view.getContext());
		parentView = view;
		adView = new AdView(view.getContext());
		adView.addView(webView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The AdView stays invisible until a show command arrives.
		adView.setVisibility(View.INVISIBLE);
		view.addView(adView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addExecutor(DisplayActionCommand.SHOW, displayActionExecutor);
		addExecutor(DisplayActionCommand.HIDE, displayActionExecutor);
		addExecutor(DisplayActionCommand.EXPAND, displayActionExecutor);
		addExecutor(DisplayActionCommand.COLLAPSE, displayActionExecutor);
	}

	private void collapse() {
		if (dialog != null) {
			Tracer.d("collapse ad");
			dialog.dismiss();
		}
	}

	/**
	 * Passing 0 by 0 selects the AdDialog constructor without explicit size.
	 */
	private void expand() {
		expand(0, 0);
	}

	private void expand(int width, int height) {
		// Any open dialog is dismissed first so only one dialog holds the AdView at a time.
		if (dialog != null) {
			collapse();
		}
		Tracer.d("expand ad");

		// A View can have only one parent, so the AdView must leave its current parent before the
		// dialog can host it.
		ViewGroup parent = (ViewGroup) adView.getParent();
		if (parent != null) {
			parent.removeView(adView);
		}
		adView.setDesiredSize(0, 0);
		// Both sizes must be positive to be used; for example, expand(300, 0) falls back to the
		// default-size dialog.
		if (width > 0 && height > 0) {
			dialog = new AdDialog(adView, width, height);
		} else {
			dialog = new AdDialog(adView);
		}
		dialog.setOnDestroyListener(onDestroyListener);
		dialog.show();
	}

	private void hide() {
		adView.setVisibility(View.INVISIBLE);
		if (infoButton != null) {
			infoButton.setVisibility(View.INVISIBLE);
		}
		// Hiding also closes an expanded dialog, and its destroy callback returns the AdView to
		// the parent.
		collapse();
	}

	private void show(Section section) {
		// The info button appears only for a section with an info URL; it is created once and
		// reused after that.
		if (section != null && section.getInfoUrl() != null) {
			if (infoButton == null) {
				infoButton = new AdInfoButton(adView.getContext());
				float density = FingerprintDataProvider.getInstance()
						.getDeviceParamsDataProvider().getDensity();
				// Converts 60 dp to pixels, rounding to nearest; with a density of 2.0 this gives
				// 120.5, truncated to 120.
				int width = (int) (60 * density + 0.5f);
				adView.addView(infoButton, width, LayoutParams.MATCH_PARENT);
			} else {
				infoButton.setVisibility(View.VISIBLE);
			}
			infoButton.setSectionType(section.getType());
		} else {
			if (infoButton != null) {
				infoButton.setVisibility(View.INVISIBLE);
			}
		}
		adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void destroy() {
		super.destroy();
		collapse();
		// With dialog cleared here, any destroy callback that arrives later fails the identity
		// check and does nothing.
		dialog = null;
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		adView.removeAllViews();
		adView = null;
		parentView = null;
		infoButton = null;
	}

}
