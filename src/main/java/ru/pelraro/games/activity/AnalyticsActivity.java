/*
 * Base activity that forwards lifecycle events to three services: MCSLifecycle receives create,
 * activity-result, start and stop events, while MRGService and the Tracking usage counter are
 * started in onStart and stopped in onStop. Each start also clears every notification through
 * NotificationUtil.
 */
package ru.pelraro.games.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.my.mcsocial.MCSLifecycle;

import net.hockeyapp.android.Tracking;

import ru.pelraro.games.util.NotificationUtil;
import ru.pelraro.mrgservice.MRGService;

public class AnalyticsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MCSLifecycle.onCreate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MCSLifecycle.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();

		MRGService.instance().onStart(this);
		MCSLifecycle.onStart(this);
		Tracking.startUsage(this);

		NotificationUtil.clearAll(this);
	}

	@Override
	protected void onStop() {
		// The services are stopped before super.onStop(), the reverse of onStart, where they start
		// only after super.onStart().
		MRGService.instance().onStop(this);
		MCSLifecycle.onStop(this);
		Tracking.stopUsage(this);

		super.onStop();
	}
}
