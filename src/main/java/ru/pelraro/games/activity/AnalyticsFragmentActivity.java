/*
 * Repeats the lifecycle forwarding of AnalyticsActivity, also saving the pause time in onPause,
 * and adds reporting helpers for subclasses. These derive a page name from an article's or game's
 * site URL, send a flurry event keyed by an id, and queue three counter commands for one URL
 * through CommandExecutor.
 */
package ru.pelraro.games.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;

import com.my.mcsocial.MCSLifecycle;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.hockeyapp.android.Tracking;

import ru.pelraro.games.R;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.MailCounterCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.util.NotificationUtil;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.mrgservice.MRGService;

public class AnalyticsFragmentActivity extends ActionBarActivity {

	public static final String EXTRA_REFERRER = "extra_referrer";
	/**
	 * Static, so every instance of every subclass draws from this one generator; it supplies the
	 * last argument of each counter command.
	 */
	protected static Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MCSLifecycle.onCreate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
		MRGService.instance().onStop(this);
		MCSLifecycle.onStop(this);
		Tracking.stopUsage(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		SharedPreferencesUtil.saveLastPausedTime(this);

		super.onPause();
	}

	protected final String prepareTrackedViewName(ArticleDto articleDto) {
		return getPreparedStr(articleDto.getSiteUrl());
	}

	protected final String prepareTrackedViewName(GameDto gameDto) {
		return getPreparedStr(gameDto.getSiteUrl());
	}

	/**
	 * Keeps the URL from the first occurrence of the analitics_page_pattern string onward and
	 * makes sure it ends in '/'. For a pattern p and a URL x + p + "a/b", the result is p +
	 * "a/b/"; a URL already ending in '/' gets nothing appended.
	 */
	private String getPreparedStr(String result) {
		result = result.substring(result.indexOf(getString(R.string.analitics_page_pattern)));
		if (!Character.valueOf(result.charAt(result.length() - 1)).equals(Character.valueOf('/'))) {
			result = result.concat("/");
		}
		return result;
	}

	/**
	 * Sends one event named by tag with a single parameter, the id in decimal, so id 42 gives
	 * {"id": "42"}.
	 */
	protected void flurryTrack(String tag, long id) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("id", String.valueOf(id));
		MRGService.instance().flurryEvent(tag, articleParams);
	}

	/**
	 * Reads the display size once and queues three commands for the same URL and referrer. They
	 * differ only in their second argument, and each gets its own random int.
	 */
	protected void trackTomailCounterService(String url, String referrer) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		CommandExecutor.executeCommand(this, new MailCounterCommand(url, 1072473, referrer, metrics.heightPixels, metrics.widthPixels, random.nextInt()));
		CommandExecutor.executeCommand(this, new MailCounterCommand(url, 2424064, referrer, metrics.heightPixels, metrics.widthPixels, random.nextInt()));
		CommandExecutor.executeCommand(this, new MailCounterCommand(url, 1585480, referrer, metrics.heightPixels, metrics.widthPixels, random.nextInt()));
	}
}
