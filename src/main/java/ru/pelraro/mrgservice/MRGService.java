/*
 * Runs a singleton that sets up a group of external tracking SDK wrappers and forwards app
 * lifecycle, purchase and event calls to them. It also queues requests for the back end and routes
 * the back end's replies. setAppContext must run before instance(), and service() must run before
 * the lifecycle callbacks, because service() stores the delegate, context and Handler they rely
 * on. onStart and onStop keep a shared count of started activities, so that only the first start
 * and the last stop open and close the app-wide session. Each request is a map with GET, POST and
 * optional SENDING_PARAMS parts, queued through MRGSTransferManager. Replies come back to
 * uploadFinished or uploadFailed, which switch on the reply's "action" field.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the MRGSTransferManager delegate, so it receives the results of every request queued by
 * the methods below once service() has started the transfer manager.
 */
public class MRGService implements MRGSTransferManager.MRGSTransferManagerDelegate {
    // billing
    public static final String BILLING_GOOGLE = "google";
    /**
     * Possible values of _billing, which defaults to BILLING_GOOGLE and is replaced only by a
     * "billing" entry in an options bundle.
     */
    public static final String BILLING_AMAZON = "amazon";
    public static final String BILLING_SAMSUNG = "samsung";

    // PRIVATE
    private static final String SOURCE_APP_PACKAGE_NAME = "com.my.games.vendorapp";

    /**
     * Application context shared by all static helpers; instance() throws if it is still null, and
     * the push icon fallback and getSharedPreferences read from it.
     */
    private static Context mAppContext;

    /**
     * Message kinds stored in Message.arg1 by uploadFinished and matched by the Handler callback
     * built in initHandler.
     */
    private static int HANDLER_TYPE_SERVER_DATA = 1000;
    private static int HANDLER_TYPE_SERVER_PROMOBANNER = 1001;

    /**
     * Created lazily by instance(), and read directly by the static service() and exception()
     * methods.
     */
    private static MRGService _instance = null;

    /**
     * Receives server data and promo banners; uploadFinished posts Handler messages only while
     * this is non-null.
     */
    private static MRGSServerData.MRGSServerDataDelegate _loadDelegate = null;

    /**
     * Becomes true only after service() has checked appId and secret; nothing in this class sets
     * it back to false.
     */
    private static boolean _isRun = false;

    /**
     * Number of activities between onStart and onStop; the step from 0 to 1 marks app start and
     * the step from 1 to 0 marks app close.
     */
    private volatile int _activitiesCount;

    /**
     * Most recently started activity; cleared in onStop only if that same activity is stopping.
     */
    private Activity mCurrentActivity;

    /**
     * Time of the last server data load, in the units of MRGS.timeUnix(); starting at 0 means the
     * first app start normally triggers a load.
     */
    private long _timeLastSendServerData = 0;

    // ext SDKs
    private MRGSAppsFlyer _appFly = null;
    private MRGSGoogleAnalytics _ga = null;
    private MRGSFlurry _flurry = null;
    private MRGSSamsungSDK _samsungBilling = null;
    private MRGSMat _mat = null;
    private MRGSMyTracker _myTracker = null;
    private MRGSChartboost _chartboost = null;
    private MRGSGoogleConversion _googleConversion = null;

    /**
     * Last "currentTime" value from any server reply; stays 0 until a reply carries one.
     */
    private int _serverTime = 0;

    /**
     * Context passed to service(), which may be an Activity rather than the application context;
     * purchase tracking and exception reporting use it.
     */
    private Context _context = null;
    private Handler _handler = null;

    // OPTIONS
    static boolean _debug = false;
    /**
     * Set in service() from the location permissions, but an explicit "locations" option processed
     * afterwards overrides that result.
     */
    boolean _locations = false;
    /**
     * Push sender setting; an empty string means remote push is off, for both initPush and the
     * notification clearing in onStart.
     */
    String _pushNotifications = "";
    /**
     * Resource entry name of the push icon; changeOptions replaces an empty value with the name of
     * the app's launcher icon.
     */
    String _pushIcon = "ic_launcher";
    String _pushLargeIcon;

    boolean _isTestDevice = false;
    boolean _isCrashReports = false;
    String _billing = BILLING_GOOGLE;

    // app active
    boolean _isAppActive = false;
    /**
     * Together with a non-empty _pushNotifications, decides whether grouped notifications are
     * cleared at app start.
     */
    boolean _isLocalPushEnabled = false;
    /**
     * When non-empty, trackSource uses this value instead of looking it up in the vendor app.
     */
    String _utmSource = null;

    /**
     * Private, so only instance() builds it; every wrapper exists from construction, even before
     * service() has run.
     */
    private MRGService() {
        // controllers
        _appFly = new MRGSAppsFlyer();
        _ga = new MRGSGoogleAnalytics();
        _flurry = new MRGSFlurry();
        _mat = new MRGSMat();
        _samsungBilling = new MRGSSamsungSDK();
        _myTracker = new MRGSMyTracker();
        _chartboost = new MRGSChartboost();
        _googleConversion = new MRGSGoogleConversion();
    }

    /**
     * Synchronized so that concurrent first calls create one instance. Options are applied in
     * layers: the reset defaults first, then the settings file, then any options bundle passed
     * later to service().
     */
    public synchronized static MRGService instance() {
        if (_instance == null) {
            _instance = new MRGService();
            if (mAppContext == null) {
                throw new RuntimeException("MRGS app context is null! Maybe you did not call MRGService.setAppContext() in your Application class.");
            }
            _instance.resetOptions();
            MRGSSettings setting = new MRGSSettings();
            if (setting.readSettingFile(mAppContext)) {
                _instance.changeOptions(setting.getOptions());
            } else {
                MRGSLog.error("Error in processing of file of settings!");
            }
        }
        return _instance;
    }

    /**
     * Always stores the application context, whatever kind of Context the caller passes.
     */
    public static void setAppContext(Context context) {
        Context value = context.getApplicationContext();
        if (mAppContext != value) {
            mAppContext = value;
        }
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static boolean getIsRunService() {
        return _isRun;
    }

    /**
     * Returns the context given to service(), or null before then.
     */
    @Deprecated
    public Context getContext() {
        return _context;       
    }

    /**
     * Builds a new list on each call, in a fixed order that includes the advertising settings
     * reader; setExternalSDKs matches bundle keys against each entry's getSdkName().
     */
    List<MRGSExtSDK> getExtsSDK() {
        LinkedList<MRGSExtSDK> list = new LinkedList<MRGSExtSDK>();
        	list.add(_appFly);
        	list.add(_ga);
        	list.add(MRGSAdvertising.getSettingsReader());
        	list.add(_flurry);
        	list.add(_samsungBilling);
        	list.add(_mat);
        	list.add(_myTracker);
        	list.add(_chartboost);
        	list.add(_googleConversion);
        return list;
    }

    // PUBLIC

    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate loadDelegate, String appId, String secret) {
        service(context, loadDelegate, appId, secret, null);
    }

    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate loadDelegate, String appId, String secret, Bundle options) {
        service(context, loadDelegate, appId, secret, options, null);
    }

    /**
     * Performs the full startup. The other two service overloads reach this one, passing null for
     * the missing bundles.
     */
    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate loadDelegate, String appId, String secret, Bundle options, Bundle sdkBundle) {
        long startTime = System.currentTimeMillis();
        MRGSLog.function();
        MRGSLog.d(String.format("MRGS Initialization (%s:%s)", MRGSVersion.FRAMEWORK_VERSION, MRGSVersion.FRAMEWORK_BUILD));

        // Must come before instance(), which throws when no app context has been stored.
        setAppContext(context);

        MRGService.instance();
        if (_instance != null) {
            // Validation runs after the singleton already exists, so bad credentials leave an
            // instance with file settings but no delegate, Handler or running transfer manager,
            // and _isRun stays false.
            if (appId == null || appId.equals("") || secret == null || secret.length() == 0 ) {
                MRGSLog.error("error initialization MRGService, invalide params");
                return;
            }

            _instance._context = context;

            _loadDelegate = loadDelegate;

            MRGSApplication.instance().setAppId(appId);
            MRGSApplication.instance().setAppSecret(secret);

            // The permission check comes before changeOptions so that an explicit "locations"
            // option wins over the permissions.
            MRGService._instance._locations = (MRGS.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    || MRGS.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION"));

            _instance.changeOptions(options);
            _instance.setExternalSDKs(sdkBundle);

            // The Handler binds to the Looper of the calling thread, so service() must run on a
            // thread that has one, such as the main thread; delegate callbacks then run on that
            // thread.
            _instance.initHandler();

            if (_instance._isCrashReports) {
                MRGSCrashReports.subscribe(Thread.currentThread());
            }

            MRGSLog.v("initialization MRGService!");

            // Throws only in debug mode, and only when the HTTP MIME classes are missing.
            checkRequiredLibraries();

            // Set before the SDK inits, so code that checks getIsRunService() during those inits
            // already sees true.
            _isRun = true;

            _instance._ga.init(context);
            _instance._mat.init(context);
            _instance._appFly.init(context);
            _instance._appFly.sendStart(context);
            _instance._flurry.init(context);
            _instance._myTracker.init(context);
            _instance._chartboost.init(context);

            // Registration runs off the calling thread. A true result is treated as a first run,
            // which tracks install and first run; otherwise the app is treated as updated, and an
            // effective registration is tracked only when reported.
            MRGSThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    if (MRGSApplication.instance().registerApplication()) {
                        MRGService._instance._googleConversion.trackFirstRun();
                        MRGService._instance._mat.trackInstall();
                    } else {
                        MRGService._instance._mat.trackUpdate();
                        if (MRGSApplication.instance().isEffectiveRegistration()) {
                            MRGService._instance._googleConversion.trackEffectiveRegistration();
                        }
                    }
                }
            });
            // From here on, replies to queued requests reach uploadFinished and uploadFailed on
            // this instance.
            MRGSTransferManager.run(_instance);
            // Runs after the transfer manager has started, so the tracking request it may queue
            // can be sent.
            _instance.trackSource(context);

        } else {
            MRGSLog.v("error initialization MRGService!");
        }
        MRGSLog.v("[TIMING] MRGS.service() took " + String.valueOf(System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Reports the install source once. The "MRGSIsSourceSent" flag becomes true only when
     * uploadFinished sees an OK Tracking reply to a request marked VENDOR, so a failed send is
     * tried again at the next service() call.
     */
    private void trackSource(Context context) {
        boolean sourceAlreadySent = MRGS.getUserDefaults("MRGSIsSourceSent", false);
        if (!sourceAlreadySent) {
            String sourceLink = null;
            if (_utmSource != null && _utmSource.length() > 0) {
                sourceLink = _utmSource;
            } else {
                try {
                    // Reading another app's resources needs its package context;
                    // CONTEXT_RESTRICTED loads resources without that app's code.
                    Context sourceAppContext = context.createPackageContext(SOURCE_APP_PACKAGE_NAME, Context.CONTEXT_RESTRICTED);
                    String currentPackageName = context.getPackageName();
                    // Looks for a string resource whose name is this app's package name; for
                    // package "a.b.c", the vendor app must define a string named "a.b.c".
                    int linkId = sourceAppContext.getResources().getIdentifier(currentPackageName, "string", sourceAppContext.getPackageName());
                    // getIdentifier returns 0 when no such resource exists, which leaves
                    // sourceLink null and sends nothing.
                    if (linkId > 0) {
                        sourceLink = sourceAppContext.getResources().getString(linkId);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    MRGSLog.v(String.format("Could not find source app %s", SOURCE_APP_PACKAGE_NAME));
                }
            }
            if (sourceLink != null && sourceLink.length() > 0) {
                // sending data to back-end
                MRGSMap params2Send = new MRGSMap();
                params2Send.put("GET", new MRGSMap("action", "Tracking"));
                params2Send.put("POST", new MRGSMap("tracking", new MRGSMap("utm_source", sourceLink)));
                // The VENDOR flag is what lets uploadFinished tell this request apart from
                // referral tracking, which uses the same "Tracking" action.
                params2Send.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", true).addObject("VENDOR", true));
                MRGSTransferManager.addToSendingBuffer(params2Send);
                // Stored locally when the request is queued, before any confirmation from the back
                // end.
                MRGS.setUserDefaults("MRGSUtmSource", sourceLink);

                // sending data to ext services
                MRGSBroadcastReceiver.onVendorReceive(context, sourceLink);
            }
        }
    }

    /**
     * Does nothing when no delegate is given or no push sender was configured through options or
     * the settings file.
     */
    public void initPush(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        if (delegate != null && !_pushNotifications.equals("")) {
            MRGSLog.v("MRGSPushNotificationHandler.runService - " + _pushNotifications);
            MRGSPushNotificationHandler.runService(_pushNotifications, delegate);
        }
    }

    /**
     * Creates a new wrapper on each call, bound to the stored application context.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return new MRGSSharedPreferences(mAppContext, name);
    }

    // PRIVATE

    private void initHandler() {
        // Runs on the Handler's thread and passes the posted map to the load delegate; it returns
        // false, leaving the message unhandled, for unknown types or payloads that are not an
        // MRGSMap.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int type = msg.arg1;
                if (type == HANDLER_TYPE_SERVER_DATA) {
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof MRGSMap) {
                        MRGSMap clientData = (MRGSMap)obj;
                        _loadDelegate.loadServerDataDidFinished(clientData);
                        return true;
                    }
                } else if (type == HANDLER_TYPE_SERVER_PROMOBANNER) {
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof MRGSMap) {
                        MRGSMap clientData = (MRGSMap)obj;
                        _loadDelegate.loadPromoBannersDidFinished(clientData);
                        return true;
                    }
                }
                return false;
            }
        };
        _handler = new Handler(callback);
    }

    /**
     * Queues the stored referral parameters as a Tracking request and reports whether it did.
     * Nothing is sent before service() has set a context, when no parameters exist, or when they
     * contain the PREF_DEL_FIELD key.
     */
    boolean checkRefferer() {
        boolean result = false;
        if(_context != null) {
            Map<String, String> map = MRGSBroadcastReceiver.retrieveReferralParams();
            MRGSMap params = new MRGSMap();
            params.putAll(map);
            if (params.size() > 0 && !params.containsKey(MRGSBroadcastReceiver.PREF_DEL_FIELD)) {
                MRGSMap params2Send = new MRGSMap();
                params2Send.put("GET", new MRGSMap("action", "Tracking"));
                params2Send.put("POST", new MRGSMap("tracking", params));
                params2Send.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", true));
                MRGSTransferManager.addToSendingBuffer(params2Send);
                result = true;
            }
        }
        return result;
    }

    /**
     * Resets only debug, locations, push, test device and crash report flags; the push icon,
     * billing, local push and utm source keep their field defaults.
     */
    private void resetOptions() {
        MRGSLog.function();

        _debug = false;

        _locations = false;
        _pushNotifications = "";
        _isTestDevice = false;
        _isCrashReports = false;
    }

    /**
     * Overrides only the keys present in the bundle, so a null bundle changes nothing. Values read
     * through casts throw ClassCastException if they have the wrong type, and a
     * NullPointerException if a Boolean is null. The last two keys use getBoolean and getString,
     * which fall back to false and null instead.
     */
    private void changeOptions(Bundle options) {
        MRGSLog.function();
        if (options != null) {
            if (options.containsKey("debug")) {
                _debug = (Boolean) options.get("debug");
            }
            if (options.containsKey("locations")) {
                _locations = (Boolean) options.get("locations");
            }
            if (options.containsKey("pushNotifications")) {
                _pushNotifications = (String) options.get("pushNotifications");
            }
            if (options.containsKey("pushIcon")) {
                _pushIcon = (String) options.get("pushIcon");
            }
            if (options.containsKey("pushLargeIcon")) {
                _pushLargeIcon = (String) options.get("pushLargeIcon");
            }
            if (options.containsKey("testDevice")) {
                _isTestDevice = (Boolean) options.get("testDevice");
            }
            if (options.containsKey("crashReports")) {
                _isCrashReports = (Boolean) options.get("crashReports");
            }
            if (options.containsKey("billing")) {
                _billing = (String) options.get("billing");
            }
            if (options.containsKey("localPushNotification")) {
                _isLocalPushEnabled = options.getBoolean("localPushNotification");
            }
            if (options.containsKey("utmSource")) {
                _utmSource = options.getString("utmSource");
            }
            // Reflection helpers throw their exceptions only in debug mode.
            MRGSReflection.THROW_EXCEPTIONS = _debug;

            // Runs only when a bundle was given; it derives the icon name from the application's
            // icon resource id.
            if (_pushIcon == null || _pushIcon.length() == 0) {
                int iconId = mAppContext.getApplicationInfo().icon;
                _pushIcon = mAppContext.getResources().getResourceEntryName(iconId);
            }
        }
    }

    /**
     * Each SDK in getExtsSDK() reads the nested bundle stored under its own SDK name; SDKs without
     * an entry keep their current settings.
     */
    private void setExternalSDKs(Bundle sdkBundle) {
        if (sdkBundle != null) {
            List<MRGSExtSDK> sdkList = getExtsSDK();
            for (MRGSExtSDK sdk: sdkList) {
                if (sdkBundle.containsKey(sdk.getSdkName())) {
                    sdk.readFromBundle(sdkBundle.getBundle(sdk.getSdkName()));
                }
            }
        }
    }

    /**
     * Fails fast in debug builds when the Apache HTTP MIME classes are not in the app; release
     * builds skip the check.
     */
    private static void checkRequiredLibraries() {
        if (_debug) {
            try {
                Class.forName("org.apache.http.entity.mime.MIME");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("PLEASE, ADD ALL REQUIRED LIBRARIES TO YOU PROJECT - Http Mime");
            }
        }
    }

    public int getServerTime() {
        return _serverTime;
    }

    // MRGSTransferManagerDelegate
    @Override
    public void uploadFinished(String loadData, MRGSMap originalParams) {
        // Parses the JSON reply and switches on its "action" field. Promo code replies go to
        // MRGSPromoCodes, receipt checks go to billing, and ServerData and PromoBanners go to the
        // load delegate; errors for any other action are only logged.
        MRGSLog.function();
        MRGSLog.v("loadData = " + loadData);
        MRGSMap jsonMap = MRGSJson.mapWithString(loadData);

        String action = jsonMap.valueForKey("action").toString();

        if (jsonMap.containsKey("currentTime")) {
            // Updates the server time from any reply that has one, before the action-specific
            // handling below.
            _serverTime = Integer.parseInt(jsonMap.valueForKey("currentTime").toString());
        }

        if (action.equals("createPromoCode") || action.equals("getAllPromoCodes")) {
            Object error = jsonMap.valueForKey("errorText");
            if (error != null) {
                String errorText = error.toString();
                MRGSPromoCodes.instance().requestFail(errorText);
            } else {
                MRGSPromoCodes.instance().requestSuccess(jsonMap);
            }
        } else {
            // An OK Tracking reply clears the stored referral parameters and marks the referrer as
            // checked; the source is marked as sent only when the original request carried VENDOR
            // = true.
            if (action.equals("Tracking") && jsonMap.containsKey("response") && jsonMap.get("response").equals("OK")){
                MRGSBroadcastReceiver.removeReferralParams();
                MRGS.setUserDefaults("MRGSIsRefferChecked", true);
                Object isVendorO = originalParams.getFromPath("SENDING_PARAMS", "VENDOR");
                boolean isVendor = (isVendorO != null) ? (Boolean) isVendorO : false;
                if (isVendor) {
                    MRGS.setUserDefaults("MRGSIsSourceSent", true);
                }
            }

            // Receipt results reach billing only when it has been instantiated and the request was
            // not flagged PAYMENT_STAT_ONLY. The "[SrvAns]" prefix marks server-side errors, while
            // uploadFailed uses "[NetProblem]" for network failures.
            if (action.equals("BankCheckReceipt")) {
                if (MRGSBilling.isInstantiated()) {
                    Object statOnlyO = originalParams.getFromPath("SENDING_PARAMS", "PAYMENT_STAT_ONLY");
                    boolean statOnly = (statOnlyO != null) ? (Boolean)statOnlyO : false;
                    if (!statOnly) {
                        Object error = jsonMap.valueForKey("errorText");
                        Object sq = jsonMap.valueForKey("sq");
                        if (error != null) {
                            String errorText = error.toString();
                            MRGSBilling.instance().requestFail("[SrvAns]" + errorText, sq.toString(), originalParams);
                        } else {
                            MRGSBilling.instance().requestSuccess(jsonMap.valueForKey("response").toString(), sq.toString(), originalParams);
                        }
                    }
                }
            } else {
                // Covers every action other than BankCheckReceipt, including Tracking, which was
                // handled above.
                Object error = jsonMap.valueForKey("errorText");
                if (error != null) {
                    String errorText = error.toString();
                    MRGSLog.v("action = " + action);
                    MRGSLog.v("errorText = " + errorText);
                } else {
                    // Only the response's "client" sub-map is posted, through the Handler, so the
                    // delegate runs on the thread that owns the Handler's Looper and not on the
                    // caller's thread.
                    if (action.equals("ServerData")) {
                        if (_loadDelegate != null) {
                            MRGSMap clientData = (MRGSMap)((MRGSMap)jsonMap.valueForKey("response")).valueForKey("client");
                            if (clientData != null) {
                                Message msg = new Message();
                                msg.arg1 = HANDLER_TYPE_SERVER_DATA;
                                msg.obj = clientData;
                                _handler.sendMessage(msg);
                            }
                        } else {
                            MRGSLog.error("_loadDelegate is null");
                        }
                    } else if (action.equals("PromoBanners")) {
                        if (_loadDelegate != null) {
                            MRGSMap clientData = (MRGSMap)((MRGSMap)jsonMap.valueForKey("response")).valueForKey("client");
                            if (clientData != null) {
                                Message msg = new Message();
                                msg.arg1 = HANDLER_TYPE_SERVER_PROMOBANNER;
                                msg.obj = clientData;
                                _handler.sendMessage(msg);
                            }
                        } else {
                            MRGSLog.error("_loadDelegate is null");
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the action from the failed item's params.GET map. Only BankCheckReceipt and
     * BankFinishReceipt failures reach billing, and only when billing exists and the error text is
     * non-null; no sq value is passed with them.
     */
    @Override
    public void uploadFailed(MRGSMap item, String error, MRGSMap originalParams) {
        MRGSLog.error("uploadFailed error = " + error);
        if ( item != null){
            MRGSMap params = (MRGSMap)item.valueForKey("params");

            if ( params != null ){
                MRGSMap GET = (MRGSMap)params.valueForKey("GET");
                if ( GET != null ){
                    String action = (String)GET.valueForKey("action");
                    MRGSLog.error("action = " + action + " uploadFailed error = " + error);

                    if ( action.equals("BankCheckReceipt")||
                            action.equals("BankFinishReceipt") ){
                        if (MRGSBilling.isInstantiated()) {
                            MRGSPayLog.log("uploadFailed", action + " - " + error);
                            if (error != null) {
                                MRGSBilling.instance().requestFail("[NetProblem] " + action + " - " + error, null, originalParams);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Puts each cookie under its index as a string key, so ["x","y"] becomes {"0":"x","1":"y"};
	 * the request is marked both immediate and secure.
	 */
	public static void mmCookieSend( String[] cookies ){
		MRGSMap cookiesMap = new MRGSMap();
		for ( int i = 0; i < cookies.length; i++ ){
			cookiesMap.addObject( "" + i, cookies[i]);
		}

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "mmCookieSend"));
        params2Send.put("POST", new MRGSMap("cookie", cookiesMap));

        MRGSMap setting = new MRGSMap();
        setting.put("SEND_NOW", true);
        setting.put("SECURE", true);
        params2Send.put("SENDING_PARAMS", setting);

        MRGSTransferManager.addToSendingBuffer(params2Send);
	}

    /**
     * Uses "UserException" as the reason, which keeps these reports apart from the
     * "UncaughtException" reason used by exception().
     */
    public static void sendHandleException(String description) {
        sendHandleException(description, "UserException");
    }

    /**
     * Adds no SENDING_PARAMS, so the request uses the transfer manager's default sending
     * behaviour.
     */
    public static void sendHandleException(String description, String reason) {
        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "HandleException"));
        MRGSMap post = new MRGSMap();
        post.put("Description", description);
        post.put("Reason", reason);
        params2Send.put("POST", post);
        MRGSTransferManager.addToSendingBuffer(params2Send);
    }

    public static void markUserAsCheater(int want, int have){
        markUserAsCheater( want, have, null);
    }

    /**
     * The comment field is left out completely when it is null, not sent empty.
     */
    public static void markUserAsCheater( int want, int have, String comment){
        MRGSMap params2Send = new MRGSMap();
        MRGSMap params = new MRGSMap();
        params.addObject("want", want);
        params.addObject("have", have);
        if ( comment != null )
            params.addObject("comment", comment);
        params2Send.put( "GET", new MRGSMap( "action", "userCheater"));
        params2Send.put( "POST", new MRGSMap( "params", params));
        MRGSTransferManager.addToSendingBuffer(params2Send);
    }

    /**
     * Forwards per-activity start calls to the SDK wrappers on every call. The session, transfer,
     * location, server data and user start-up runs only for the first activity started.
     */
    public void onStart(Activity activity) {
        long startTime = System.currentTimeMillis();
        _isAppActive = true;
        MRGSLog.function();
        MRGSLog.v(activity.getClass().getName() + ".onStart()");
        if (!activity.equals(mCurrentActivity)) {
            mCurrentActivity = activity;
        }

        // The count is still 0 here for the first activity because it is incremented only at the
        // end of this method.
        if ( _activitiesCount == 0 ) {
            MRGSLog.v("App is starting");

            MRGSTransferManager.onResume();
            MRGSApplication.instance().startSession();

            _ga.startSession(activity);

            if (_locations) {
                MRGSLocationService.instance().onResume();
            }

            long unixTime = MRGS.timeUnix();
            long diffTime = unixTime - _timeLastSendServerData;
            MRGSLog.v("diffTime = " + diffTime);
            // Throttles server data loads; with a last load at 1000 and a start at 1100, diff is
            // 100, which is not above 180, so no load happens.
            if (diffTime > 180) {
                _timeLastSendServerData = unixTime;
                MRGSServerData.instance().loadData();
            }
            MRGSUsers.instance().onResume();

            // && binds tighter than ||, so notifications are cleared when a push sender is set or
            // when local push is on.
            if (_pushNotifications != null && _pushNotifications.length() > 0 || _isLocalPushEnabled) {
                MRGSPushNotificationGrouping.instance(activity.getApplicationContext()).clearAll(activity);
            }
        }

        // Billing resumes on every activity start, not only at app start.
        if (MRGSBilling.isInstantiated()) {
            MRGSBilling.instance().onResume();
        }

        _ga.onStart(activity);

        _flurry.onStart(activity);

        _mat.onStart();

        _chartboost.onStart(activity);

        _myTracker.onStart(activity);

        _googleConversion.enableAutomatedUsageReporting();

        _activitiesCount++;
        MRGSLog.v("[TIMING] MRGS.onStart() took " + String.valueOf(System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Mirrors onStart. App-wide pause, session end and memory use update run only when the count
     * drops to zero, while the per-activity SDK stops run on every call.
     */
    public void onStop(Activity activity) {
        MRGSLog.v(activity.getClass().getName() + ".onStop()");
        if (activity.equals(mCurrentActivity)) {
            mCurrentActivity = null;
        }

        _activitiesCount--;

        // app is closing
        if (_activitiesCount == 0) {
            MRGSLog.v("App is closing");

            MRGSDevice.instance().updateHwMemoryUse();

            MRGSTransferManager.onPause();
            MRGSApplication.instance().endSession();

            if (_locations) {
                MRGSLocationService.instance().onPause();
            }

            MRGSUsers.instance().onPause();
        }
        _ga.onStop(activity);

        _flurry.onStop(activity);

        _chartboost.onStop(activity);

        _myTracker.onStop(activity);

        // Recomputed from the count, so the app stays active while another activity is still
        // started.
        _isAppActive = _activitiesCount > 0;
    }

    /**
     * Needs price_amount_micros, price_currency_code and type in the item's dictionary; for
     * example, 990000 micros becomes 990000 * 0.000001 = 0.99. Any Throwable is logged, so a
     * tracking failure never reaches the billing caller.
     */
    void purchaseInfo(MRGSPurchaseItem item) {
        try {
            if (item != null && item.dictionary != null) {
                Object oamount = item.dictionary.get("price_amount_micros");
                Object ocode = item.dictionary.get("price_currency_code");
                Object otype = item.dictionary.get("type");

                if (oamount != null && ocode != null && otype != null) {

                    double amount = Double.valueOf(oamount.toString()) * 0.000001;
                    String code = ocode.toString();
                    String type = otype.toString();

                    _ga.purchaseInfo(item.transactionId, amount, code, type, item.sku, item.title);
                    _appFly.sendPurchase(_context, amount, code);
                    _googleConversion.trackPurchase();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("price", "" + amount);
                    params.put("currency", code);
                    params.put("sku", item.sku);
                    params.put("title", item.title);
                    _flurry.addPayEvent("MRGSpurchase", params);
                }
            }
        } catch (Throwable ex) {
            MRGSLog.error("Fail to track purchase info", ex);
        }
    }

    /**
     * Only the amount and currency are required here. The Chartboost call sits outside the try and
     * runs even when the item or its prices are missing.
     */
    void purchaseInfoMAT(MRGSPurchaseItem item, String data, String sig) {
        try {
            if (item != null && item.dictionary != null) {
                Object oamount = item.dictionary.get("price_amount_micros");
                Object ocode = item.dictionary.get("price_currency_code");

                if (oamount != null && ocode != null) {

                    double amount = Double.valueOf(oamount.toString()) * 0.000001;
                    String code = ocode.toString();

                    _mat.purchaseInfo(amount, code, data, sig);
                }
            }
        } catch (Throwable ex) {
            MRGSLog.error("Fail to track purchase info to MAT", ex);
        }
        _chartboost.trackInAppPurchaseEvent(item, data, sig);
    }

    /**
     * The price is already in USD, so no micros conversion is done; the signature sent with the
     * purchase is empty.
     */
    void purchaseInfoSamsung(MRGSPurchaseItem item, String data, double usdPrice) {
        if (item != null) {
            _ga.purchaseInfo(item.transactionId, usdPrice, "USD", item.type, item.sku, item.title);
            _mat.purchaseInfo(usdPrice, "USD", data, "");
            _appFly.sendPurchase(_context, usdPrice, "USD");

            Map<String, String> params = new HashMap<String, String>();
            params.put("price", "" + usdPrice);
            params.put("currency", "USD");
            params.put("sku", item.sku);
            params.put("title", item.title);
            _flurry.addPayEvent("MRGSpurchase", params);
        }
    }

    // static methods

    static void exception(Thread thread, Throwable e) {

        // Builds a crash report containing the failing thread and a stack snapshot of every live
        // thread, and queues it with SEND_NOW false. It also reports to GA and Flurry, but only
        // when service() has stored a context.
        MRGSLog.error("[UncaughtException] " + e.getLocalizedMessage(), e);

        MRGSMap threadsInfoMap = new MRGSMap();
        Map<Thread, StackTraceElement[]> otherThreadsInfo = Thread.getAllStackTraces();
        Set<Thread> threadsSet = otherThreadsInfo.keySet();
        for (Thread curThread : threadsSet) {
            StackTraceElement[] stackTrace = curThread.getStackTrace();
            String stackTraceString = "";
            for (StackTraceElement element : stackTrace) {
                // Joins the frames with newline separators, one frame per line.
                stackTraceString += element + "\n";
            }
            MRGSMap threadInfo = new MRGSMap();
            threadInfo.addObject("name", curThread.getName());
            threadInfo.addObject("priority", curThread.getPriority());
            threadInfo.addObject("state", curThread.getState().toString());
            threadInfo.addObject("stackTrace", stackTraceString);
            threadsInfoMap.addObject(curThread.getName(), threadInfo);
        }

        MRGSLog.v(threadsInfoMap.toString());

        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));

        MRGSMap params = new MRGSMap();
        params.addObject("ExceptionReason", e.getMessage());
        params.addObject("ExceptionBacktrace", errors.toString());
        params.addObject("threadName", thread.getName());
        params.addObject("threadPriority", thread.getPriority());
        params.addObject("threadState", thread.getState().toString());
        params.addObject("otherThreads", threadsInfoMap);
        params.addObject("Reason", "UncaughtException");

        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "HandleException"));
        params2Send.put("POST", params);
        params2Send.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", false));
        MRGSTransferManager.addToSendingBuffer(params2Send);

        if (_instance != null && _instance._context != null) {
            _instance._ga.sendException(_instance._context, thread.getName(), e);
            _instance._flurry.onError("UncaughtException", thread.getName(), e);
        }
    }

    /**
     * The GA, MAT, AppsFlyer and Flurry methods below hand the call straight to the matching
     * wrapper without any check of their own.
     */
    public void sendGAEvent( String category, String action, String label, Long value){
        _ga.event(category, action, label, value);
    }

    public void sendGAScreen(String screenName){
        _ga.screen(screenName);
    }

    public void sendGASocEvent( String network, String action, String target){
        _ga.socEvent(network, action, target);
    }

    public void sendGATimings( String category, long interval, String name, String label) {
        _ga.timings( category, interval, name, label);
    }

    public void sendMATEvent( String event ){
        _mat.trackAction( event );
    }

    public void sendAFEvent(String eventName, String value){
        _appFly.sendEvent(eventName, value);
    }

    public void flurryEvent(String event){
        _flurry.addEvent(event);
    }
    public void flurryEvent(String event, Map<String, String> params){
        _flurry.addEvent(event, params);
    }
    /**
     * The third argument true asks the Flurry wrapper for a timed event, which the flurryEventStop
     * overloads end.
     */
    public void flurryEventStart(String event, Map<String, String> params){
        _flurry.addEvent(event, params, true);
    }
    public void flurryEventStop(String event){
        _flurry.stopEvent(event);
    }
    public void flurryEventStop(String event, Map<String, String> params){
        _flurry.stopEvent(event, params);
    }

    /**
     * Package-private accessors that give other classes in this package the same wrapper instances
     * that service() initialized.
     */
    MRGSAppsFlyer getAppFly() {
        return _appFly;
    }

    MRGSGoogleAnalytics getGA() {
        return _ga;
    }

    MRGSMat getMAT() {
        return _mat;
    }

    MRGSMyTracker getMyTracker() {
        return _myTracker;
    }

    MRGSGoogleConversion getGoogleConversion() {
        return _googleConversion;
    }
}
