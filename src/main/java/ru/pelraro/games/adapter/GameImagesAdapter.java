/*
 * Each page is a freshly inflated view holding one ImageView loaded through AQuery.
 * instantiateItem adds the view to the pager and destroyItem removes it, and the view doubles as
 * the page key. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged
 * rebuilds every page from the current list. The click handler reads images at click time, so it
 * sees the list as it is then.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.FullPhotoActivity;
import ru.pelraro.games.dto.ImageDto;

/**
 * Pager of a game's screenshots, one page per image of the given list. The list is held as given,
 * not copied; the owner changes it and calls notifyDataSetChanged. A tap on a page opens the full
 * photos of the whole list at that image.
 */
public class GameImagesAdapter extends PagerAdapter {

	private Context context;

	private ArrayList<ImageDto> images;

	private LayoutInflater inflater;

	/**
	 * One AQuery, bound to the context, loads the images for all pages.
	 */
	private AQuery aq;

	public GameImagesAdapter(Context context, ArrayList<ImageDto> images) {
		this.context = context;
		this.images = images;
		inflater = LayoutInflater.from(context);
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	/**
	 * Identity check works because instantiateItem returns the page view itself as its key.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The list is changed in place (cleared, refilled and shuffled), so every page is built anew
	 * after a change.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is returned as the key, which isViewFromObject compares by identity.
		View view = getImageView(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view instantiateItem returned for this page.
		container.removeView((View) object);
	}

	private View getImageView(final int position) {
		// Inflated without a parent because instantiateItem adds the view to the container itself.
		View currentView = inflater.inflate(R.layout.view_game_images_item, null, false);
		ImageView image = (ImageView) currentView.findViewById(R.id.view_game_images_item_image);
		ImageDto imageDto = images.get(position);
		// The game picture put in when there are no screenshots has no preview.
		String url = TextUtils.isEmpty(imageDto.getPreviewUrl()) ? imageDto.getUrl() : imageDto.getPreviewUrl();
		// The two true flags turn on AQuery's memory and file caching, so a page built again does
		// not download its image again.
		aq.id(image).image(url, true, true);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Full-size urls of every image, not previews, are passed on; position picks the
				// one the viewer opens at. With three images, a tap on page 1 opens the viewer at
				// the second.
				ArrayList<String> urls = new ArrayList<String>();
				for (ImageDto dto : images) {
					urls.add(dto.getUrl());
				}
				FullPhotoActivity.startFullPhotoActivityWithListDrawable(context, urls, position);
			}
		});
		return currentView;
	}
}
