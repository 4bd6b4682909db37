/*
 * Supplies ViewPager pages that each show one image from the URL list in a TouchImageView loaded
 * through AQuery. instantiateItem builds a page with getPhotoView and adds it to the container,
 * and destroyItem removes that same view. Because the page view is the key object,
 * isViewFromObject compares by identity. A tap on any page's image is passed to the optional
 * OnImageClickListener.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.view.TouchImageView;

public class GameFullPhotoImagesAdapter extends PagerAdapter {
	
	/**
	 * Callback with no arguments, so the receiver learns that an image was tapped but not which
	 * page it was on.
	 */
	public interface OnImageClickListener{
		void onClick();
	}

	private Context context;

	private ArrayList<String> images;

	private LayoutInflater inflater;
	
	private OnImageClickListener listener;

	private AQuery aq;

	public GameFullPhotoImagesAdapter(Context context, ArrayList<String> imagesUrl, OnImageClickListener listener) {
		this.context = context;
		images = imagesUrl;
		inflater = LayoutInflater.from(context);
		aq = new AQuery(context);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The position indexes the list directly, so the list must not shrink while the pager
		// still holds a page at that index.
		View view = getPhotoView(images.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private View getPhotoView(String imageUrl) {
		// Inflated without a parent; instantiateItem attaches it with addView.
		View currentView = inflater.inflate(R.layout.full_photo_item, null, false);
		TouchImageView image = (TouchImageView) currentView.findViewById(R.id.full_photo_image_item);
		image.setTag(imageUrl);
		// The two true flags turn on AQuery's memory and file caches, and a target width of 0 asks
		// for no downsampling.
		aq.id(image).image(imageUrl, true, true, 0, 0, null, -2);
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null listener a tap does nothing.
				if(listener != null) listener.onClick();
			}
		});
		return currentView;
	}
}
