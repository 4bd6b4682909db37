/*
 * Shows one or more images full screen in a swipeable pager, with the action bar and a save button
 * laid over them. The image URLs arrive through the launching intent, which the two static
 * starters build, and the pager adapter, the page title and the save handler all share the same
 * list. One CountDownTimer, whose running state is kept in timerStarted, hides the bars four
 * seconds after opening or after a tap shows them. Tapping an image toggles the bars and swiping
 * hides them at once. The save button writes the current page's bitmap to the system media store
 * and then switches to its saved look.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.view.InfiniteViewPager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.GameFullPhotoImagesAdapter;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.view.TouchImageView;

public class FullPhotoActivity extends AnalyticsActivity {
	public static final String EXTRA_LIST_IMAGE_URL = "EXTRA_LIST_IMAGE_URL";
	public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
	public static final String EXTRA_POSITION_LIST_IMAGE_URL = "EXTRA_POSITION_LIST_IMAGE_URL";

	private InfiniteViewPager imagePager;
	private ViewGroup saveLayout;
	private ImageView saveIcon;
	private TextView saveText;
	private String url;
	private ArrayList<String> listUrl;
	private GameFullPhotoImagesAdapter imageAdapter;
	private int position = 0;
	private float x;
	private float y;
	private CountDownTimer timer;
	private boolean timerStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.full_photo_activity);
		initActionBar();
		initView();
		initData();
		setSavedState(false);
	}

	@Override
	protected void onPause() {
		SharedPreferencesUtil.saveLastPausedTime(this);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes the screen, and the item is still passed on to the superclass
			// afterwards.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		TypefaceUtil.setCustomSherlockTitleStyle(this);
	}

	private void initView() {
		imagePager = (InfiniteViewPager) findViewById(R.id.full_photo_activity_pager);
		saveLayout = (ViewGroup) findViewById(R.id.full_photo_save_layout);
		saveLayout.setOnClickListener(mSaveClickListener);
		saveIcon = (ImageView) saveLayout
				.findViewById(R.id.full_photo_save_icon);
		saveText = (TextView) saveLayout
				.findViewById(R.id.full_photo_save_text);

		// The interval equals the 4000 ms duration, so onTick does no work; only onFinish matters,
		// which hides the bars and clears the running flag.
		timer = new CountDownTimer(4000, 4000) {
			@Override
			public void onTick(final long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				hideBars();
				timerStarted = false;
			}
		};
	}

	private void initData() {
		listUrl = new ArrayList<String>();
		// A single URL wins over a list when both extras are present; with neither, the list stays
		// empty.
		if (getIntent().hasExtra(EXTRA_IMAGE_URL)) {
			url = getIntent().getStringExtra(EXTRA_IMAGE_URL);
			listUrl.add(url);
		} else if (getIntent().hasExtra(EXTRA_LIST_IMAGE_URL)) {
			listUrl = (ArrayList<String>) getIntent().getSerializableExtra(
					EXTRA_LIST_IMAGE_URL);
		}
		position = getIntent().getIntExtra(EXTRA_POSITION_LIST_IMAGE_URL, 0);

		imageAdapter = new GameFullPhotoImagesAdapter(this, listUrl, listener);
		imagePager.setAdapter(imageAdapter);
		// A start index outside the list falls back to page 0, so position 5 with 3 URLs opens the
		// first image.
		imagePager
				.setCurrentItem((position >= 0) && (position < listUrl.size()) ? position
						: 0);
		getSupportActionBar().setTitle(
				String.format(getString(R.string.pages_pattern), position + 1,
						listUrl.size()));
		imagePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(final int position,
							final float positionOffset,
							final int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(final int position) {
						// The reported position is wrapped into the list range, so position 7 with
						// 3 images gives index 1, shown as page 2.
						final int realPosition = position % listUrl.size();
						getSupportActionBar()
								.setTitle(
										String.format(
												getString(R.string.pages_pattern),
												realPosition + 1, listUrl
														.size()));
					}

					@Override
					public void onPageScrollStateChanged(final int state) {
						// Any scroll state change cancels the pending auto-hide, hides the bars
						// and resets the save button, because the saved look belonged to the
						// previous image.
						if (timerStarted) {
							timer.cancel();
							timerStarted = false;
						}
						hideBars();
						setSavedState(false);
					}
				});
		// Starts the first countdown, so the bars disappear four seconds after opening unless the
		// user taps or swipes first.
		if (!timerStarted) {
			timer.start();
			timerStarted = true;
		}
	}

	/**
	 * Подписка на клики по картинке для показа/скрытия ActionBar'а и аналогов
	 */
	private final GameFullPhotoImagesAdapter.OnImageClickListener listener = new GameFullPhotoImagesAdapter.OnImageClickListener() {
		@Override
		public void onClick() {
			SLog.d("DEBUG", "action up validate");
			// A tap always cancels the countdown, and it restarts only when the tap shows the
			// bars, so shown bars hide again after four seconds.
			if (timerStarted) {
				timer.cancel();
				timerStarted = false;
			}

			if (getSupportActionBar().isShowing()) {
				hideBars();
			} else {
				showBars();
				timer.start();
				timerStarted = true;
			}
		}
	};

	private void hideBars() {
		getSupportActionBar().hide();
		saveLayout.setVisibility(View.GONE);
	}

	private void showBars() {
		getSupportActionBar().show();
		saveLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Клик по кнопке сохранения - сохраняем картинку
	 */
	private final View.OnClickListener mSaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The pager's current index is used directly as the list index, and the page's view is
			// found by its tag, which equals that URL.
			final String currentUrl = listUrl.get(imagePager.getCurrentItem());
			final TouchImageView imageView = (TouchImageView) imagePager
					.findViewWithTag(currentUrl);
			final Drawable drawable = imageView.getDrawable();
			// Only bitmap drawables are saved. insertImage returns the new item's URI string, or
			// null on failure, and only a non-empty result switches the button to its saved look.
			if (drawable instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				final String url = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, "", "");
				if ((url != null) && (url.length() > 0)) {
					setSavedState(true);

				}
			}
		}
	};

	private void setSavedState(final boolean saved) {
		if (saved) {
			saveIcon.setImageResource(R.drawable.ic_image_saved);
			saveText.setText(R.string.image_saved);
		} else {
			saveIcon.setImageResource(R.drawable.ic_save_image);
			saveText.setText(R.string.save_image);
		}
	}

	public static void startFullPhotoActivityWithDrawable(Context context,
			String imageUrl) {
		Intent intent = new Intent(context, FullPhotoActivity.class);
		intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
		context.startActivity(intent);
	}

	/**
	 * Opens the viewer on a list at the given position; an index outside the list opens the first
	 * image.
	 */
	public static void startFullPhotoActivityWithListDrawable(Context context,
			ArrayList<String> imageUrl, int position) {
		Intent intent = new Intent(context, FullPhotoActivity.class);
		intent.putExtra(EXTRA_LIST_IMAGE_URL, imageUrl);
		intent.putExtra(EXTRA_POSITION_LIST_IMAGE_URL, position);
		context.startActivity(intent);
	}
}
