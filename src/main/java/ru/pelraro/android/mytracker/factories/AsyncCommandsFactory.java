/*
 * Static factory that builds the tracker's AsyncCommand objects from whichever of a referrer, SDK
 * key, custom-params provider and context each command takes. The four HTTP commands (apps,
 * install-or-update, launch and referrer) are given the host that Hosts.getTrackerHost() returns
 * when the factory method runs. The store-referrer and pre-install commands take no host. Callers
 * get back only the AsyncCommand type, so the concrete command classes are chosen here.
 */
package ru.pelraro.android.mytracker.factories;

import android.content.Context;

import ru.pelraro.android.mytracker.async.commands.AsyncCommand;
import ru.pelraro.android.mytracker.async.commands.StoreReferrerCommand;
import ru.pelraro.android.mytracker.async.commands.TrackPreInstallCommand;
import ru.pelraro.android.mytracker.async.commands.http.TrackAppsCommand;
import ru.pelraro.android.mytracker.async.commands.http.TrackInstallOrUpdateCommand;
import ru.pelraro.android.mytracker.async.commands.http.TrackLaunchCommand;
import ru.pelraro.android.mytracker.async.commands.http.TrackReferrerCommand;
import ru.pelraro.android.mytracker.net.Hosts;
import ru.pelraro.android.mytracker.providers.CustomParamsDataProvider;

public class AsyncCommandsFactory {

	/**
	 * The private constructor prevents instances, so the class is used only through its static
	 * methods.
	 */
	private AsyncCommandsFactory() {}
	
	public static AsyncCommand getStoreReferrerCommand(String referrer, Context context) {
		return new StoreReferrerCommand(referrer, context);
	}
	
	public static AsyncCommand getTrackAppsCommand(String sdkKey, CustomParamsDataProvider customParamsDataProvider, Context context) {
        // The host is looked up on every call rather than kept in a field, so each command gets
        // the host that is current when it is built.
        String host = Hosts.getTrackerHost();
		return new TrackAppsCommand(host, sdkKey, context, customParamsDataProvider);
	}
	
	public static AsyncCommand getTrackInstallCommand(String sdkKey, CustomParamsDataProvider customParamsDataProvider, Context context) {
        String host = Hosts.getTrackerHost();
		return new TrackInstallOrUpdateCommand(host, sdkKey, context, customParamsDataProvider);
	}
	
	public static AsyncCommand getTrackLaunchCommand(String sdkKey, CustomParamsDataProvider customParamsDataProvider, Context context) {
        String host = Hosts.getTrackerHost();
		return new TrackLaunchCommand(host, sdkKey, context, customParamsDataProvider);
	}

	/**
	 * Builds a command from the context alone, with no host, SDK key or params provider.
	 */
	public static AsyncCommand getTrackPreInstallCommand(Context context) {
		return new TrackPreInstallCommand(context);
	}

	/**
	 * Unlike the other HTTP commands, this one takes the referrer string where the others take an
	 * SDK key.
	 */
	public static AsyncCommand getTrackReferrerCommand(String referrer, CustomParamsDataProvider customParamsDataProvider, Context context) {
        String host = Hosts.getTrackerHost();
		return new TrackReferrerCommand(host, referrer, context, customParamsDataProvider);
	}
}
