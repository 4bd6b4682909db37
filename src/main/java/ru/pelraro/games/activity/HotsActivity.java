/*
 * Screen that shows a list handed in through its launching Intent and hosts an ad view that fills
 * the root layout. onCreate reads the list, wires up the views and sets up the action bar. It
 * builds the ad view only after that, because the ad view is added to the root layout that
 * initView finds. A "show more" tap asks the ad view to load again and swaps the button for a
 * spinner; the listener callbacks for success, load error and no ad swap them back. Pause, resume
 * and destroy are forwarded to the ad view.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.AdmanAdapter;
import ru.pelraro.android.adman.AdmanListener;
import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.Tracer;
import ru.pelraro.games.R;
import ru.pelraro.games.adapter.HotAdapter;
import ru.pelraro.games.dto.HotsDto;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.TypefaceUtil;

public class HotsActivity
		extends AnalyticsFragmentActivity {

	private static final String EXTRA_HOTS = "EXTRA_HOTS";
	private GridView gridView;
	private FrameLayout showMoreLayout;
	private ProgressBar progressBar;
	private ProgressBar moreHotsProgressBar;
	private RelativeLayout rootLayout;
	private ArrayList<HotsDto> hotsList;
	private HotAdapter adapter;
	private boolean urlLoaded;
	private Adman adman;

	public static void start(Context context, ArrayList<HotsDto> hots) {
		Intent intent = new Intent(context, HotsActivity.class);
		// The list travels as a Serializable extra, so every HotsDto in it must be serializable
		// for the Intent to be delivered.
		intent.putExtra(EXTRA_HOTS, hots);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.activity_hots);
		// This is a static flag, so turning tracing off here affects every Adman user in the
		// process, not just this screen.
		Tracer.enabled = false;
		hotsList = (ArrayList<HotsDto>) getIntent().getSerializableExtra(EXTRA_HOTS);
		// Requires the extra set by start, because the size log dereferences the list straight
		// away.
		SLog.d("DEBUG", "size:" + hotsList.size());
		initView();
		initActionBar();
		initAdman();
	}

	private void initView() {
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		gridView = (GridView) findViewById(R.id.hots_grid_view);
		showMoreLayout = (FrameLayout) findViewById(R.id.hots_show_more);
		moreHotsProgressBar = (ProgressBar) findViewById(R.id.more_hots_progress_bar);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		showMoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The load is requested first, then the spinner replaces the button. The button
				// stays hidden until onLoadComplete, onLoadError or onNoAd shows it again.
				adman.load();
				moreHotsProgressBar.setVisibility(View.VISIBLE);
				showMoreLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// adman is assigned in initAdman during onCreate, so these lifecycle forwards rely on
		// onCreate having completed.
		adman.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adman.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adman.destroy();
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		TypefaceUtil.setCustomSherlockTitleStyle(this);
		getSupportActionBar().setTitle(R.string.hot_title);
	}

	private void initAdman() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		adman = new Adman(this);
		rootLayout.addView(adman, params);
		adman.setListener(admanListener);
		AdmanParams adParams = new AdmanParams(6001);
		adParams.setCachePeriod(0L);
		adParams.addFormat("showcaseGames");
		adParams.setUseAppLayout(true);
		adman.init(adParams);
		// The first load uses the DB from the shared AdmanAdapter instance, while later loads from
		// the button call load() with no argument.
		adman.load(AdmanAdapter.getInstance().getDB());
	}

	private AdmanListener admanListener = new AdmanListener() {

		@Override
		public void onLoadComplete(int count, String[] formats) {
			// Starts the "showcaseGames" format, the same format registered in initAdman.
			adman.start("showcaseGames");
			moreHotsProgressBar.setVisibility(View.GONE);
			showMoreLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadError() {
			super.onLoadError();
			moreHotsProgressBar.setVisibility(View.GONE);
			showMoreLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError() {
			super.onError();
		}

		@Override
		public void onClose() {
			super.onClose();
		}

		@Override
		public void onComplete() {
			super.onComplete();
		}

		@Override
		public void onNoAd() {
			super.onNoAd();
			moreHotsProgressBar.setVisibility(View.GONE);
			showMoreLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHasNotification(String name, boolean has) {
			super.onHasNotification(name, has);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Home finishes the screen but still passes the item on to the superclass.
		return super.onOptionsItemSelected(item);
	}

}
