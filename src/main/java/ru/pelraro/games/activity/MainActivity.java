package ru.pelraro.games.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.android.adman.AdmanAdapter;
import ru.pelraro.android.adman.models.banners.ShowcaseBanner;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;
import ru.pelraro.games.R;
import ru.pelraro.games.adapter.DrawerAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.PostPushRegisterCommand;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.UpdatesDto;
import ru.pelraro.games.fragment.BaseFragment;
import ru.pelraro.games.fragment.FilteredListFragment;
import ru.pelraro.games.fragment.GamesFragment;
import ru.pelraro.games.fragment.NewsFragment;
import ru.pelraro.games.util.GCMUtil;
import ru.pelraro.games.util.RestTemplateFactory;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.view.SettingsView;

/**
 * Hosts the navigation drawer and swaps the content fragment for the chosen drawer position.
 * Position 7 opens settings or login instead of a fragment.
 */
public class MainActivity extends AnalyticsFragmentActivity {
    public static final String SELECTED_TAB_EXTRA = "SELECTED_TAB_EXTRA";
    public static final int READ_LATER_ITEM = 5;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private ActionBarDrawerToggle mDrawerToggle;
    private BaseFragment mCurrentFragment;
    private final List<HotsDto> mHots = new ArrayList<HotsDto>();
    private final List<String> mItemTitles = new ArrayList<String>();
    private DrawerAdapter mDrawerAdapter;
    private SettingsView mSettingsView;
    private static final int AUTH_REQUEST = 161;
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Flattens the banners of every showcase section, in section order, into drawer highlight
     * entries.
     */
    private final AdmanAdapter.UpdateListener mAdmanUpdateListener = new AdmanAdapter.UpdateListener() {
        @Override
        public void onUpdate() {
            final ArrayList<ShowcaseBanner> bannerList = new ArrayList<ShowcaseBanner>();
            List<ShowcaseSection> sections = AdmanAdapter.getInstance().getShowcaseSections();
            for (ShowcaseSection section : sections) {
                List<ShowcaseBanner> banners = section.getBanners();
                bannerList.addAll(banners);
            }

            // The full list is built before mHots is touched, so mHots is never left partly
            // filled.
            final ArrayList<HotsDto> tmp = new ArrayList<HotsDto>();
            for (ShowcaseBanner banner : bannerList) {
                HotsDto hot = new HotsDto();
                hot.setPicture(banner.getIconHDUrl());
                hot.setResizedPicture(banner.getIconUrl());
                hot.setDescr(banner.getDescription());
                hot.setCaption(banner.getTitle());
                hot.setBanner(banner);
                tmp.add(hot);
            }

            // mHots is changed in place rather than replaced because the drawer adapter was given
            // this same list object.
            mHots.clear();
            mHots.addAll(tmp);
            mDrawerAdapter.notifyDataSetChanged();
        }

        // Errors are ignored, so the drawer keeps whatever highlights it showed before.
        @Override
        public void onError(String s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Titles must be loaded before the adapter is built and before selectItem reads
        // mItemTitles by position.
        initActionBar();

        initItemTitles();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mDrawerListView = (ListView) findViewById(R.id.main_left_drawer);
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerToggle = new DrawerToggle(this, mDrawerLayout);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerAdapter = new DrawerAdapter(this, mItemTitles, mHots);
        mDrawerListView.setAdapter(mDrawerAdapter);

        // With no extra, position 0 is used, which falls to the default news branch.
        selectItem(getIntent().getIntExtra(SELECTED_TAB_EXTRA, 0));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is set and a refresh is requested each time the activity becomes visible,
        // not just once.
        AdmanAdapter.getInstance().setUpdateListener(mAdmanUpdateListener);
        AdmanAdapter.getInstance().update();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A login result only redraws the drawer; a cancelled login changes nothing. Other request
        // codes go to the superclass.
        if (requestCode == AUTH_REQUEST) {
            if (resultCode == RESULT_OK) {
                mDrawerAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // No items are added; returning true still lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The drawer toggle takes the home button tap to open or close the drawer before any other
        // handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the current fragment, then closes the settings view, and only then
        // leaves the activity.
        if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()){
            if (mSettingsView != null && mSettingsView.isShowing()) {
                mSettingsView.dismiss();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Swaps fragments in the main content view
     */
    private void selectItem(final int position) {
        // Position 7 never replaces the fragment or the title. A logged-in user gets the settings
        // view; otherwise login starts and its result arrives in onActivityResult.
        if (position == 7) {
            if (SharedPreferencesUtil.isAuth(this)) {
                createSettingsView();

                mSettingsView.show(findViewById(R.id.main_content_frame));
            } else {
                AuthorizationActivity.startForResult(this, AUTH_REQUEST);
            }
        } else {

            // Positions 0, 6 and anything unlisted show news. Position must still be below the
            // title count, because the title lookup below uses it as an index.
            switch (position) {
                case 1:
                    mCurrentFragment = new GamesFragment();
                    clearCounter("games");
                    break;
                case 2:
                    mCurrentFragment = FilteredListFragment.createInstance("video");
                    clearCounter("video");
                    break;
                case 3:
                    mCurrentFragment = FilteredListFragment.createInstance("articles");
                    clearCounter("articles");
                    break;
                // Events clears no counter.
                case 4:
                    mCurrentFragment = NewsFragment.createInstance("events");
                    break;
                // Read later clears the "important" counter, not one named after itself.
                case READ_LATER_ITEM:
                    mCurrentFragment = NewsFragment.createInstance("readlater");
                    clearCounter("important");
                    break;
                default:
                    mCurrentFragment = NewsFragment.createInstance("news");
                    clearCounter("news");
                    break;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.main_content_frame, mCurrentFragment).commit();

            // Highlight the selected item, update the title, and close the drawer
            final String itemTitle = mItemTitles.get(position);
            getSupportActionBar().setTitle(itemTitle);
            mDrawerAdapter.setCurrentMenuItemHighlighted(itemTitle);
        }

        // This runs for every position, including settings and login, so the drawer always closes.
        mDrawerAdapter.notifyDataSetChanged();
        mDrawerLayout.closeDrawer(mDrawerListView);
    }

    /**
     * Inits color, type face, logo etc of action bar
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TypefaceUtil.setCustomSherlockTitleStyle(this);

        getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);
    }

    private void initItemTitles() {
        // The order of this resource array sets the positions that selectItem switches on.
        final String[] itemTitles = getResources().getStringArray(R.array.drawer_tiltes);
        mItemTitles.clear();
        Collections.addAll(mItemTitles, itemTitles);
    }

    private void createSettingsView() {
        // The settings view is built once and reused. The account text is refreshed every time it
        // is shown.
        if (mSettingsView == null) {
            mSettingsView = new SettingsView(this);
            mSettingsView.setLogoutListener(new SettingsView.LogoutListener() {
                @Override
                public void onSettingsLogout() {
                    // Logout clears cookies and the auth flag, stores an empty AuthDto, redraws
                    // the drawer, hides settings, then unregisters push in the background.
                    RestTemplateFactory.clearCookies();
                    SharedPreferencesUtil.setAuth(getApplicationContext(), false);
                    SharedPreferencesUtil.setAuth(getApplicationContext(), new AuthDto());
                    mDrawerAdapter.notifyDataSetChanged();
                    mSettingsView.dismiss();
                    unregisterPushToken(getApplicationContext());
                }
            });
        }

        mSettingsView.setAccount(SharedPreferencesUtil.getUserMail(this));
    }

    /**
     * Static, and given the application context, so the background job holds no reference to the
     * activity.
     */
    private static void unregisterPushToken(final Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String regId = GCMUtil.getCurrentRegistrationId(context);
                // An empty registration id means nothing is registered, so no request is sent.
                if (!"".equals(regId)) {
                    PostPushRegisterCommand command = new PostPushRegisterCommand(false, regId);
                    CommandExecutor.executeCommand(context, command);
                }
            }
        });
    }

    /**
     * Implements behavior for drawer menu items click
     */
    private final class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            selectItem(position);

        }
    }

    /**
     * Drawer toggle class
     */
    private final class DrawerToggle extends ActionBarDrawerToggle {

        /**
         * Constructor
         *
         * @param activity
         * @param drawerLayout
         */
        public DrawerToggle(final Activity activity, final DrawerLayout drawerLayout) {

            super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        }
    }

    /**
     * Returns null if the row with DEFAULT_ID is missing or if any exception occurs. This runs on
     * the caller's thread.
     */
    private static UpdatesDto getUpdate(Context ctx) {
        UpdatesDto dto = null;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
            Dao<UpdatesDto, Integer> updateDao = helper.getUpdateDao();
            dto = updateDao.queryForId(UpdatesDto.DEFAULT_ID);
        } catch (Exception ex) {
        } finally {
            OpenHelperManager.releaseHelper();
        }

        return dto;
    }

    /**
     * If no updates row exists, nothing changes. An unknown counter name zeroes no field, but the
     * row is still pushed to the adapter and saved.
     */
    protected void clearCounter(String counterName) {
        final UpdatesDto update = getUpdate(getApplicationContext());
        if (update != null) {
            if (counterName.equals("news")) {
                update.setNews(0);
            } else if (counterName.equals("articles")) {
                update.setArticles(0);
            } else if (counterName.equals("games")) {
                update.setGames(0);
            } else if (counterName.equals("video")) {
                update.setVideo(0);
            } else if (counterName.equals("important")) {
                update.setImportant(0);
            }
            // The adapter gets the zeroed counts at once. The database write follows in the
            // background, and a failure there is only logged, so the screen and the stored row can
            // differ.
            mDrawerAdapter.setUpdates(update);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    DatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
                    try {
                        Dao<UpdatesDto, Integer> updateDao = helper.getUpdateDao();
                        updateDao.createOrUpdate(update);
                    } catch (Exception ex) {
                        SLog.e(LOG_TAG, "Fail to save updates to db", ex);
                    } finally {
                        OpenHelperManager.releaseHelper();
                    }

                    return null;
                }
            }.execute();
        }

    }

}
