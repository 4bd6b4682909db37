/*
 * Plays a YouTube or Vimeo link, or any other URL as given, full screen in a VideoView created at
 * run time. onCreate classifies the URL by searching it for the configured site strings, restores
 * any saved playback position and calls showInVideoView. That method sizes and adds the view and
 * starts LoadVideoTask. The task resolves the link into a direct stream URL in the background and
 * writes it back into videoUrl. It then attaches a media controller and plays from the saved
 * position. The WebView is only hidden and paused and is never loaded.
 */
package ru.pelraro.games.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.androidquery.AQuery;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.pelraro.games.R;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.command.vimeo.GetDirectVimeoLink;
import ru.pelraro.games.command.youtube.GetDirectYoutubeLinkCommand;
import ru.pelraro.games.dto.VimeoInfo;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.UiUtil;
import ru.pelraro.games.util.VideoUtils;
import ru.pelraro.mrgservice.MRGSMetrics;

public class FullVideoActivity extends AnalyticsActivity {

	private WebView webView;
	public static final String EXTRA_VIDEO_URL = "EXTRA_VIDEO_URL";
	/**
	 * This is the bundle key for the playback position in milliseconds; DEFAULT_POSITION (-1)
	 * means play from the start without seeking.
	 */
	private static final String STATE_VIEW_POSITION = "STATE_VIEW_POSITION";
	private static final int DEFAULT_POSITION = -1;

	private String videoUrl;
	private Integer videoPosition;
	private MyVideoView myVideoView;
	private AQuery aq;
	private ProgressDialog progressDialog;

	/**
	 * A value of 0 means the URL matched neither site, so LoadVideoTask leaves videoUrl untouched
	 * and plays it as given.
	 */
	private int videoType = 0;
	private static final int TYPE_YOUTUBE = 1;
	private static final int TYPE_VIMEO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.full_video_activity);
		videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
		SLog.d("VideoUrl", "VideoUrl:" + videoUrl);

		String youTubePattern = getString(R.string.youtube_com);
		String vimeoPattern = getString(R.string.vimeo_com);
		int indexScrYoutube = videoUrl.indexOf(youTubePattern);
		int indexScrVimeo = videoUrl.indexOf(vimeoPattern);
		// YouTube is checked first, so a URL that contains both site strings is treated as
		// YouTube.
		if (indexScrYoutube != -1) {
			videoType = TYPE_YOUTUBE;
		} else if (indexScrVimeo != -1) {
			videoType = TYPE_VIMEO;
		}

		webView = (WebView) findViewById(R.id.full_video_webview);
		// After the activity is recreated, the position stored in onSaveInstanceState is reused,
		// so playback resumes where it stopped.
		if (savedInstanceState != null) {
			videoPosition = savedInstanceState.getInt(STATE_VIEW_POSITION);
		} else {
			videoPosition = DEFAULT_POSITION;
		}
		showInVideoView(getResources().getConfiguration().orientation);
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}

	private void showInVideoView(int orientation) {
		webView.setVisibility(View.GONE);
		myVideoView = new MyVideoView(FullVideoActivity.this);
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// In portrait the box is as wide as the screen, with height width²/height; a 1080×1920
		// screen gives 1080×1080/1920 = 607 px by integer division. In landscape the box fills the
		// screen.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			myVideoView.setLayoutParams(new ViewGroup.LayoutParams(
					dm.widthPixels, dm.widthPixels * dm.widthPixels
							/ dm.heightPixels));
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			myVideoView.setLayoutParams(new ViewGroup.LayoutParams(
					dm.widthPixels, dm.heightPixels));
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.full_video_container);
		ll.setGravity(Gravity.CENTER);
		ll.addView(myVideoView);
		// Each call adds a new video view and starts a new background load that reads the
		// videoType and videoUrl set in onCreate.
		new LoadVideoTask(this).execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_VIEW_POSITION, myVideoView.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		try {
			// WebView.onPause is called through reflection; any failure, including a missing
			// method, is only logged and the pause carries on.
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(webView, (Object[]) null);

		} catch (Exception e) {
			SLog.d("TAG", "error onPAUSE");
		}
		SharedPreferencesUtil.saveLastPausedTime(this);
		super.onPause();
	}

	public static void startFullVideoActivityWithVideoURL(Context context,
			String videoUrl) {
		Intent intent = new Intent(context, FullVideoActivity.class);
		intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
		context.startActivity(intent);
	}

	private class LoadVideoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Quality keys are listed from highest to lowest, and getAvailableUrl scans from a start
		 * index toward the low end.
		 */
		private final String[] videoQuality = { "hd720", "large", "medium",
				"small" };

		public LoadVideoTask(FullVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (activity != null) {
				progressDialog = ProgressDialog.show(FullVideoActivity.this,
						"", getString(R.string.full_video_load), true, true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (videoType == TYPE_YOUTUBE) {
					String id = extractYoutubeId(videoUrl);
					final GetDirectYoutubeLinkCommand command = new GetDirectYoutubeLinkCommand(
							id, FullVideoActivity.this);
					Bundle data = CommandExecutor.executeCommand(
							FullVideoActivity.this, command);
					// Success needs CODE 0 and a non-empty RESULT map from quality key to URL.
					// Otherwise the error is reported and the feed lookup in getUrlVideoRTSP gives
					// the fallback URL.
					if (data.getInt("CODE") == 0
							&& ((HashMap<String, String>) data
									.getSerializable("RESULT"))
									.size() > 0) {
						@SuppressWarnings("unchecked")
						HashMap<String, String> urls = (HashMap<String, String>) data
								.getSerializable("RESULT");
						videoUrl = getActualUrl(urls);
					} else {
						ErrorProcessor.processError(data, FullVideoActivity.this);
						videoUrl = getUrlVideoRTSP(videoUrl);
					}
					// Both YouTube paths end here, so the chosen URL is always percent-decoded as
					// UTF-8 before playback.
					videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
				} else if (videoType == TYPE_VIMEO) {
					final String id = extractVimeoId(videoUrl);
					final GetDirectVimeoLink command = new GetDirectVimeoLink(
							id);
					Bundle data = CommandExecutor.executeCommand(
							FullVideoActivity.this, command);
					if (data.getInt("CODE") == 0
							&& data.getSerializable("RESULT") != null) {
						VimeoInfo info = (VimeoInfo) data
								.getSerializable("RESULT");
						videoUrl = info.url;
						SLog.d("VideoUrl", "VideoUrl:" + videoUrl);
						DefaultHttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(videoUrl);
						HttpContext httpContext = new BasicHttpContext();
						// The redirect target becomes the playable video URL
						client.setRedirectHandler(new RedirectHandler() {

							@Override
							public URI getLocationURI(HttpResponse response,
									HttpContext context) throws ProtocolException {
								// When a response has no Location header, null is returned and
								// videoUrl keeps its previous value. Each header that is present
								// overwrites it, so the last redirect wins and the response body
								// is never read.
								URI result = null;
								if (response.getHeaders("Location").length > 0) {
									String temp = response
											.getHeaders("Location")[0]
											.getValue();
									SLog.d("Redirect", temp);
									videoUrl = temp;
									result = URI.create(temp);
								}
								return result;
							}

							@Override
							public boolean isRedirectRequested(
									HttpResponse response, HttpContext context) {
								return true;
							}
						});
						client.execute(get, httpContext);
					} else {
						ErrorProcessor.processError(data, FullVideoActivity.this);
					}
				}
			} catch (Exception e) {
				// A failure is only logged; videoUrl keeps whatever value it had reached, and
				// onPostExecute still tries to play it.
				Log.e("Login Soap Calling in Exception", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				SLog.d("Video", videoUrl);
				myVideoView.setVideoURI(Uri.parse(videoUrl));
				MediaController mc = new MediaController(FullVideoActivity.this);
				myVideoView.setMediaController(mc);
				myVideoView.requestFocus();
				myVideoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								progressDialog.dismiss();
								// Seeks only when a position was restored; a fresh start plays
								// from zero.
								if (videoPosition != DEFAULT_POSITION) {
									myVideoView.seekTo(videoPosition);
								}
								myVideoView.start();
							}
						});
				myVideoView
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								if (activity != null) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									UiUtil.showToast(FullVideoActivity.this, getString(R.string.full_video_error));
									finish();
								}
								// Returning true marks the error as handled, so the player does
								// not go on to report completion while the activity finishes.
								return true;
							}
						});
				mc.setAnchorView(myVideoView);
				mc.show();
				// Metrics
				MRGSMetrics.addMetric(165, 1, 0, 0);
			} catch (Exception e) {
				// A failure during setup closes the dialog and the activity without showing a
				// message.
				if (activity != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					finish();
				}
			}
		}

		private String getActualUrl(HashMap<String, String> urls) {
			String result;
			// The screen size class picks the start index: xlarge starts at hd720, large at large,
			// normal at medium, small at small, and any other size at medium. For example, a
			// normal screen offered only hd720 and small gets small.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				result = getAvailableUrl(0, urls);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				result = getAvailableUrl(1, urls);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				result = getAvailableUrl(2, urls);
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				result = getAvailableUrl(3, urls);
			} else {
				result = getAvailableUrl(2, urls);
			}
			return result;
		}

		public String getAvailableUrl(int i, HashMap<String, String> urls) {
			for (int j = i; j < videoQuality.length; j++) {
				if (urls.keySet().contains(videoQuality[j])) {
					return urls.get(videoQuality[j]);
				}
			}
			// When no key at or below the start quality exists, the map's first entry in iteration
			// order is returned; for example, a small screen offered only hd720 gets hd720. The
			// map must not be empty, and the caller checks that.
			return urls.values().iterator().next();
		}

		private FullVideoActivity activity;

	}

	public String getUrlVideoRTSP(String url) {
		String urlvideo = url;
		try {
			String gdata = "http://gdata.youtube.com/feeds/api/videos/";
			DocumentBuilder documentBuilder;
			documentBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();

			String id = extractYoutubeId(url);
			URL url1 = new URL(gdata + id);
			HttpURLConnection urlConnection = (HttpURLConnection) url1
					.openConnection();
			Document doc = documentBuilder.parse(urlConnection.getInputStream());
			Element el = doc.getDocumentElement();
			NodeList list = el.getElementsByTagName("media:content");
			// cursor follows the url attribute of each entry that has a yt:format attribute, and a
			// format of 1 stops the scan. The result is that entry's url, or the last url seen, or
			// the input URL if nothing matched or any step threw.
			String cursor = urlvideo;
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node != null) {
					NamedNodeMap nodeMap = node.getAttributes();
					HashMap<String, String> maps = new HashMap<String, String>();
					for (int j = 0; j < nodeMap.getLength(); j++) {
						Attr att = (Attr) nodeMap.item(j);
						maps.put(att.getName(), att.getValue());
					}
					if (maps.containsKey("yt:format")) {
						String format = maps.get("yt:format");
						if (maps.containsKey("url")) {
							cursor = maps.get("url");
						}
						if (format.equals("1")) {
							urlvideo = cursor;
							break;
						}
					}
				}
			}
			urlvideo = cursor;
		} catch (Exception ex) {
			Log.e("Get Url Video RTSP Exception======>>", ex.toString());
		}
		return urlvideo;
	}

	protected static String extractYoutubeId(String url)
			throws MalformedURLException {
		// Takes the v query parameter, so ?v=abc&t=10 gives abc, and a later v overrides an
		// earlier one. Without a query, an embed link gives the text after the last slash, so
		// .../embed/abc gives abc. Otherwise, or on any exception such as a v with no value, the
		// id found so far is returned, which may be null.
		String id = null;
		try {
			String query = new URL(url).getQuery();
			if (query != null) {
				String[] params = query.split("&");
				for (String row : params) {
					String[] keyValue = row.split("=");
					if (keyValue[0].equals("v")) {
						id = keyValue[1];
					}
				}
			} else {
				if (url.contains("embed")) {
					id = url.substring(url.lastIndexOf("/") + 1);
				}
			}
		} catch (Exception ex) {
			Log.e("Exception", ex.toString());
		}
		return id;
	}

	protected static String extractVimeoId(String url)
			throws MalformedURLException {
		return VideoUtils.getVimeoVideoId(url);
	}

	public class MyVideoView extends VideoView {
		public MyVideoView(final Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(final int widthMeasureSpec,
				final int heightMeasureSpec) {
			// Takes its size straight from the measure specs and ignores the video's aspect ratio,
			// so the view fills exactly the size set in showInVideoView; an unspecified spec gives
			// 0.
			final int width = getDefaultSize(0, widthMeasureSpec);
			final int height = getDefaultSize(0, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
	}

}
