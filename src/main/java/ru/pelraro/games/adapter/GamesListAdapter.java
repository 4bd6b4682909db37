/*
 * Binds GameDto items to list rows, each showing the game name rendered from HTML and its picture
 * loaded by Universal Image Loader. getView reuses recycled rows through a NewsHolder kept in the
 * view's tag, so the view lookups run once per inflated row and not on every bind. The loader and
 * display options are static and are reassigned by every constructor call, so all instances use
 * the options built by the latest one.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.text.Html;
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

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.GameDto;

public class GamesListAdapter extends ArrayAdapter<GameDto> {

	private LayoutInflater lInflater;

	private static DisplayImageOptions options;

	private static ImageLoader imageLoader;

	public GamesListAdapter(Context context, ArrayList<GameDto> objects) {
		super(context, R.layout.games_list_item, objects);
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading clears a recycled row's old picture so it is not shown under
		// another game's name while the new one loads. The stub is shown meanwhile, the result is
		// cached in memory and on disc, it fades in over 300 ms, and it is stretched to the view's
		// exact size.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.black_placeholder)
			.resetViewBeforeLoading()
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(300))
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder holder;
		if(convertView == null) {
			convertView = lInflater.inflate(R.layout.games_list_item, parent, false);
			holder = new NewsHolder(convertView);
			// The else branch depends on this tag being the holder.
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}
		holder.populateForm(getItem(position));
		return convertView;
	}

	private static class NewsHolder {

		ImageView newsIconView;

		TextView titleView;

		public NewsHolder(View convertView) {
			newsIconView = (ImageView) convertView.findViewById(R.id.row_game_icon);
			titleView = (TextView) convertView.findViewById(R.id.row_game_title_text);
		}

		public void populateForm(GameDto game) {
			// The name is parsed as HTML, so entities and tags in it are rendered rather than
			// shown as raw text.
			titleView.setText(Html.fromHtml(game.getName()));
			imageLoader.displayImage(game.getPicture(), newsIconView, options);
		}
	}
}
