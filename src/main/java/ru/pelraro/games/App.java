/*
 * Application subclass whose onCreate sets up the process-wide services once. These are MRGService
 * with a server-data delegate, AndroidQuery network and bitmap limits, the REST template factory,
 * the Universal Image Loader, the Adman ad adapter, HockeyApp crash reporting and background
 * update checks, and the MCSocial networks. onLowMemory releases only the AndroidQuery bitmap
 * cache.
 */
package ru.pelraro.games;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.my.mcsocial.MCSFacebook;
import com.my.mcsocial.MCSOdnoklassniki;
import com.my.mcsocial.MCSTwitter;
import com.my.mcsocial.MCSVKontakte;
import com.my.mcsocial.MCSocial;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

import ru.pelraro.android.adman.AdmanAdapter;
import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.games.util.RestTemplateFactory;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSServerData;
import ru.pelraro.mrgservice.MRGService;

public class App extends Application {

    private static final String HOCKEY_APP_ID = "YOUR_HOCKEYAPP_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        MRGService.setAppContext(getApplicationContext());            // MRGService инициализация
        // Both delegate callbacks are empty, so the loaded server data and promo banner maps are
        // ignored.
        MRGService.service(this, new MRGSServerData.MRGSServerDataDelegate() {
            @Override
            public void loadServerDataDidFinished(MRGSMap map) {
            }

            @Override
            public void loadPromoBannersDidFinished(MRGSMap map) {

            }
        }, "YOUR_MRGS_APP_ID", "YOUR_MRGS_SECRET");


        initAndroidQuery();
        RestTemplateFactory.init(this);
        initImageLoader();

        // Cache period 0 and the single "showcaseGames" format are set on the params before init,
        // and update() is called right after init.
        AdmanParams admanParams = new AdmanParams(6001);
        admanParams.setCachePeriod(0);
        admanParams.addFormat("showcaseGames");
        AdmanAdapter.getInstance().init(this, admanParams);
        AdmanAdapter.getInstance().update();

        // Returning true from shouldAutoUploadCrashes makes CrashManager send stored crash reports
        // without asking the user.
        CrashManager.register(this, HOCKEY_APP_ID, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
        // Background update checks are registered with the same HockeyApp id that crash reporting
        // uses.
        UpdateManager.registerForBackground(getApplicationContext(), HOCKEY_APP_ID, null);


        // MCSocial is initialised before the per-network setParams calls below.
        MCSocial.init(getApplicationContext());

        MCSFacebook.setParams("YOUR_FACEBOOK_APP_ID");
        MCSVKontakte.setParams("YOUR_VK_APP_ID");
        MCSTwitter.setParams(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret), "twitter://callback");
        MCSOdnoklassniki.setParams("YOUR_OK_APP_ID", "YOUR_OK_PUBLIC_KEY", "YOUR_OK_SECRET_KEY");
    }

    /**
     * Both AjaxCallback and BitmapAjaxCallback are limited to 3 concurrent network requests, and
     * every request times out after 10 * 1000 = 10000 ms.
     */
    private void initAndroidQuery() {
        AjaxCallback.setNetworkLimit(3);
        AjaxCallback.setTimeout(10 * 1000);  // установить таймаут на все запросы в 10 секунд
        BitmapAjaxCallback.setIconCacheLimit(20);
        BitmapAjaxCallback.setNetworkLimit(3);
        BitmapAjaxCallback.setCacheLimit(20);       // MAX бандлов на экране может быть 20
        // The pixel limits count 4 bytes per pixel, so 200 * 200 * 4 = 160000 and 1000 * 1000 * 4
        // = 4000000.
        BitmapAjaxCallback.setPixelLimit(200 * 200 * 4); //  200x200 пикселей в RGBA
        BitmapAjaxCallback.setMaxPixelLimit(1000 * 1000 * 4); // 1000x1000 пикселей в RGBA

        String state = Environment.getExternalStorageState();
        // The external cache directory is used only when external storage is mounted; otherwise
        // AQUtility keeps its default cache directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File ext = getApplicationContext().getExternalCacheDir(); // для APPII 8+
            AQUtility.setCacheDir(ext);
        }
    }

    @Override
    public void onLowMemory() {
        // Only AndroidQuery's bitmap cache is cleared; the Universal Image Loader memory cache is
        // left as it is.
        BitmapAjaxCallback.clearCache();
    }

    /**
     * Configures the image loader in these ways. The memory cache is bounded by usage frequency to
     * 2 * 1024 * 1024 = 2097152 bytes. The disc cache has no size limit, lives in the StorageUtils
     * cache directory and names its files by hash code. Cached images are capped at 480x800 and
     * saved as PNG with quality 75. Three download threads run at NORM_PRIORITY - 2 = 3.
     */
    public void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs() // Not necessary in common
                .build();
        // The singleton is initialised here in onCreate, before any screen can ask it to load
        // images.
        ImageLoader.getInstance().init(config);
    }

}
