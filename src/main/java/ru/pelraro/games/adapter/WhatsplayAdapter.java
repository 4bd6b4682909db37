/*
 * Binds GameDto items to list rows whose layout depends on the type given to the constructor. Type
 * 2 shows a release date, types 1 and 3 show a rating when it is above zero, and type 4 or any
 * other value shows a three-line description with an 80 dp icon. A tap on a row opens GameActivity
 * for that game's id, and a long press shows the description in a PopupWindow anchored under the
 * row. A single popup is held in an adapter field for all rows, so a new long press dismisses the
 * previous one, and dismissPopup lets the owner close it. The caller must keep firstVisibleItem
 * current through setFirstVisibleItem, because popup height, offset and background depend on it.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.GameActivity;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.util.TypefaceUtil;

public class WhatsplayAdapter extends ArrayAdapter<GameDto> {

	private LayoutInflater lInflater;

	private static DisplayImageOptions options;

	private static ImageLoader imageLoader;

	/**
	 * Formats a date as the day, the full month name and a four-digit year, using the default
	 * locale.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd MMMM yyyy");

	/**
	 * The popup from the latest long press. Each long press replaces it, so at most this one is
	 * shown by the adapter.
	 */
	private PopupWindow popup;
	
	/**
	 * Index of the first row on screen, set from outside. Rows more than one past it get the
	 * offset, fixed-height popup style.
	 */
	private int firstVisibleItem;
	
	private int type;
	
	/**
	 * getDimensionPixelOffset truncates the dimension to whole pixels, while getDimensionPixelSize
	 * rounds popupHeight and keeps it at least one pixel if nonzero.
	 */
	private int popupOffset;
	
	private int popupHeight;

	public WhatsplayAdapter(Context context, ArrayList<GameDto> objects, int type) {
		super(context, R.layout.whatsplay_list_item, objects);
		this.type = type;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.black_placeholder)
				.resetViewBeforeLoading()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new FadeInBitmapDisplayer(300))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		popupOffset = context.getResources().getDimensionPixelOffset(R.dimen.popup_offset);
		popupHeight = context.getResources().getDimensionPixelSize(R.dimen.popup_height);
	}
	
	/**
	 * Can be called before any long press, since a null popup is skipped.
	 */
	public void dismissPopup() {
		if(popup != null) {
			popup.dismiss();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder holder;
		if(convertView == null) {
			convertView = lInflater.inflate(R.layout.whatsplay_list_item, parent, false);
			holder = new NewsHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}
		holder.populateForm(getItem(position), position, convertView);
		return convertView;
	}

	public void setFirstVisibleItem(int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
	}
	
	/**
	 * Scales dp by the display density and truncates. For example, 80 dp at density 1.5 gives 120
	 * px.
	 */
	private int dpTopix(int dp) {
		Resources r = getContext().getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
	
	/**
	 * A non-static inner class, so it reads and writes the adapter's popup, type and
	 * firstVisibleItem, and uses getContext and getItem.
	 */
	private class NewsHolder {

		LinearLayout rootView;

		ImageView newsIconView;

		TextView titleView;

		TextView platormView;

		TextView dateView;

		TextView ratingTitleView;

		TextView ratingView;
		
		private TextView popupTextView;

		public NewsHolder(View convertView) {
			rootView = (LinearLayout) convertView.findViewById(R.id.root_layout);
			newsIconView = (ImageView) convertView.findViewById(R.id.row_news_icon);
			titleView = (TextView) convertView.findViewById(R.id.row_title_text);
			platormView = (TextView) convertView.findViewById(R.id.row_platforms_text);
			dateView = (TextView) convertView.findViewById(R.id.row_game_date_text);
			ratingTitleView = (TextView) convertView.findViewById(R.id.row_rait_text);
			ratingView = (TextView) convertView.findViewById(R.id.row_rait_val_text);
			titleView.setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO));
			platormView.setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO_LIGHT));
			dateView.setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO_LIGHT));
			ratingTitleView.setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO_LIGHT));
			ratingView.setTypeface(TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO));
		}
		
		/**
		 * Builds a fresh popup for the row and stores it in the adapter's popup field, replacing
		 * the old reference. The background is rows-dependent: with firstVisibleItem 5, position 7
		 * passes 7 > 6 and gets bg_popup, while positions 5 and 6 get bg_popup_first.
		 */
		private void configurePopupWindow(final int position) {
			View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_view, null, false);
			popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
			popup.setBackgroundDrawable(null);
			popupTextView = (TextView) popupView.findViewById(R.id.text_view);
			popupTextView.setText(getItem(position).getDescription());
			popupTextView.setBackgroundResource(position > firstVisibleItem + 1 ? R.drawable.bg_popup : R.drawable.bg_popup_first);
			popupTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the popup's text closes it.
					popup.dismiss();
				}
			});
		}

		public void populateForm(GameDto game, final int position, View convertView) {
			titleView.setText(Html.fromHtml(game.getName()));
			imageLoader.displayImage(game.getPicture(), newsIconView, options);
			
			// Platform lists are cut to one line and end in an ellipsis.
			platormView.setMaxLines(1);
			platormView.setEllipsize(TextUtils.TruncateAt.END);
			platormView.setText(game.getPlatforms());
			
			// type is fixed for the adapter, so every row takes the same branch. Each branch still
			// sets the visibility of every view it depends on, because rows are recycled between
			// games.
			if(type == 2) {
				dateView.setVisibility(View.VISIBLE);
				// The release date is given to Date(long) as milliseconds since the epoch and
				// inserted into the whatsplay_date_pattern string.
				dateView.setText(getContext().getString(R.string.whatsplay_date_pattern, TIME_FORMAT.format(new Date(game.getReleaseDate()))));
				ratingView.setVisibility(View.GONE);
				ratingTitleView.setVisibility(View.GONE);
			} else if(type == 3 || type == 1) {
				dateView.setVisibility(View.GONE);
				// Both rating views are hidden for a rating of zero or less. They are made visible
				// again otherwise, since a recycled row may have hidden them for another game.
				if(game.getRating() > 0) {
					ratingView.setVisibility(View.VISIBLE);
					ratingTitleView.setVisibility(View.VISIBLE);
					ratingView.setText("" + game.getRating());
				} else {
					ratingView.setVisibility(View.GONE);
					ratingTitleView.setVisibility(View.GONE);
				}
			} else if(type == 4) {
				ratingTitleView.setVisibility(View.VISIBLE);
				ratingTitleView.setMaxLines(3);
				ratingTitleView.setEllipsize(TextUtils.TruncateAt.END);
				ratingTitleView.setText(game.getDescription());
				
				// New RelativeLayout params place the text below the title and to the right of the
				// icon. They only take effect if the view's parent is a RelativeLayout.
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.BELOW, R.id.row_title_text);
				p.addRule(RelativeLayout.RIGHT_OF, R.id.row_news_icon);
				ratingTitleView.setLayoutParams(p);
				
				dateView.setVisibility(View.GONE);
				ratingView.setVisibility(View.GONE);
				platormView.setVisibility(View.GONE);
				
				// The icon's existing layout params are changed in place to 80 dp on each side.
				newsIconView.getLayoutParams().height = dpTopix(80);
				newsIconView.getLayoutParams().width = dpTopix(80);
			} else {
				ratingTitleView.setVisibility(View.VISIBLE);
				String description = game.getDescription();
				// An empty description empties the text a recycled row had from another game.
				if(!TextUtils.isEmpty(description)) {
					ratingTitleView.setMaxLines(3);
					ratingTitleView.setEllipsize(TextUtils.TruncateAt.END);
					ratingTitleView.setText(description);
				} else {
					// An empty description leaves maxLines and ellipsize at whatever the row had
					// before.
					ratingTitleView.setText("");
				}
				
				dateView.setVisibility(View.GONE);
				ratingView.setVisibility(View.GONE);
				platormView.setVisibility(View.GONE);
				
				newsIconView.getLayoutParams().height = dpTopix(80);
				newsIconView.getLayoutParams().width = dpTopix(80);
			}
			
			rootView.setClickable(true);
			
			// The listeners are recreated on every bind and capture the current position, so a
			// recycled row acts on its new item.
			rootView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(popup != null) {
						popup.dismiss();
					}
					// Any open popup, from this row or another, is dismissed before a new one is
					// built. Rows more than one past firstVisibleItem get the fixed popupHeight
					// and are raised by popupOffset, while the top two visible rows wrap content
					// with no offset. Returning true consumes the long press so the click listener
					// does not also fire.
					configurePopupWindow(position);
					popup.setHeight(position > firstVisibleItem + 1 ? popupHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
					popup.showAsDropDown(rootView, 0, position > firstVisibleItem + 1 ? -popupOffset : 0);
					return true;
				}
			});
			
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The game id is read through getItem(position) at the moment of the tap.
					GameActivity.startGameActivity(getContext(), getItem(position).getId(), "");
				}
			});
		}
	}
}
