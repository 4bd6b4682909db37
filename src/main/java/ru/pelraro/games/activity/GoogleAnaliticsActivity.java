/*
 * Base activity that ties each screen's lifecycle to analytics. EasyTracker and a Flurry session
 * start in onStart and close in onStop, the pause time is saved on each pause, and notifications
 * are cleared on each resume. Subclasses use the helpers to turn a site URL into a tracked page
 * name, to log Flurry events and to fire three MailCounterCommand requests.
 */
package ru.pelraro.games.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ru.pelraro.games.R;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.MailCounterCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.util.NotificationUtil;
import ru.pelraro.games.util.SharedPreferencesUtil;

public class GoogleAnaliticsActivity extends SherlockFragmentActivity
{

	public static final String EXTRA_REFERRER = "extra_referrer";
	protected static Random random = new Random();

	protected void onCreate(Bundle savedInstanceState, String page)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
		// Flurry starts after super.onStart and ends after super.onStop, while the EasyTracker
		// calls bracket them on the other side; the API key comes from a string resource.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop()
	{
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause()
	{
		// Saved on every pause, so it holds the time of the most recent pause of any screen built
		// on this class.
		SharedPreferencesUtil.saveLastPausedTime(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		NotificationUtil.clearAll(this);
		super.onResume();
	}

	protected final String prepareTrackedViewName(ArticleDto articleDto)
	{
		String result = new String(articleDto.getSiteUrl());
		return getPreparedStr(result);
	}

	protected final String prepareTrackedViewName(GameDto dto)
	{
		String result = new String(dto.getSiteUrl());
		return getPreparedStr(result);
	}

	private String getPreparedStr(String result)
	{
		result = result.substring(result.indexOf(getString(R.string.analitics_page_pattern)));
		if (!Character.valueOf(result.charAt(result.length() - 1)).equals(Character.valueOf('/')))
		{
			result = result.concat("/");
		}
		return result;
	}

	protected void flurryTrack(String eventName, long currentArticleID)
	{
		Map<String, String> articleParams = new HashMap<String, String>();
		// Only the id is sent, as a decimal string: 1234 becomes {id=1234}.
		articleParams.put("id", String.valueOf(currentArticleID));
		FlurryAgent.logEvent(eventName, articleParams);
	}

	protected void trackTomailCounterService(String url, String referrer)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The three commands run one after another through CommandExecutor and differ only in the
		// numeric second argument and their random value; screen height is passed before width.
		CommandExecutor.executeCommand(GoogleAnaliticsActivity.this, new MailCounterCommand(url, 1072473,
				referrer, metrics.heightPixels, metrics.widthPixels, random.nextInt()));
		CommandExecutor.executeCommand(GoogleAnaliticsActivity.this, new MailCounterCommand(url, 2424064,
				referrer, metrics.heightPixels, metrics.widthPixels, random.nextInt()));
		CommandExecutor.executeCommand(GoogleAnaliticsActivity.this, new MailCounterCommand(url, 1585480,
				referrer, metrics.heightPixels, metrics.widthPixels, random.nextInt()));
	}


}
