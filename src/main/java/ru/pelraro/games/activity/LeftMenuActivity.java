/*
 * Hosts the left drawer menu that content screens extend: onCreate builds a DrawerAdapter over the
 * string-array titles plus a shared hots list, and a tap on a row goes to selectItem. selectItem
 * matches the tapped title against menu strings loaded by fillMenuIdItems, then either starts a
 * section screen and finishes this one, or handles login. The login row shows a full-screen
 * account overlay if signed in, with logout, profile, cache and font-size controls, or else starts
 * authorization for a result. onStart subscribes to ad showcase updates, whose banners refill hots
 * in place. Static helpers read and zero the stored unread counters.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Arrays;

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
import ru.pelraro.games.util.DialogUtil;
import ru.pelraro.games.util.GCMUtil;
import ru.pelraro.games.util.RestTemplateFactory;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.mrgservice.MRGService;

/**
 * Сайдбар меню
 */
public class LeftMenuActivity extends AnalyticsFragmentActivity {

	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private String currentHighlightedMenuItem;
	private DrawerAdapter drawerTitlesAdapter;
	private ArrayList<HotsDto> hots;

	// пункты сайдбара
	private String newsItemsMenuId;
	private String calendarItemsMenuId;
	private String pagesItemsMenuId;
	private String gamesItemsMenuId;
	private String videoItemsMenuId;
	private String readLaterItemsMenuId;
	private String loginMnuId;

	private static final int AUTH_REQUEST = 161;
	private View accountView;
	private TextView accountViewInfoHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title read here is currentHighlightedMenuItem, which is only set when a subclass
		// calls setCurrentHighlightedMenuItem before this super.onCreate runs.
		initActionBar();

		// The adapter keeps this same list instance, so the update listener later refills it in
		// place and only has to notify the adapter.
		hots = new ArrayList<HotsDto>();

		drawerLayout = (DrawerLayout) findViewById(R.id.activity_drawer_layout);
		drawerListView = (ListView) findViewById(R.id.activity_drawer_list);

		// route items (pages)
		drawerTitlesAdapter = new DrawerAdapter(this,
				getDrawerTitlesArray(), hots);
		drawerTitlesAdapter
				.setCurrentMenuItemHighlighted(currentHighlightedMenuItem);
		drawerListView.setAdapter(drawerTitlesAdapter);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_menu, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {

			}

			public void onDrawerOpened(View drawerView) {

			}
		};

		// Registering the toggle as drawer listener keeps the home indicator in step with the
		// drawer's open and closed states.
		drawerLayout.setDrawerListener(drawerToggle);

		drawerListView.setOnItemClickListener(new DrawerItemClickListener());

		initAccountView(this);

		fillMenuIdItems(this);
		// A position of -1 fails the position >= 0 test, so nothing is navigated at start-up.
		selectItem(-1);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is set before update() so that the result of this update reaches the
		// drawer.
		AdmanAdapter.getInstance().setUpdateListener(
				this.updateListener);
		AdmanAdapter.getInstance().update();
	}

	@Override
	public void onBackPressed() {
		// While the account overlay is visible, back only hides it and the activity stays open.
		if (accountView != null && accountView.getVisibility() == View.VISIBLE) {
			accountView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AUTH_REQUEST) {
			if (resultCode == RESULT_OK) {
				// A successful login only refreshes the drawer rows, so the adapter can redraw the
				// login entry for the new auth state.
				drawerTitlesAdapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Установка активного пункта меню задается в наследуемых классах
	 * 
	 * @param currentHighlightedMenuItem
	 */
	protected void setCurrentHighlightedMenuItem(String currentHighlightedMenuItem) {
		this.currentHighlightedMenuItem = currentHighlightedMenuItem;
	}

	protected void initAccountView(final Context ctx) {

		// The overlay is inflated with no parent and later added over the whole window with
		// addContentView, starting hidden.
		accountView = getLayoutInflater().inflate(R.layout.account_info_part,
				null);
		accountView.setVisibility(View.GONE);

		accountViewInfoHeader = (TextView) accountView
				.findViewById(R.id.account_info_item_header);
		View accountViewInfoExit = accountView
				.findViewById(R.id.account_info_item_exit);
		View accountViewInfoProfile = accountView
				.findViewById(R.id.account_info_item_profile);
		final View accountCacheCheckbox = accountView
				.findViewById(R.id.account_info_cache);

		accountViewInfoExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.createConfirmLogoutDialog(ctx,
						new DialogUtil.ConfirmedActivity() {

							@Override
							public void confirm() {
								// Logout clears cookies, the auth flag and the stored AuthDto,
								// then refreshes the drawer, hides the overlay and unregisters the
								// push token in the background.
								RestTemplateFactory.clearCookies();
								SharedPreferencesUtil.setAuth(ctx, false);
								SharedPreferencesUtil
										.setAuth(ctx, new AuthDto());
								drawerTitlesAdapter.notifyDataSetChanged();
								accountView.setVisibility(View.GONE);
								unregisterPushToken();
							}
						});
			}
		});

		accountViewInfoProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WebViewActivity.start(ctx);
			}
		});

		final Checkable cacheCheckbox = (Checkable) accountCacheCheckbox
				.findViewById(R.id.account_info_cache_check);
		// The checkbox starts from the stored preference; a tap on the whole row toggles it and
		// saves the new state.
		cacheCheckbox.setChecked(SharedPreferencesUtil.getCacheEnabled(ctx));

		accountCacheCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cacheCheckbox.toggle();
				SharedPreferencesUtil.setCacheEnabled(ctx,
						cacheCheckbox.isChecked());
			}
		});

		final SeekBar fontSizeBar = (SeekBar) accountView
				.findViewById(R.id.account_info_font_size_bar);

		final int minFontSize = getResources().getInteger(
				R.integer.min_font_size);

		// The bar runs from 0 to max minus min, and progress is an offset from the minimum: with
		// min 12 and max 24 the bar range is 12, a stored size of 16 shows progress 4, and moving
		// to 7 saves 19.
		fontSizeBar.setMax(getResources().getInteger(R.integer.max_font_size)
				- minFontSize);
		fontSizeBar.setProgress(SharedPreferencesUtil
				.getFontSize(LeftMenuActivity.this) - minFontSize);

		fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every change is saved at once, including programmatic ones, because fromUser is
				// not checked.
				SharedPreferencesUtil.setFontSize(LeftMenuActivity.this,
						minFontSize + progress);
			}
		});

		getWindow().addContentView(
				accountView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Выбор пункта меню
	 * 
	 * @param position
	 */
	protected void selectItem(int position) {
		if (position >= 0) {
			// Navigation rests on matching the tapped title text against the menu strings from
			// fillMenuIdItems, so the drawer array and those strings must hold the same text; a
			// title matching none does nothing.
			String item = getDrawerTitlesArray().get(position);
			if (item.equals(newsItemsMenuId)) {
				ArticlesListActivity.startArticlesActivity(this,
						"news");
				// Each section branch finishes this screen after starting the next one, so only
				// one menu-based screen stays on the back stack.
				finish();
			} else if (item.equals(gamesItemsMenuId)) {
				MRGService.instance().flurryEvent("pc/whatsplay");
				WhatsplayGroupChooserActivity.start(this);
				finish();
			} else if (item.equals(videoItemsMenuId)) {
				FilteredArticlesListActivity.startArticlesActivity(this,
						"video");
				finish();
			} else if (item.equals(pagesItemsMenuId)) {
				FilteredArticlesListActivity.startArticlesActivity(this,
						"articles");
				finish();
			} else if (item.equals(calendarItemsMenuId)) {
				ArticlesListActivity.startArticlesActivity(this,
						"events");
				finish();
			} else if (item.equals(readLaterItemsMenuId)) {
				ArticlesListActivity.startArticlesActivity(this,
						"readlater");
				finish();
			} else if (item.equals(loginMnuId)) {
				if (SharedPreferencesUtil.isAuth(this)) {
					drawerLayout.closeDrawers();

					// "Вы зашли как ..."
					String auth = String.format(
							getString(R.string.entered_as),
							SharedPreferencesUtil.getUserMail(this));
					accountViewInfoHeader.setText(auth);
					accountView.setVisibility(View.VISIBLE);
				} else {
					// The result comes back to onActivityResult under AUTH_REQUEST.
					AuthorizationActivity.startForResult(
							LeftMenuActivity.this, AUTH_REQUEST);
				}
			}
		}
	}

	/**
	 * A new list is built from the resources on each call; selectItem relies on its order matching
	 * the adapter rows.
	 */
	protected ArrayList<String> getDrawerTitlesArray() {
		String[] titles = getResources().getStringArray(
				R.array.drawer_tiltes);
		return new ArrayList<String>(Arrays.asList(titles));
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the indicator match a drawer that was open before
		// recreation.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home icon by opening or closing the drawer; other items go to the
		// superclass.
		return (drawerToggle.onOptionsItemSelected(item)) ? true : super
				.onOptionsItemSelected(item);
	}

	/**
	 * Инициализация стандартного actionBar
	 */
	private void initActionBar() {
		getSupportActionBar().setTitle(currentHighlightedMenuItem);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		TypefaceUtil.setCustomSherlockTitleStyle(this);

		getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo_menu);
	}


	private void fillMenuIdItems(Context context) {
		newsItemsMenuId = context.getString(R.string.menu_item_news);
		gamesItemsMenuId = context.getString(R.string.menu_item_games);
		videoItemsMenuId = context.getString(R.string.menu_item_video);
		pagesItemsMenuId = context.getString(R.string.menu_item_pages);
		calendarItemsMenuId = context.getString(R.string.menu_item_calendar);
		readLaterItemsMenuId = context.getString(R.string.menu_item_read_later);
		loginMnuId = context.getString(R.string.menu_item_login);
	}

	private AdmanAdapter.UpdateListener updateListener = new AdmanAdapter.UpdateListener() {

		public void onUpdate() {
			ArrayList<ShowcaseBanner> banners = new ArrayList<ShowcaseBanner>();
			// Banners from every showcase section are flattened into one list, then each is mapped
			// to a HotsDto that keeps the banner itself.
			for (ShowcaseSection sc : AdmanAdapter.getInstance()
					.getShowcaseSections()) {
				banners.addAll(sc.getBanners());
			}
			ArrayList<HotsDto> temp = new ArrayList<HotsDto>();
			for (ShowcaseBanner sb : banners) {
				HotsDto hotItem = new HotsDto();
				hotItem.setPicture(sb.getIconHDUrl());
				hotItem.setResizedPicture(sb.getIconUrl());
				hotItem.setDescr(sb.getDescription());
				hotItem.setCaption(sb.getTitle());
				hotItem.setBanner(sb);
				temp.add(hotItem);
			}
			// The new rows are built in temp first, so hots is emptied and refilled in one step
			// just before notifying the adapter.
			hots.clear();
			hots.addAll(temp);
			drawerTitlesAdapter.notifyDataSetChanged();
		}

		public void onError(String errorMessage) {
		}
	};

	private void unregisterPushToken() {
		// The registration lookup and server call run off the UI thread; the unregister command is
		// sent only when the stored id is non-empty.
		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				String regId = GCMUtil
						.getCurrentRegistrationId(getApplicationContext());
				if (!"".equals(regId)) {
					// server unregister
					PostPushRegisterCommand command = new PostPushRegisterCommand(
							false, regId);
					CommandExecutor.executeCommand(
							getApplicationContext(), command);
				}
			}

		});
	}


    /**
     * Reads the single counters row under UpdatesDto.DEFAULT_ID; any exception is swallowed and
     * yields null, and the helper taken by getHelper is always released in finally.
     */
    protected static UpdatesDto getUpdate(Context ctx){
        UpdatesDto updateDto=null;
        try {
            DatabaseHelper dbh= OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
            Dao<UpdatesDto, Integer> updateDao = dbh.getUpdateDao();
            updateDto=updateDao.queryForId(UpdatesDto.DEFAULT_ID);
        } catch (Exception e) {

        } finally {
            OpenHelperManager.releaseHelper();
        }
        return updateDto;
    }

    /**
     * Zeroes the counter named news, articles, games, video or important on the loaded row;
     * another name changes nothing but still rewrites the row. If no row could be read, nothing
     * happens.
     */
    protected static void clearCouner(String counterName,final Context ctx){
        final UpdatesDto update=getUpdate(ctx);
        if(update!=null) {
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
            // The row is changed in memory on the calling thread, and only the createOrUpdate
            // write runs in the background, with its own helper acquire and release; write errors
            // are swallowed.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    DatabaseHelper dbh = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
                    try {
                        Dao<UpdatesDto, Integer> updateDao = dbh.getUpdateDao();
                        updateDao.createOrUpdate(update);

                    } catch (Exception e) {

                    } finally {
                        OpenHelperManager.releaseHelper();
                    }
                    return null;
                }
            }.execute();
        }
    }
}
