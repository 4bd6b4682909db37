/*
 * Base class for the app's fragments. Its helpers pass through to the host activity for the
 * context, action bar and broadcast receivers. It also reads the stored UpdatesDto row and sends
 * analytics events. The activity-based helpers need the fragment to be attached, since getActivity
 * is null otherwise. onBackPressed returns false by default, and subclasses override it to report
 * that they handled the press.
 */
package ru.pelraro.games.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.MailCounterCommand;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.UpdatesDto;
import ru.pelraro.mrgservice.MRGService;

public class BaseFragment extends Fragment {

    public boolean onBackPressed() {
        return false;
    }

    protected Context getApplicationContext() {
        // Comes from MRGService, so it does not depend on the fragment being attached.
        return MRGService.getAppContext();
    }

    protected Context getBaseContext() {
        return getActivity().getBaseContext();
    }

    protected ActionBar getSupportActionBar() {
        // Requires the host activity to be an ActionBarActivity, or the cast throws.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        getActivity().registerReceiver(receiver, intentFilter);
    }

    protected void unregisterReceiver(BroadcastReceiver receiver) {
        getActivity().unregisterReceiver(receiver);
    }

	/**
	 * Returns the DEFAULT_ID row, or null when no such row exists or any exception occurs.
	 * Exceptions are swallowed.
	 */
	protected static UpdatesDto getUpdate(Context ctx) {
        UpdatesDto dto = null;
		try {
	        DatabaseHelper helper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
	        Dao<UpdatesDto, Integer> updateDao = helper.getUpdateDao();
	        dto = updateDao.queryForId(UpdatesDto.DEFAULT_ID);
		} catch (Exception e) {
		} finally {
			// In finally so every getHelper is matched by a release even when the query throws.
			OpenHelperManager.releaseHelper();
		}
        return dto;
    }
	
	
	//mailCounter
	private static final Random random = new Random();

    /**
     * Sends three MailCounterCommand requests that differ only in their numeric id and random
     * value. Each carries the screen height and width in pixels. executeCommand runs on the
     * calling thread, so callers invoke this off the UI thread.
     */
    protected void trackTomailCounterService(final String pageMailUrl, final String referrerUrl) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        CommandExecutor.executeCommand(getApplicationContext(),
                new MailCounterCommand(pageMailUrl, 1072473, referrerUrl, dm.heightPixels, dm.widthPixels, random.nextInt()));
        CommandExecutor.executeCommand(getApplicationContext(),
                new MailCounterCommand(pageMailUrl, 2424064, referrerUrl, dm.heightPixels, dm.widthPixels, random.nextInt()));
        CommandExecutor.executeCommand(getApplicationContext(),
                new MailCounterCommand(pageMailUrl, 1585480, referrerUrl, dm.heightPixels, dm.widthPixels, random.nextInt()));
    }

    /**
     * The id is sent as a string under the key "id".
     */
    protected void flurryTrack(String eventName, long id) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("id", String.valueOf(id));
        MRGService.instance().flurryEvent(eventName, articleParams);
    }
}
