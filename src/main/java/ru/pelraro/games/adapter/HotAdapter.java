/*
 * Binds HotsDto items to list rows that show the caption in Roboto and a picture with rounded
 * corners that fades in once loaded. getView reuses inflated rows through a HotHolder stored in
 * each view's tag. The typeface, image loader and display options are static fields set in the
 * constructor and read by the static HotHolder, so a holder must only be built after an adapter
 * exists. Each new adapter replaces those static values for every instance.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.util.TextEditorUtil;
import ru.pelraro.games.util.TypefaceUtil;

public class HotAdapter extends ArrayAdapter<HotsDto> {

	private LayoutInflater lInflater;

	private static ImageLoader imageLoader;

	private static DisplayImageOptions options;

	private static Typeface robotRegular;

	public HotAdapter(Context context, int resource, List<HotsDto> objects) {
		super(context, resource, objects);
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		robotRegular = TypefaceUtil.get(context, TypefaceUtil.ROBOTO);
		imageLoader = ImageLoader.getInstance();
		// Corner radius for the rounded displayer, 8 dp converted to pixels and truncated to an
		// int.
		int r = (int)TextEditorUtil.convertDpToPx(context, 8);
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.resetViewBeforeLoading()
				.displayer(new RoundedBitmapDisplayer(r){
					// The superclass rounds the bitmap first, then the view runs a 300 ms fade.
					// The rounded bitmap is returned to the loader.
					@Override
					public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
						Bitmap bmp = super.display(bitmap, imageView, loadedFrom);
						animate(imageView, 300);
						return bmp;
					}
					
					 // Alpha goes from 0 to 1 with a DecelerateInterpolator, so the fade is
					 // fastest at the start and slows toward full opacity.
					 public void animate(ImageView imageView, int durationMillis) {
						 AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
					        fadeImage.setDuration(durationMillis);
					        fadeImage.setInterpolator(new DecelerateInterpolator());
					        imageView.startAnimation(fadeImage);
					    }
				})
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotHolder holder;
		if(convertView == null) {
			convertView = lInflater.inflate(R.layout.hot_list_item, parent, false);
			holder = new HotHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HotHolder) convertView.getTag();
		}
		holder.populateForm(getItem(position));
		return convertView;
	}

	private static class HotHolder {

		private ImageView hotIconView;
		
		private TextView hotTitleView;

		public HotHolder(View view) {
			hotIconView = (ImageView) view.findViewById(R.id.row_hot_list_icon);
			hotTitleView = (TextView) view.findViewById(R.id.row_hot_list_text);
			// robotRegular is static and assigned in the adapter constructor, which must have run
			// before this holder is created.
			hotTitleView.setTypeface(robotRegular);
		}

		public void populateForm(HotsDto hot) {
			hotTitleView.setText(hot.getCaption());
			// The shared options handle the stub, the reset before loading and both caches, so a
			// recycled row does not keep another caption's picture.
			imageLoader.displayImage(hot.getPicture(), hotIconView, options);
		}
	}
}
