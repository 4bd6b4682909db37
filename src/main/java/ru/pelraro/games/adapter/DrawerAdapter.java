/*
 * Builds the navigation drawer from a list of title strings and picks one of three row kinds by
 * comparing each title with localized menu strings: a hots strip, a login row and plain menu rows.
 * Plain rows show an icon, switch to a blue icon and the focused color for the title passed to
 * setCurrentMenuItemHighlighted, and show a new-item count from an UpdatesDto. That UpdatesDto is
 * loaded from the database at construction or supplied later through setUpdates. The login row
 * reads the auth state from SharedPreferencesUtil on every bind. The hots row fills itself after
 * layout with as many HotItemView children as fit its width. Both constructors call fillConstants,
 * and getItemViewType needs the identifiers it loads.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.adman.AdmanAdapter;
import ru.pelraro.games.R;
import ru.pelraro.games.activity.HotsActivity;
import ru.pelraro.games.db.DatabaseHelper;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.dto.UpdatesDto;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.view.compound.HotItemView;

public class DrawerAdapter extends ArrayAdapter<String> {
	/**
	 * Row kinds returned by getItemViewType; getView uses them to choose a layout and a holder.
	 */
	private static final int TYPE_HOTS = 0;
	private static final int TYPE_LOGIN = 1;
	private static final int TYPE_DRAWER_ITEM = 2;

	private LayoutInflater inflater;

	private Typeface robotoMedium;

	private String newsItemsMenuId;
	private String gamesItemsMenuId;
	private String videoItemsMenuId;
	private String hotsItemsMenuId;
	private String loginItemsMenuId;
	private String pagesItemsMenuId;
	private String calendarItemsMenuId;
	private String importantItemsMenuId;
	private String currentMenuItemHighlighted;

	private int textColor;
	private int textColorFocused;
	private UpdatesDto updatesDto;
	/**
	 * Defaults to an empty list, so an adapter built with the first constructor shows a hots strip
	 * with no items.
	 */
	private List<HotsDto> hots = new ArrayList<>();

	public DrawerAdapter(Context context, List<String> titleList) {
		super(context, R.layout.drawer_item, titleList);
		inflater = LayoutInflater.from(context);
		robotoMedium = TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO);

		fillConstants(context);
	}

	public DrawerAdapter(Context context, List<String> titleList, List<HotsDto> hotsDtoList) {
		super(context, R.layout.drawer_item, titleList);
		inflater = LayoutInflater.from(context);
		robotoMedium = TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO);

		// for hots
		hots = hotsDtoList;
		// fillConstants runs last, and it must run before any getView because getItemViewType
		// dereferences the hots and login identifiers.
		fillConstants(context);
	}

	public void setCurrentMenuItemHighlighted(String currentMenuItemHighlighted) {
		this.currentMenuItemHighlighted = currentMenuItemHighlighted;
	}

	public void setUpdates(UpdatesDto updatesDto) {
		this.updatesDto = updatesDto;
	}

	@Override
	public int getItemViewType(int position) {
		String item = getItem(position);
		// Titles are matched by string equality against resource strings; any title equal to
		// neither the hots nor the login string becomes a plain menu row.
		return hotsItemsMenuId.equals(item) ? TYPE_HOTS : loginItemsMenuId.equals(item) ? TYPE_LOGIN : TYPE_DRAWER_ITEM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_HOTS) {
			// A recycled view may belong to another row kind, so the class of the tag is checked
			// before reuse. A hots row has nothing to bind per call, and a reused one is returned
			// as it is.
			if (convertView == null || !(convertView.getTag() instanceof HotsHolder)) {
				convertView = inflater.inflate(R.layout.drawer_hots_item, parent, false);
				final HotsHolder viewHolder = new HotsHolder(convertView, getContext());
				convertView.setTag(viewHolder);
			}
		} else if (getItemViewType(position) == TYPE_LOGIN) {
			LoginHolder viewHolder;
			if (convertView == null || !(convertView.getTag() instanceof LoginHolder)) {
				convertView = inflater.inflate(R.layout.drawer_single_item, parent, false);
				viewHolder = new LoginHolder(convertView, getContext());
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (LoginHolder) convertView.getTag();
			}
			// The auth state is read on every bind rather than cached, so the row follows the
			// stored login whenever the list redraws it.
			if (SharedPreferencesUtil.isAuth(getContext())) {
				viewHolder.setStateLoggedIn(SharedPreferencesUtil.getUserMail(getContext()));
			} else {
				viewHolder.setStateLoggedOut();
			}

		} else {
			ViewHolder viewHolder;
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(R.layout.drawer_item, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.inflate(getItem(position));
		}

		return convertView;
	}

	private void fillConstants(Context context) {
		hotsItemsMenuId = context.getString(R.string.menu_item_hots);
		loginItemsMenuId = context.getString(R.string.menu_item_login);
		newsItemsMenuId = context.getString(R.string.menu_item_news);
		gamesItemsMenuId = context.getString(R.string.menu_item_games);
		videoItemsMenuId = context.getString(R.string.menu_item_video);
		pagesItemsMenuId = context.getString(R.string.menu_item_pages);
		calendarItemsMenuId = context.getString(R.string.menu_item_calendar);
		importantItemsMenuId = context.getString(R.string.menu_item_read_later);
		textColor = context.getResources().getColor(R.color.menu_drawer_text_color);
		textColorFocused = context.getResources().getColor(R.color.menu_drawer_text_color_focused);

		// This loads the initial counters; setUpdates replaces them later, and the new values take
		// effect on the next bind.
		updatesDto = getUpdate(context);

	}

	/**
	 * The helper is released in finally so acquire and release stay paired even when the query
	 * throws. Any exception leaves the result null, and getNewUpdates then reports 0 for every
	 * title.
	 */
	private UpdatesDto getUpdate(Context ctx) {
		UpdatesDto updatesDto = null;

		try {
			DatabaseHelper helper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
			Dao<UpdatesDto, Integer> updateDao = helper.getUpdateDao();
			updatesDto = updateDao.queryForId(UpdatesDto.DEFAULT_ID);
		} catch (Exception e) {
			// no stored updates: counters stay hidden
		} finally {
			OpenHelperManager.releaseHelper();
		}

		return updatesDto;
	}

	/**
	 * Maps a menu title to its counter field. Calendar, hots, login and unmatched titles return 0,
	 * and so does every title when updatesDto is null.
	 */
	private int getNewUpdates(String code) {
		if (updatesDto != null) {

			if (code.equals(newsItemsMenuId)) {
				return updatesDto.getNews();
			} else if (code.equals(pagesItemsMenuId)) {
				return updatesDto.getArticles();
			} else if (code.equals(videoItemsMenuId)) {
				return updatesDto.getVideo();
			} else if (code.equals(importantItemsMenuId)) {
				return updatesDto.getImportant();
			} else if (code.equals(gamesItemsMenuId)) {
				return updatesDto.getGames();
			}
		}
		return 0;
	}

	private class ViewHolder {
		private TextView name;
		private TextView newItemsCount;

		public ViewHolder(View row) {
			name = (TextView) row.findViewById(R.id.drawer_item_text);
			newItemsCount = (TextView) row.findViewById(R.id.drawer_item_new_items);

			name.setTypeface(robotoMedium);
			newItemsCount.setTypeface(robotoMedium);
		}

		public void inflate(String item) {

			name.setText(item);
			// The count appears only when it is positive; GONE otherwise removes the badge's space
			// from the row.
			if (getNewUpdates(item) > 0) {
				newItemsCount.setText("" + getNewUpdates(item));
				newItemsCount.setVisibility(View.VISIBLE);
			} else {
				newItemsCount.setVisibility(View.GONE);
			}
			// Colors are reset to the normal color on every bind, because a reused holder may
			// still carry the focused color from the item it last showed.
			name.setTextColor(textColor);
			newItemsCount.setTextColor(textColor);

			// For each known title, the blue icon and focused color are applied only when it
			// equals currentMenuItemHighlighted; a null highlight leaves every row in its normal
			// style.
			if (item.equals(newsItemsMenuId)) {
				if (currentMenuItemHighlighted != null && currentMenuItemHighlighted.equals(newsItemsMenuId)) {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_blue, 0, 0, 0);
					name.setTextColor(textColorFocused);
				} else {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news, 0, 0, 0);
				}

			} else if (item.equals(gamesItemsMenuId)) {
				if (currentMenuItemHighlighted != null && currentMenuItemHighlighted.equals(gamesItemsMenuId)) {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.games_blue, 0, 0, 0);
					name.setTextColor(textColorFocused);
				} else {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.games, 0, 0, 0);
				}
			} else if (item.equals(videoItemsMenuId)) {

				if (currentMenuItemHighlighted != null && currentMenuItemHighlighted.equals(videoItemsMenuId)) {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_blue, 0, 0, 0);
					name.setTextColor(textColorFocused);
				} else {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video, 0, 0, 0);
				}
			} else if (item.equals(pagesItemsMenuId)) {
				if (currentMenuItemHighlighted != null && currentMenuItemHighlighted.equals(pagesItemsMenuId)) {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pages_blue, 0, 0, 0);
					name.setTextColor(textColorFocused);
				} else {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pages, 0, 0, 0);
				}

			} else if (item.equals(calendarItemsMenuId)) {
				if (currentMenuItemHighlighted != null && currentMenuItemHighlighted.equals(calendarItemsMenuId)) {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_blue, 0, 0, 0);
					name.setTextColor(textColorFocused);
				} else {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar, 0, 0, 0);
				}
			} else if (item.equals(importantItemsMenuId)) {
				if (currentMenuItemHighlighted != null && currentMenuItemHighlighted.equals(importantItemsMenuId)) {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.important_blue, 0, 0, 0);
					name.setTextColor(textColorFocused);
				} else {
					name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.important, 0, 0, 0);
				}
			}
		}

	}

	private class HotsHolder {
		public HotsHolder(View row, Context ctx) {
			final LinearLayout hotItems = (LinearLayout) row.findViewById(R.id.items);

			final Context tempContext = ctx;

			// The row's width is zero until layout, so filling is deferred to a global layout
			// listener. The listener stays registered and fires on later layout passes too, which
			// is why it only adds items while the row is still empty.
			ViewTreeObserver vto = hotItems.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// fill the row once, with as many hot items as fit its width
					if (hotItems.getChildCount() <= 0) {
						int availableWidth = hotItems.getWidth();
						int currentWidth = 0;
						for (HotsDto dto : hots) {
							HotItemView v = new HotItemView(tempContext);
							v.setItem(dto);
							// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the
							// view's natural width.
							v.measure(0, 0);
							int width = v.getMeasuredWidth();

							currentWidth += width;
							// The strict comparison keeps only items that end before the edge:
							// with a width of 300 and items 120 px wide, the totals 120 and 240
							// are added, 360 stops the loop, and an item ending at exactly 300
							// would also be dropped.
							if (currentWidth < availableWidth) {
								// An ad show is reported only for items actually added, so each
								// dto reaching this point must carry a banner.
								AdmanAdapter.getInstance().adShowsHandler(dto.getBanner().getId());
								hotItems.addView(v);
							} else {
								break;
							}

						}
					}
				}
			});
			Button openAllButton = (Button) row.findViewById(R.id.open_all_btn);
			openAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens HotsActivity with an empty list instead of the hots this adapter
					// holds.
					HotsActivity.start(getContext(), new ArrayList<>());
				}
			});

		}
	}

	private class LoginHolder {
		private TextView name;
		private Context ctx;

		public LoginHolder(View row, Context ctx) {
			name = (TextView) row.findViewById(R.id.drawer_item_text);
			name.setTextColor(getContext().getResources().getColor(R.color.menu_drawer_text_color));
			name.setTypeface(robotoMedium);
			this.ctx = ctx;
		}

		/**
		 * For a logged-in user, the stored mail is shown with the settings icon; otherwise
		 * setStateLoggedOut shows the login label and icon.
		 */
		public void setStateLoggedIn(String id) {
			name.setText(id);
			name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings, 0, 0, 0);
		}

		public void setStateLoggedOut() {
			name.setText(ctx.getString(R.string.login));
			name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login, 0, 0, 0);
		}

	}
}
