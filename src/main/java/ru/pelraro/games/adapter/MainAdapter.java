/*
 * Supplies ViewPager pages that each show one HotsDto as a caption, a description and a picture.
 * instantiateItem inflates a page and adds it to the container, and destroyItem removes it, so
 * each page view is its own key object for isViewFromObject. countMetrics has AQuery load the
 * picture at the full screen width, with a height ratio taken from the display metrics.
 */
package ru.pelraro.games.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.util.TypefaceUtil;

public class MainAdapter extends PagerAdapter {

	private Context context;

	private ArrayList<HotsDto> hots;

	private LayoutInflater inflater;

	private AQuery aq;

	public MainAdapter(Context context, ArrayList<HotsDto> hots) {
		this.context = context;
		this.hots = hots;
		inflater = LayoutInflater.from(context);
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return hots.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Calls this class's private getView, which takes a HotsDto, not a list position.
		View view = getView(hots.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private View getView(HotsDto hotsDto) {
		// Inflated without a parent; instantiateItem attaches it with addView.
		View currentView = inflater.inflate(R.layout.news_main_activity_fragment, null, false);
		final TextView title = (TextView) currentView.findViewById(R.id.news_fragment_title);
		final TextView message = (TextView) currentView.findViewById(R.id.news_fragment_message);
		final ImageView image = (ImageView) currentView.findViewById(R.id.news_fragment_image);
		// TypefaceUtil is called once per text view for each page built.
		title.setTypeface(TypefaceUtil.get(currentView.getContext(), TypefaceUtil.ROBOTO));
		message.setTypeface(TypefaceUtil.get(currentView.getContext(), TypefaceUtil.ROBOTO));
		title.setText(hotsDto.getCaption());
		message.setText(hotsDto.getDescr());
		countMetrics(image, hotsDto);
		return currentView;
	}

	private void countMetrics(ImageView image, HotsDto hotsDto) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int pxWidth = displayMetrics.widthPixels;
		// Integer division truncates. For widthPixels 1080, multiplier is 67 and pxHeight 670, so
		// the ratio passed is 670 / 1080 ≈ 0.620 rather than exactly 0.625.
		int multiplier = pxWidth / 16;
		int pxHeight = multiplier * 10;
		// Image is shown with a 16:10 aspect ratio over the full screen width
		aq.id(image).image(hotsDto.getPicture(), true, true, pxWidth, 0, null, -1, pxHeight / (float) pxWidth);
	}
}
