/*
 * Binds article records to news_list_item rows through a holder that caches the row's views and
 * fonts. populateForm sets the title, a type label looked up from the article value, the formatted
 * publish date and the picture, which the image loader fetches with a fade-in. The layout's date
 * header is hidden on every bind. The loader and options are static and rebuilt by each adapter
 * constructor, and the holder's typefaces are static and reloaded by each holder.
 */
package ru.pelraro.games.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.util.TypefaceUtil;

public class GameAttachesAdapter extends ArrayAdapter<ArticleDto> {

	private LayoutInflater lInflater;
	/**
	 * Static so the static NewsHolder can reach them; every new adapter replaces the shared
	 * options.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;

	public GameAttachesAdapter(Context context, List<ArticleDto> attaches) {
		super(context, R.layout.news_list_item, attaches);
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();
		// The black placeholder shows while loading, and resetViewBeforeLoading clears a recycled
		// row's old picture before the new one fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.black_placeholder)
				.resetViewBeforeLoading()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new FadeInBitmapDisplayer(300))
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder attachHolder;
		// A row is inflated once and gets a holder; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.news_list_item, parent, false);
			attachHolder = new NewsHolder(convertView);
			convertView.setTag(attachHolder);
		} else {
			attachHolder = (NewsHolder) convertView.getTag();
		}
		attachHolder.populateForm(getItem(position));

		return convertView;
	}

	private static class NewsHolder {

		private Context context;
		private ImageView newsIconView;
		private TextView dateView;
		private TextView typeTextView;
		private TextView titleView;
		private TextView dateHeaderTextView;

		/**
		 * Static, so every holder constructor overwrites them and all holders share the most
		 * recently loaded typefaces.
		 */
		private static Typeface robotLight;
		private static Typeface robotRegular;
		
		public NewsHolder(View view) {
			this.context = view.getContext();

			NewsHolder.robotLight = TypefaceUtil.get(context, TypefaceUtil.ROBOTO_LIGHT);
			NewsHolder.robotRegular = TypefaceUtil.get(context, TypefaceUtil.ROBOTO);

			newsIconView = (ImageView) view.findViewById(R.id.row_news_icon);
			dateView = (TextView) view.findViewById(R.id.row_news_date_text);
			typeTextView = (TextView) view.findViewById(R.id.row_news_type_text);
			titleView = (TextView) view.findViewById(R.id.row_news_title_text);
			dateHeaderTextView = (TextView) view.findViewById(R.id.row_news_date_header_text);

			dateView.setTypeface(robotLight);
			typeTextView.setTypeface(robotLight);
			titleView.setTypeface(robotRegular);
		}

		@SuppressLint("SimpleDateFormat")
		public void populateForm(ArticleDto model) {

			titleView.setText(model.getName());
			// Hidden on each bind, so a row never shows the date header even after recycling.
			dateHeaderTextView.setVisibility(View.GONE);

			// The type label is looked up in the map from SearchItemDto by the article value.
			typeTextView.setText(SearchItemDto.getTransliteHashMap(context).get(model.getArticle()));

			// Formatted in the default locale, with the month written out in full.
			SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm");
			dateView.setText(formatter.format(model.getPublishDate()));

			// The picture is loaded asynchronously with the shared options; the memory and disc
			// caches avoid fetching it again when the row is rebound.
			imageLoader.displayImage(model.getPicture(), newsIconView, options);
		}
	}
}
