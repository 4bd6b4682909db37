/*
 * Drives two ad placements, a showcase and an optional fullscreen one, through an ad library
 * reached by class name via MRGSReflection; the only exception is the listener base class, which
 * is extended directly. SettingsReader is a singleton that is fed key/value settings through the
 * MRGSExtSDK base. createInstance then builds one _Adman wrapper and one _AdmanParams per
 * placement. Calls go in the order load, open, close and release; load initialises the wrapper
 * with its params on first use and attaches a listener. AdmanListener turns library callbacks into
 * LoadDelegate calls tagged with the placement type.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

public class MRGSAdvertising {
    /**
     * Set on every createInstance call, so it holds the most recently built service; it is null
     * until the first one.
     */
    private static MRGSAdvertising mLastInstance = null;

    /**
     * Both wrappers stay null when create finds the feature disabled. The fullscreen one also
     * stays null unless a positive fullscreen slot id was configured, which is why only the
     * fullscreen methods check it for null.
     */
    private _Adman mShowcaseAdman = null;
    private _Adman mFullscreenAdman = null;

    private static final String ADMAN_CLASS = "ru.pelraro.android.adman.Adman";
    private static final String ADMAN_LISTENER_CLASS = "ru.pelraro.android.adman.AdmanListener";
    private static final String ADMAN_PARAMS_CLASS = "ru.pelraro.android.adman.AdmanParams";
    private static final String AD_FORMAT_CLASS = "ru.pelraro.android.adman.AdFormat";
    private static final String CUSTOM_PARAMS_DATA_PROVIDER_CLASS = "ru.pelraro.android.adman.providers.CustomParamsDataProvider";

    private MRGSAdvertising() {
    }

    /**
     * create configures the instance before mLastInstance publishes it. create throws
     * RuntimeException when the feature is enabled but the library class is missing, and then
     * nothing is stored.
     */
    public static MRGSAdvertising createInstance(Activity activity) {
        MRGSAdvertising service = new MRGSAdvertising();
        service.create(activity);
        mLastInstance = service;
        return service;
    }

    public synchronized static MRGSAdvertising getLastInstance() {
        return mLastInstance;
    }

    static synchronized SettingsReader getSettingsReader() {
        return SettingsReader.instance();
    }

    /**
     * Collects the two slot ids from the settings the base class hands to setParam. As a lazily
     * created singleton it lets create and isEnabled read the same values.
     */
    static class SettingsReader extends MRGSExtSDK {
        private Integer mSlotId = null;
        private Integer mFullscreenSlotId = null;

        private static SettingsReader mInstance;

        private synchronized static SettingsReader instance() {
            if (null == mInstance) {
                mInstance = new SettingsReader();
            }
            return mInstance;
        }

        private SettingsReader() {
        }

        /**
         * Only the two slot keys are kept and any other key is ignored. Integer.valueOf throws
         * NumberFormatException for a non-numeric value such as "12a", and a repeated key
         * overwrites the earlier value.
         */
        @Override
        protected void setParam(final String key, final String value) {
            if ("slotId".equals(key)) {
                mSlotId = Integer.valueOf(value);
            } else if ("fullscreenSlotId".equals(key)) {
                mFullscreenSlotId = Integer.valueOf(value);
            }
        }

        @Override
        String getSdkName() {
            return "Adman";
        }

        @Override
        boolean isEnable() {
            // Adds a requirement of API level 9 or higher on top of the base class's own check.
            return super.isEnable() && (Build.VERSION.SDK_INT >= 9);
        }
    }

    /**
     * Does nothing when disabled. Each load replaces the previous listener, so only the delegate
     * passed to the latest load receives callbacks.
     */
    public void loadShowcase(final LoadDelegate delegate) {
        if (isEnabled()) {
            if (!mShowcaseAdman.isInitialized()) {
                // Initialisation waits for the first load and uses the params built in create, so
                // title or status-bar setters called before then have already been applied to the
                // object passed here.
                mShowcaseAdman.init(mShowcaseParams);
            }
            AdmanListener listener = new AdmanListener(AdvertisingType.SHOWCASE, delegate);
            mShowcaseAdman.setListener(listener);
            mShowcaseAdman.load();
        }
    }

    /**
     * Shows the showcase using the format string read from the library's static field.
     */
    public void openShowcase() {
        if (isEnabled()) {
            mShowcaseAdman.start(_AdFormat.SHOWCASE_GAMES);
        }
    }

    /**
     * Edits the same params object that the first load passes to init.
     */
    public void setShowcaseHideStatusBar(final boolean val) {
        if (isEnabled()) {
            mShowcaseParams.setHideStatusbarForFullscreen(val);
        }
    }

    /**
     * Also does nothing when no fullscreen placement was configured, since mFullscreenParams is
     * then null.
     */
    public void setFullscreenHideStatusBar(final boolean val) {
        if (isEnabled() && mFullscreenParams != null) {
            mFullscreenParams.setHideStatusbarForFullscreen(val);
        }
    }

    /**
     * Mirrors loadShowcase but is skipped when no fullscreen slot was configured.
     */
    public void loadFullscreen(final LoadDelegate delegate) {
        if (isEnabled() && mFullscreenAdman != null) {
            if (!mFullscreenAdman.isInitialized()) {
                mFullscreenAdman.init(mFullscreenParams);
            }

            AdmanListener listener = new AdmanListener(AdvertisingType.FULLSCREEN, delegate);
            mFullscreenAdman.setListener(listener);
            mFullscreenAdman.load();
        }
    }

    public void openFullscreen() {
        if (isEnabled() && mFullscreenAdman != null) {
            mFullscreenAdman.start(_AdFormat.FULLSCREEN);
        }
    }

    /**
     * Built in create alongside the matching wrappers and kept so the later setters can change
     * them.
     */
    private _AdmanParams mShowcaseParams = null;
    private _AdmanParams mFullscreenParams = null;

    public void setShowcaseTitle(final String title) {
        if (isEnabled()) {
            mShowcaseParams.setAppwallTitle(title);
        }
    }

    public static enum AdvertisingType {
        SHOWCASE, FULLSCREEN,
    }

    /**
     * Bridges library callbacks to a LoadDelegate for one placement type. Load errors and general
     * errors are only logged, never forwarded. Exceptions thrown by the delegate are caught and
     * logged, so they do not propagate into the library.
     */
    private static class AdmanListener extends ru.pelraro.android.adman.AdmanListener {
        private final LoadDelegate mListener;
        private final AdvertisingType mType;

        private AdmanListener(final AdvertisingType type, final LoadDelegate listener) {
            mType = type;
            mListener = listener;
        }

        /**
         * Reports success only when loaded is positive. withNotification becomes true if any
         * listed format equals this listener's placement format. For a SHOWCASE listener given
         * [FULLSCREEN, SHOWCASE_GAMES], the second entry sets it true; for a FULLSCREEN listener
         * given only [SHOWCASE_GAMES], it stays false. A null array leaves it false.
         */
        @Override
        public void onLoadComplete(final int loaded, final String[] formatsWithNotification) {
            MRGSLog.v("AdmanListener.OnLoadCompele " + loaded + " formatsWithNotification = " + Arrays.toString(formatsWithNotification));
            boolean withNotification = false;
            try {
                if (formatsWithNotification != null) {
                    for (String format : formatsWithNotification) {
                        switch (mType) {
                            case SHOWCASE:
                                withNotification |= format.equals(_AdFormat.SHOWCASE_GAMES);
                                break;
                            case FULLSCREEN:
                                withNotification |= format.equals(_AdFormat.FULLSCREEN);
                                break;
                        }
                    }
                }
                if (mListener != null && loaded > 0) {
                    mListener.onLoadComplete(mType, withNotification);
                }
            } catch (Throwable e) {
                Log.e("Adman", "Listener onLoadComplete Exception " + e.getMessage(), e);

            }
        }

        @Override
        public void onLoadError() {
            Log.e("Adman", "OnLoadError");
        }

        /**
         * Forwarded only when a delegate was given; a null delegate is accepted throughout this
         * listener.
         */
        @Override
        public void onNoAd() {
            Log.v("Adman", "onNoAd");
            try {
                if (mListener != null) {
                    mListener.onNoAd(mType);
                }
            } catch (Throwable e) {
                Log.e("Adman", "Listener onNoAd Exception " + e.getMessage(), e);

            }
        }

        @Override
        public void onError() {
            Log.e("Adman", "OnError");
        }

        /**
         * Tells the delegate the ad was viewed to the end; the log line comes after the delegate
         * call.
         */
        @Override
        public void onComplete() {
            try {
                if (mListener != null) {
                    mListener.onViewComplete(mType);
                }
            } catch (Throwable e) {
                Log.e("Adman", "Listener onComplete Exception " + e.getMessage(), e);

            }
            Log.v("Adman", "OnComplete");
        }
    }

    /**
     * Callbacks a caller supplies to loadShowcase or loadFullscreen. Each call receives the
     * placement type, so one delegate can serve both placements.
     */
    public interface LoadDelegate {
        public void onLoadComplete(AdvertisingType type, boolean withNotification);

        public void onNoAd(AdvertisingType type);

        public void onViewComplete(AdvertisingType type);
    }

    public void closeShowcase() {
        if (isEnabled()) {
            mShowcaseAdman.stop();
        }
    }

    public void closeFullscreen() {
        if (isEnabled() && mFullscreenAdman != null) {
            mFullscreenAdman.stop();
        }
    }

    /**
     * Destroys the library object but keeps the wrapper; _Adman.isDestroyed can report that state.
     */
    public void releaseShowcase() {
        if (isEnabled()) {
            mShowcaseAdman.destroy();
        }
    }

    public void releaseFullscreen() {
        if (isEnabled() && mFullscreenAdman != null) {
            mFullscreenAdman.destroy();
        }
    }

    /**
     * Builds the placements only when enabled. Each placement gets its own
     * _CustomParamsDataProvider, filled with the app id, device id and current user id as read
     * once at this call.
     */
    private void create(Activity activity) {
        if (isEnabled()) {
            // Being enabled in settings without the library on the classpath is treated as a
            // configuration error and fails immediately.
            if (!MRGSReflection.isClassExists(ADMAN_CLASS)) {
                throw new RuntimeException("Adman is enabled in MRGService.xml but JAR-library does not included");
            } else {
                mShowcaseAdman = new _Adman(activity);

                _CustomParamsDataProvider customParams = new _CustomParamsDataProvider();
                customParams.setMrgsAppId(MRGSApplication.instance().getAppId());
                customParams.setMrgsId(MRGSDevice.instance().getOpenUDID());
                customParams.setMrgsUserId(MRGSUsers.instance().getCurrentUserId());

                // mSlotId is non-null here because isEnabled checked it. It is unboxed to int for
                // the params constructor.
                mShowcaseParams = new _AdmanParams(SettingsReader.instance().mSlotId);
                mShowcaseParams.addFormat(_AdFormat.SHOWCASE_GAMES);
                mShowcaseParams.setCustomParams(customParams);
                mShowcaseParams.setMyCom(true);
                mShowcaseParams.setHideStatusbarForFullscreen(true);
                // A cache period of 0 is set only for the showcase; the fullscreen params are left
                // without this call.
                mShowcaseParams.setCachePeriod(0);

                Integer fullscreenSlotId = SettingsReader.instance().mFullscreenSlotId;
                // A slot id of 0 or below counts as not configured. For example, fullscreenSlotId
                // = 0 leaves both fullscreen fields null and turns every fullscreen method into a
                // no-op.
                if (fullscreenSlotId != null && fullscreenSlotId > 0) {
                    mFullscreenAdman = new _Adman(activity);

                    customParams = new _CustomParamsDataProvider();
                    customParams.setMrgsAppId(MRGSApplication.instance().getAppId());
                    customParams.setMrgsId(MRGSDevice.instance().getOpenUDID());
                    customParams.setMrgsUserId(MRGSUsers.instance().getCurrentUserId());

                    mFullscreenParams = new _AdmanParams(SettingsReader.instance().mFullscreenSlotId);
                    mFullscreenParams.addFormat(_AdFormat.FULLSCREEN);
                    mFullscreenParams.setCustomParams(customParams);
                    mFullscreenParams.setMyCom(true);
                    mFullscreenParams.setHideStatusbarForFullscreen(true);
                }
            }
        }
    }

    /**
     * Needs the base enable flag, API level 9 or higher, and a parsed slotId. A fullscreen slot on
     * its own enables nothing.
     */
    private boolean isEnabled() {
        return SettingsReader.instance().isEnable() && SettingsReader.instance().mSlotId != null;
    }

    /**
     * Holds one library object created with the given Context and forwards each call by method
     * name through MRGSReflection.
     */
    static class _Adman {
        private final MRGSReflection.Instance mInstance;

        _Adman(final Context context) {
            mInstance = MRGSReflection.createInstance(ADMAN_CLASS, new Class[]{Context.class}, context);
        }

        boolean isDestroyed() {
            return (Boolean) mInstance.invokeMethod("isDestroyed");
        }

        void destroy() {
            mInstance.invokeMethod("destroy");
        }

        /**
         * The reflective lookup uses the library's params class, resolved through the reflection
         * cache, and passes the library object unwrapped from the _AdmanParams.
         */
        void init(_AdmanParams params) {
            try {
                Class<?> clazz = MRGSReflection.ReflectionCache.getClass(ADMAN_PARAMS_CLASS);
                mInstance.invokeMethod("init", new Class[]{clazz}, params.mInstance.getOriginalInstance());
            } catch (ClassNotFoundException ex) {
                MRGSLog.error("Fail to init Adman", ex);
                // A missing class is only logged unless MRGSReflection.THROW_EXCEPTIONS is set, in
                // which case it is rethrown inside a RuntimeException. setListener and
                // setCustomParams follow the same rule.
                if (MRGSReflection.THROW_EXCEPTIONS) {
                    throw new RuntimeException(ex);
                }
            }
        }

        /**
         * Wraps the returned object in a new _AdmanParams, so it is a different wrapper from the
         * one passed to init.
         */
        _AdmanParams getParams() {
            Object pr = mInstance.invokeMethod("getParams");
            return new _AdmanParams(new MRGSReflection.Instance(pr));
        }

        void setListener(ru.pelraro.android.adman.AdmanListener admanListener) {
            try {
                Class<?> clazz = MRGSReflection.ReflectionCache.getClass(ADMAN_LISTENER_CLASS);
                mInstance.invokeMethod("setListener", new Class[]{clazz}, admanListener);
            } catch (ClassNotFoundException ex) {
                MRGSLog.error("Fail to set listener to Adman", ex);
                if (MRGSReflection.THROW_EXCEPTIONS) {
                    throw new RuntimeException(ex);
                }
            }
        }

        void load() {
            mInstance.invokeMethod("load");
        }

        void start(final String format) {
            mInstance.invokeMethod("start", new Class[]{String.class}, format);
        }

        void stop() {
            mInstance.invokeMethod("stop");
        }

        /**
         * The reflective result is cast to Boolean and unboxed, so a null result would throw
         * NullPointerException.
         */
        boolean isInitialized() {
            return (Boolean) mInstance.invokeMethod("isInitialized");
        }
    }

    /**
     * Wraps a library params object. The int constructor creates a new one for a slot id, and the
     * other constructor adopts an existing instance, as getParams does.
     */
    static class _AdmanParams {
        private final MRGSReflection.Instance mInstance;

        _AdmanParams(MRGSReflection.Instance instance) {
            mInstance = instance;
        }

        _AdmanParams(final int slotID) {
            mInstance = MRGSReflection.createInstance(ADMAN_PARAMS_CLASS,
                    new Class[]{int.class}, slotID);

        }

        void addFormat(final String format) {
            mInstance.invokeMethod("addFormat", new Class[]{String.class}, format);
        }

        void setCustomParams(_CustomParamsDataProvider customParams) {
            try {
                Class<?> clazz = MRGSReflection.ReflectionCache.getClass(CUSTOM_PARAMS_DATA_PROVIDER_CLASS);
                mInstance.invokeMethod("setCustomParams",
                        new Class[]{clazz},
                        customParams.mInstance.getOriginalInstance());
            } catch (ClassNotFoundException ex) {
                MRGSLog.error("Fail to set custom params for Adman", ex);
                if (MRGSReflection.THROW_EXCEPTIONS) {
                    throw new RuntimeException(ex);
                }
            }
        }

        void setAppwallTitle(final String title) {
            mInstance.invokeMethod("setAppwallTitle", new Class[]{String.class}, title);
        }

        void setMyCom(boolean flag) {
            mInstance.invokeMethod("setMyCom", new Class[]{boolean.class}, flag);
        }

        void setHideStatusbarForFullscreen(boolean flag) {
            mInstance.invokeMethod("setHideStatusbarForFullscreen", new Class[]{boolean.class}, flag);
        }

        void setCachePeriod(long period) {
            mInstance.invokeMethod("setCachePeriod", new Class[]{long.class}, period);
        }
    }

    /**
     * The format strings are read from the library's static fields when this class is first
     * initialised, which normally happens in create, so they match whatever values the library
     * defines.
     */
    static class _AdFormat {
        static final String SHOWCASE_GAMES;
        static final String FULLSCREEN;

        static {
            SHOWCASE_GAMES = (String) MRGSReflection.getStaticField(AD_FORMAT_CLASS, "SHOWCASE_GAMES");
            FULLSCREEN = (String) MRGSReflection.getStaticField(AD_FORMAT_CLASS, "FULLSCREEN");
        }
    }

    /**
     * Carries the ids that create attaches to each placement's params; the library object is built
     * with its no-argument constructor.
     */
    static class _CustomParamsDataProvider {
        private final MRGSReflection.Instance mInstance;

        _CustomParamsDataProvider() {
            mInstance = MRGSReflection.createInstance(CUSTOM_PARAMS_DATA_PROVIDER_CLASS);
        }

        void setMrgsAppId(final String appId) {
            mInstance.invokeMethod("setMrgsAppId", new Class[]{String.class}, appId);
        }

        void setMrgsUserId(final String userId) {
            mInstance.invokeMethod("setMrgsUserId", new Class[]{String.class}, userId);
        }


        void setMrgsId(final String openUdid) {
            mInstance.invokeMethod("setMrgsId", new Class[]{String.class}, openUdid);
        }
    }
}
