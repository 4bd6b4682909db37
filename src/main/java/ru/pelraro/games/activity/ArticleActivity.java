/*
 * Shows one article screen. A header holds the title, author, date, rating and like counts, the
 * article body is rendered as rewritten HTML inside a WebView, and attached games are listed below
 * in a ListView. The article arrives either as a full dto or as an id and type in the intent, and
 * initViews then starts a background fetch of the extended article. That result replaces
 * articleDto, refills the views, and triggers comment counting, share counting and tracking.
 * Background methods run command objects through CommandExecutor and hand each result Bundle, read
 * by its "CODE" and "RESULT" keys, to a UiThread method. The WebView client routes link taps to
 * video, photo, game and article screens, a JavaScript bridge lets the page ask for a beta key,
 * and sharing goes through per-network sign-in callbacks that post the article link and then
 * reload the share counts.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.auth.TwitterHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.htmlcleaner.TagNode;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.youtube.PlayerViewActivity;
import ru.pelraro.games.adapter.GamesListAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.ContentVoteCommand;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.command.GetDisqusThreadInfoCommand;
import ru.pelraro.games.command.GetExtendedArticleCommand;
import ru.pelraro.games.command.GetExtendetGameCommand;
import ru.pelraro.games.command.GetShareCountCommand;
import ru.pelraro.games.command.GetVimeoThumbnail;
import ru.pelraro.games.command.SendBetaKeyCommand;
import ru.pelraro.games.command.databasecommand.IsArticleLiked;
import ru.pelraro.games.command.databasecommand.SaveLikedArticleCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.LikedArticle;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.dto.Shares;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.parser.BetaKeyParser;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.ConstsUtil;
import ru.pelraro.games.util.DialogUtil;
import ru.pelraro.games.util.HtmlHelper;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.util.UiUtil;
import ru.pelraro.games.util.VideoUtils;
import ru.pelraro.games.view.CustomWebView;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGService;
import ru.surfstudio.auth.Auth;
import ru.surfstudio.auth.FbAuth;
import ru.surfstudio.auth.MailAuth;
import ru.surfstudio.auth.OKAuth;
import ru.surfstudio.auth.VkAuth;

/**
 * Processed by AndroidAnnotations, which generates the ArticleActivity_ subclass that runs
 * Background methods on a worker thread and UiThread methods on the main thread; the start helpers
 * below must therefore target ArticleActivity_, not this class.
 */
@EActivity
public class ArticleActivity extends AnalyticsFragmentActivity {

    /**
     * Intent keys: either EXTRA_ARTICLE_DTO with a full dto, or EXTRA_ARTICLE_ID together with
     * EXTRA_ARTICLE_TYPE to build a bare dto that the extended load fills in.
     */
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    public static final String EXTRA_ARTICLE_TYPE = "extra_article_type";
    public static final String EXTRA_ARTICLE_DTO = "extra_article_dto";
    /**
     * Only its presence is checked, in initViews, where it hides all four vote controls; its value
     * is never read.
     */
    public static final String EXTRA_HIDE_RATES = "extra_hide_rates";
    /**
     * When true, the dto given is taken as already complete, so getExtendedArticle skips the fetch
     * and only runs tracking and share counts.
     */
    public static final String EXTRA_LOAD_EXTENDED = "extra_load_extended";
    /**
     * Key of the new comment count in the result sent back by the comments screen.
     */
    public static final String EXTRA_COMMENTS_COUNT = "extra_comments_count";
    /**
     * Markup swapped in for every beta key span: a button whose onclick calls displaymessage(),
     * which the script added by getPreparedHtml forwards to JSInterface.changeActivity, plus a
     * message block that starts hidden.
     */
    private static final String BUTTON_DIV =
            "<div id=\"container\">\n" +
            "    <div id=\"buttonDiv\"><a href=\"#\" class=\"button blue\" onclick=\"displaymessage();\">Получить ключ</a><div id=\"white_space\">Получить ключ</div></div>\n" +
            "    <div id=\"messageDiv\" style=\"display:none\"><font color=\"#6591ce\" size=\"5pt\"><center>К сожалению, ключи уже закончились</center></font><div id=\"white_space\">ключи уже закончились</div></div>\n" +
            "    </div>";
    /**
     * Result code the comments screen must return for onActivityResult to take the new count.
     */
    public static final int COMMENTS_COUNT_CHANGED = 2;
    private static final int MENU_SHARE_ITEM = 1111;
    private static final String TAG = ArticleActivity.class.getSimpleName();
    private static final int TYPE_YOUTUBE = 1;
    private static final int TYPE_VIMEO = 2;
    /**
     * Request code for the comments screen, matched in onActivityResult.
     */
    private final int COMMENTS_COUNT_REQUEST_CODE = 1;
    /**
     * Whether the share menu item is enabled; false from initViews until the WebView finishes a
     * page, and applied through onPrepareOptionsMenu.
     */
    private boolean enableABS = true;
    /**
     * Gate for the share action: cleared for four seconds after a network is picked, and set again
     * early when a sign-in callback reports success.
     */
    protected boolean shareEnabled = true;
    /**
     * Share counts shown in the dialog; starts empty and is replaced each time loadShareCount
     * returns.
     */
    protected Shares shares;
    private TextView titleTextView;
    private TextView authorTextView;
    private View divider;
    private TextView publishDateTextView;
    private TextView ratingTextView;
    private TextView mockTextView;
    private TextView ratingTextViewMax;
    private RelativeLayout ratingTextContainer;
    private RelativeLayout progressView;
    private Button likeButtonBottom;
    private Button dislikeButtonBottom;
    private View likeView;
    private View disLikeView;
    private ImageView likeImageView;
    private ImageView disLikeImageView;
    private TextView likeTextView;
    private TextView disLikeTextView;
    private RelativeLayout commentsLayout;
    private TextView commentsCountTextView;
    private CustomWebView webView;
    private ListView gamesListView;
    private LinearLayout bottomLikesLayout;
    protected ArticleDto articleDto;
    private GamesListAdapter adapter;
    private ArrayList<GameDto> gamesList;
    /**
     * Article body after getPreparedHtml and the beta key rewrite; written on a worker thread in
     * prepareHtml and read on the main thread in showView, which is posted only after it is final.
     */
    private String preparedHtml;
    private JavaScriptInterface jSInterface;
    /**
     * Beta key group id taken from the first matching button in the body; sendKey does nothing
     * while it is null.
     */
    protected String key;
    private TwitterHandle twHandle;
    /**
     * Votes only when the current state differs, so a second like is ignored. All four vote
     * listeners are removed until afterVoteArticle restores them, which keeps a single vote
     * request in flight.
     */
    private View.OnClickListener onLikeCLick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!articleDto.getCurrentLikeState().equals("like")) {
                voteArticle("like");
                removeLikesClickListeners();
            }
        }
    };

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        SLog.d("metricss", "Article activity");

        setContentView(R.layout.news_activity);
        // Starts empty so the share dialog has an object to show before loadShareCount returns.
        shares = new Shares();
        gamesList = new ArrayList<GameDto>();
        // The dto extra wins over id and type; the bare dto built from id and type holds only
        // those two fields until the extended load replaces it.
        if (getIntent().hasExtra(EXTRA_ARTICLE_DTO)) {
            articleDto = (ArticleDto) getIntent().getExtras().getSerializable(EXTRA_ARTICLE_DTO);
        } else if(getIntent().hasExtra(EXTRA_ARTICLE_ID) && getIntent().hasExtra(EXTRA_ARTICLE_TYPE)) {
            articleDto = new ArticleDto();
            articleDto.setId(getIntent().getExtras().getInt(EXTRA_ARTICLE_ID));
            articleDto.setArticle(getIntent().getExtras().getString(EXTRA_ARTICLE_TYPE));
        }

        // initViews reads articleDto, so it must be set above before this call.
        initViews();
        initActionBar();
        sendMRGSMetricsByArticle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MRGService.instance().sendGAScreen(ArticleActivity.class.getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sends one metric id per known article type, plus a tracking event named after the type. News
     * and video share the same metric id, and video is tracked under "video" rather than
     * "articles/video". Any other type is only logged.
     */
    private void sendMRGSMetricsByArticle() {
        String article = articleDto.getArticle();
        if (article.equals("secret")) {
            MRGSMetrics.addMetric(169, 1, 0, articleDto.getId());
            flurryTrack("articles/"+article, articleDto.getId());
        } else if (article.equals("feat")) {
            MRGSMetrics.addMetric(168, 1, 0, articleDto.getId());
            flurryTrack("articles/"+article, articleDto.getId());
        } else if (article.equals("review")) {
            MRGSMetrics.addMetric(166, 1, 0, articleDto.getId());
            flurryTrack("articles/"+article, articleDto.getId());
        } else if (article.equals("preview")) {
            MRGSMetrics.addMetric(167, 1, 0, articleDto.getId());
            flurryTrack("articles/"+article, articleDto.getId());
        } else if (article.equals("news")) {
            MRGSMetrics.addMetric(163, 1, 0, articleDto.getId());
            flurryTrack("articles/"+article, articleDto.getId());
        } else if (article.equals("video")) {
            MRGSMetrics.addMetric(163, 1, 0, articleDto.getId());
            flurryTrack("video", articleDto.getId());
        } else {
            SLog.d("metricss", "Article activity flurryTrack");

        }
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title comes from a map of article type to a readable label, so a type missing from
        // the map leaves the title null.
        String title = SearchItemDto.getTransliteHashMap(this).get(articleDto.getArticle());
        getSupportActionBar().setTitle(title);
        TypefaceUtil.setCustomSherlockTitleStyle(this);
        getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo);
    }

    private void initViews() {
        gamesListView = (ListView) findViewById(R.id.news_activity_games_list);
        progressView = (RelativeLayout) findViewById(R.id.article_progress_layout);
        progressView.setVisibility(View.VISIBLE);
        progressView.bringToFront();

        // Header and footer are inflated separately and attached to the games list, so the whole
        // page scrolls as one list whose first row is the header and whose last row is the footer.
        View header = getLayoutInflater().inflate(R.layout.news_activity_header, null);
        titleTextView = (TextView) header.findViewById(R.id.news_title_text_view);
        authorTextView = (TextView) header.findViewById(R.id.news_author_text_view);
        publishDateTextView = (TextView) header.findViewById(R.id.news_publish_date_text_view);

        titleTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_BOLD));
        authorTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        publishDateTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));


        likeView = header.findViewById(R.id.like_view);
        disLikeView = header.findViewById(R.id.dislike_view);

        likeImageView = (ImageView) header.findViewById(R.id.like_image);
        disLikeImageView = (ImageView) header.findViewById(R.id.dislike_image);

        likeTextView = (TextView) header.findViewById(R.id.like_text);
        disLikeTextView = (TextView) header.findViewById(R.id.dislike_text);

        likeTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        disLikeTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));

        ratingTextContainer = (RelativeLayout) header.findViewById(R.id.news_rating_container);
        ratingTextView = (TextView) header.findViewById(R.id.news_rating_text_view);
        ratingTextViewMax = (TextView) header.findViewById(R.id.news_rating_max_text_view);
        mockTextView = (TextView) header.findViewById(R.id.news_header_no_content_text_view);

        Drawable fingerUp = getResources().getDrawable(R.drawable.finger_up_selector);
        Drawable fingerDown = getResources().getDrawable(R.drawable.finger_down_selector);

        divider = header.findViewById(R.id.divider);
        webView = (CustomWebView) header.findViewById(R.id.news_web_view);

        // JavaScript must stay enabled for the injected displaymessage() script to reach the
        // bridge registered below under the name "JSInterface".
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setDrawingCacheEnabled(false);
        webView.setBackgroundColor(getResources().getColor(R.color.news_bg_color));
        jSInterface = new JavaScriptInterface(this);
        webView.addJavascriptInterface(jSInterface, "JSInterface");

        View footer = getLayoutInflater().inflate(R.layout.news_activity_footer, null);
        bottomLikesLayout = (LinearLayout) footer.findViewById(R.id.bottom_likes_layout);
        commentsLayout = (RelativeLayout) footer.findViewById(R.id.news_comments_layout);
        commentsCountTextView = (TextView) footer.findViewById(R.id.news_comments_count_text_view);
        commentsCountTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        TextView commentsTitle = (TextView) footer.findViewById(R.id.news_comments_title_text_view);
        commentsTitle.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        ratingTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        ratingTextViewMax.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        likeButtonBottom = (Button) footer.findViewById(R.id.news_like_button);
        dislikeButtonBottom = (Button) footer.findViewById(R.id.news_dislike_button);

        likeButtonBottom.setCompoundDrawablesWithIntrinsicBounds(fingerUp, null, null, null);
        dislikeButtonBottom.setCompoundDrawablesWithIntrinsicBounds(fingerDown, null, null, null);

        likeButtonBottom.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        dislikeButtonBottom.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
        if (getIntent().hasExtra(EXTRA_HIDE_RATES)) {
            likeView.setVisibility(View.GONE);
            disLikeView.setVisibility(View.GONE);
            likeButtonBottom.setVisibility(View.GONE);
            dislikeButtonBottom.setVisibility(View.GONE);
        }

        // Header and footer are added before setAdapter, which older platform versions require for
        // ListView header and footer views.
        gamesListView.addHeaderView(header);
        gamesListView.addFooterView(footer);

        adapter = new GamesListAdapter(this, gamesList);
        gamesListView.setAdapter(adapter);
        // likesCheck and getExtendedArticle both run in the background in either order;
        // afterGetExtendedArticle copies the like state forward so a state already read is not
        // lost.
        likesCheck();
        // The share item stays disabled until onPageFinished enables it.
        enableABS(false);
        // With a full dto the page is drawn at once and the extended load refreshes it. With only
        // id and type, the list stays hidden behind the progress view until the load fills it.
        if (getIntent().hasExtra(EXTRA_ARTICLE_DTO)) {
            fillViews();
        } else {
            progressView.setVisibility(View.VISIBLE);
            gamesListView.setVisibility(View.INVISIBLE);
        }
        getExtendedArticle();
        // Opening comments waits until afterGetCommentCommand has a count and enables this layout.
        commentsLayout.setEnabled(false);
    }

    /**
     * Marks the chosen vote. For a like, the header like image turns active, the bottom like
     * button is disabled and the dislike button is enabled; a dislike does the reverse.
     */
    private void setLikesButtonStateChecked(boolean isLikeButton) {
        setCurrentLikesViewParams(likeImageView, likeTextView, isLikeButton);
        setCurrentLikesParams(likeButtonBottom, isLikeButton);
        setCurrentDisLikesViewParams(disLikeImageView, disLikeTextView, !isLikeButton);
        setCurrentLikesParams(dislikeButtonBottom, !isLikeButton);
    }

    /**
     * The flag means "this button is the chosen one", so the chosen button is disabled and the
     * other stays clickable.
     */
    private void setCurrentLikesParams(Button currentBtn, boolean isLikeButton) {
        currentBtn.setEnabled(!isLikeButton);
    }

    private void setCurrentLikesViewParams(ImageView currentImage, TextView currentText, boolean isLikeButton) {
        if (isLikeButton) {
            currentImage.setImageResource(R.drawable.like_a);
            currentText.setTextColor(getResources().getColor(R.color.like_on_text_color));
        } else {
            currentImage.setImageResource(R.drawable.like_p);
            currentText.setTextColor(getResources().getColor(R.color.like_off_text_color));
        }
    }

    private void setCurrentDisLikesViewParams(ImageView currentImage, TextView currentText, boolean isDislikeButton) {
        if (isDislikeButton) {
            currentImage.setImageResource(R.drawable.dislike_a);
        } else {
            currentImage.setImageResource(R.drawable.dislike_p);
        }
    }

    /**
     * Fills the header from articleDto and decides how the body is shown. With no text, no picture
     * (empty or the text "null") and no video URL, the WebView, divider and bottom vote bar are
     * hidden; a video article with no connection shows the placeholder text; otherwise the body is
     * built in the background. It also wires comment and game taps and the vote listeners, and
     * runs again after each extended load.
     */
    @UiThread
    protected void fillViews() {
        titleTextView.setText(Html.fromHtml(articleDto.getName()));
        if (articleDto.getAuthor() != null) {
        authorTextView.setText(articleDto.getAuthor().getNick());
        } else {
            authorTextView.setVisibility(View.INVISIBLE);
        }

        if (articleDto.getRating() != null) {
            ratingTextContainer.setVisibility(View.VISIBLE);
            ratingTextView.setText(articleDto.getRating());

        } else {
            ratingTextContainer.setVisibility(View.GONE);
        }

        if(articleDto.getPublishDate() != null) {
            // Formatted in the device locale, so month names follow the system language.
            SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault());
            publishDateTextView.setText(formatter.format(articleDto.getPublishDate()));
        }

        setLikeText(articleDto.getLikes(), true);
        setLikeText(articleDto.getDislikesCount(), false);

        if (articleDto.getText().equals("") && (articleDto.getPicture().equals("") || articleDto.getPicture().equals("null")) && articleDto.getVideoUrl().equals("")) {
            webView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            bottomLikesLayout.setVisibility(View.GONE);
        } else if (!ConnectivityUtil.checkInternetConnection(this) && articleDto.getArticle().equals("video")) {
            webView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mockTextView.setVisibility(View.VISIBLE);
        } else {
            prepareHtml();
        }

        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCommentsActivity();
            }
        });
        gamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so row 1 maps to adapter item 0. The bound check also
                // rejects the footer, which sits at position count plus one: with three games the
                // footer is position 4, and 4 - 1 = 3 fails 3 <= 2.
                if (position > 0 && position-1 <= adapter.getCount()-1) {
                    GameActivity.startGameActivity(ArticleActivity.this, adapter.getItem(position-1).getId(),
                            articleDto.getSiteUrl());
                }
            }
        });
        setLikesClickListeners();
    }

    /**
     * Runs on a worker thread because building the HTML can make network calls for Vimeo
     * thumbnails. The key search reads the prepared HTML before the span rewrite, and any parse
     * failure leaves key unchanged. showView is posted to the main thread only after preparedHtml
     * holds its final value.
     */
    @Background
    protected void prepareHtml() {
        preparedHtml = getPreparedHtml(articleDto.getText());

        try {
            List<TagNode> nodesByClass = new HtmlHelper(preparedHtml).getByClass("btn-betakey-send js_betakey_get");

            // Only the first button's group id is kept, so one page carries one key group.
            if (nodesByClass.size() > 0) {
                key = nodesByClass.get(0).getAttributeByName("data-keys_group_id");
            }
        } catch (Exception e) {
        }

        preparedHtml = replaceSpanBtnBeatKey(preparedHtml);

        showView();
    }

    /**
     * Loads the prepared HTML with the raw resource folder as base URL, so the relative scripts.js
     * and button.css in the style header resolve from app resources. Each time the page redraws,
     * the picture listener hides the bottom vote bar when the WebView is shorter than the screen
     * and shows it otherwise.
     */
    @UiThread
    protected void showView() {
        webView.setVisibility(View.VISIBLE);
        mockTextView.setVisibility(View.GONE);

        webView.loadDataWithBaseURL("file:///android_res/raw/", preparedHtml, "text/html", "UTF-8", null);
        webView.setWebViewClient(new MyOwnWebViewClient());
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenHeight = dm.heightPixels;
                if (webView.getMeasuredHeight() < screenHeight) {

                    bottomLikesLayout.setVisibility(View.GONE);
                }
                else {
                    bottomLikesLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Attaches the four vote listeners; paired with removeLikesClickListeners around each vote
     * request.
     */
    private void setLikesClickListeners() {
        likeView.setOnClickListener(onLikeCLickView);
        likeButtonBottom.setOnClickListener(onLikeCLick);
        disLikeView.setOnClickListener(onDislikeCLickView);
        dislikeButtonBottom.setOnClickListener(onDislikeCLick);
    }

    private View.OnClickListener onLikeCLickView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!articleDto.getCurrentLikeState().equals("like")) {
                voteArticle("like");
                removeLikesClickListeners();
            }
        }
    };

    private View.OnClickListener onDislikeCLickView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!articleDto.getCurrentLikeState().equals("dislike")) {
                voteArticle("dislike");
                removeLikesClickListeners();
            }
        }
    };
    private View.OnClickListener onDislikeCLick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!articleDto.getCurrentLikeState().equals("dislike")) {
                voteArticle("dislike");
                removeLikesClickListeners();
            }
        }
    };

    /**
     * Runs on a worker thread and only swaps the field, so a dialog opened before it returns shows
     * the counts stored earlier.
     */
    @Background
    protected void loadShareCount() {
        GetShareCountCommand command = new GetShareCountCommand(articleDto.getSiteUrl());
        shares = (Shares) CommandExecutor.executeCommand(this, command).getSerializable("RESULT");
    }

    /**
     * Started for a result so that a changed comment count comes back through onActivityResult.
     */
    private void startCommentsActivity() {
        Intent intent = new Intent(this, CommentsActivity_.class);
        intent.putExtra("extra_article_for_comments", articleDto);
        startActivityForResult(intent, COMMENTS_COUNT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A changed count is copied into the dto and shown, then setResult passes the dto on to
        // the caller. After a successful sign-in started by ErrorProcessor, the extended load is
        // retried behind the progress view.
        if (requestCode == COMMENTS_COUNT_REQUEST_CODE && resultCode == COMMENTS_COUNT_CHANGED) {
            int count = intent.getExtras().getInt(EXTRA_COMMENTS_COUNT);
            commentsLayout.setVisibility(View.VISIBLE);

            articleDto.setCommentsCount(count);
            commentsCountTextView.setText(String.valueOf(count));
            setResult();
        } else if (requestCode == ErrorProcessor.AUTH_REQUEST_CODE && resultCode == RESULT_OK) {
            //retry
            progressView.setVisibility(View.VISIBLE);
            gamesListView.setVisibility(View.INVISIBLE);
            getExtendedArticle();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Sends the current dto back under GameActivity.RESULT_ARTICLE_CODE so the opening screen can
     * update its copy. It is called after loads, votes and comment changes, each time with the
     * latest state.
     */
    private void setResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_result_article_dto", articleDto);
        setResult(GameActivity.RESULT_ARTICLE_CODE, resultIntent);
    }

    /**
     * Detaches all vote listeners so taps during a pending vote do nothing.
     */
    private void removeLikesClickListeners() {
        disLikeView.setOnClickListener(null);
        likeView.setOnClickListener(null);
        dislikeButtonBottom.setOnClickListener(null);
        likeButtonBottom.setOnClickListener(null);
    }

    /**
     * Routes every link the page opens: returning true keeps the WebView on the article, while
     * false lets it load the URL itself. Each branch shows the progress view first and hides it
     * again once it has handed the URL on.
     */
    private class MyOwnWebViewClient extends WebViewClient {
        String jpeg = ".jpeg";
        String png = ".png";
        String jpg = ".jpg";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;


            progressView.setVisibility(View.VISIBLE);
            gamesListView.setVisibility(View.INVISIBLE);

            String youtubeVideoPattern = "www.youtube.com";
            String vimeoVideoPattern = "vimeo.com";

            // For video articles, a tap on the preview picture of a YouTube video opens the
            // article's own video URL, and a YouTube link opens itself. Any other link opens as a
            // video when the article has a video URL, and only with no video URL is the page left
            // to load the link.
            if (articleDto.getArticle().equals("video")) {
                if (articleDto.getVideoUrl().indexOf(youtubeVideoPattern) != -1 &&
                        articleDto.getPicture().equals(url)) {
                    FullVideoActivity.startFullVideoActivityWithVideoURL(ArticleActivity.this, articleDto.getVideoUrl());
                    progressView.setVisibility(View.GONE);
                    gamesListView.setVisibility(View.VISIBLE);
                    return result;
                } else if (url.indexOf(youtubeVideoPattern) != -1){
                    FullVideoActivity.startFullVideoActivityWithVideoURL(ArticleActivity.this, url);
                    progressView.setVisibility(View.GONE);
                    gamesListView.setVisibility(View.VISIBLE);
                    return result;
                } else if (!articleDto.getVideoUrl().equals("")) {
                    FullVideoActivity.startFullVideoActivityWithVideoURL(ArticleActivity.this, url);
                    progressView.setVisibility(View.GONE);
                    gamesListView.setVisibility(View.VISIBLE);
                    return result;
                }
                return false;
            } else if (url.startsWith("youtube://")) {
                progressView.setVisibility(View.GONE);
                gamesListView.setVisibility(View.VISIBLE);
                String id = url.replace("youtube://", "");
                Intent played = new Intent(ArticleActivity.this, PlayerViewActivity.class);
                played.putExtra("EXTRA_VIDEO_ID", id);
                startActivity(played);
                return result;
            } else if (url.indexOf(youtubeVideoPattern) != -1) {
                FullVideoActivity.startFullVideoActivityWithVideoURL(ArticleActivity.this, url);
                progressView.setVisibility(View.GONE);
                gamesListView.setVisibility(View.VISIBLE);
                return result;
            } else if (url.indexOf(vimeoVideoPattern) != -1) {
                FullVideoActivity.startFullVideoActivityWithVideoURL(ArticleActivity.this, url);
                progressView.setVisibility(View.GONE);
                gamesListView.setVisibility(View.VISIBLE);
                return result;
            }

            // Site links are read as a type and a slug: games and articles open in-app, and
            // anything else falls through to the image and external-app checks.
            String[] params = getLinkParams(url);
            if (params != null && proccessParams(params)) {
                progressView.setVisibility(View.GONE);
                gamesListView.setVisibility(View.VISIBLE);
                return result;
            }

            // Compared in lower case, so ".JPG" and ".Png" count as images too.
            if (url.toLowerCase().endsWith(jpeg) || url.toLowerCase().endsWith(png)
                    || url.toLowerCase().endsWith(jpg)) {
                FullPhotoActivity.startFullPhotoActivityWithDrawable(ArticleActivity.this, url);
                progressView.setVisibility(View.GONE);
                gamesListView.setVisibility(View.VISIBLE);
                return result;
            }

            // Anything left is handed to whichever app handles a view intent for the URI; if none
            // starts, the article is shown again and the WebView still does not load the link.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        uri);
                view.getContext().startActivity(intent);
                progressView.setVisibility(View.GONE);
                gamesListView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // No app opens the link: the article is shown again.
                progressView.setVisibility(View.GONE);
                gamesListView.setVisibility(View.VISIBLE);
            }
            return result;
        }
        /**
         * Strips the site's page prefix from the URL path and splits the rest on "/". Paths with
         * fewer than two parts and malformed URLs give null. A path that becomes
         * articles/review/some-slug gives articles, review, some-slug.
         */
        private String[] getLinkParams(String url) {
            try {
                URL aURL = new URL(url);
                String res = aURL.getPath();
                String pcMask = getString(R.string.analitics_page_pattern);
                String[] arrayLinkParts = res.replace(pcMask, "").split("/");

                if (arrayLinkParts.length < 2)
                    return null;
                return arrayLinkParts;
            }
            catch(MalformedURLException ex) {
                return null;
            }
        }

        /**
         * The first part picks the target and the last part is the slug: games/x loads game x, and
         * articles/review/x loads article x with the link articles/review. Video and news links,
         * like unknown types, return false so the caller keeps looking.
         */
        private boolean proccessParams(String[] params) {
            boolean processed = true;
            String type = params[0];
            if (type.equals("games")) {
                loadExtendedGame(params[params.length -1]);
            } else if (type.equals("video") || type.equals("news")) {
                processed = false;
            } else if (type.equals("articles")) {
                loadExtendedArticle(params[params.length -1], getLink(params));
            } else {
                processed = false;
            }
            return processed;
        }

        /**
         * Joins every part but the last with "/" and drops the trailing slash: articles, review, x
         * gives articles/review.
         */
        private String getLink(String[] params) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < params.length-1; i++) {
                buffer.append(params[i]);
                buffer.append("/");
            }
            return buffer.toString().substring(0, buffer.length()-1);
        }

        /**
         * Takes the text after the game mask up to the next "/", and returns null when the URL
         * lacks the mask. replaceAll treats the mask as a regular expression.
         */
        private String getGameLink(String url) {
            String mask = getString(R.string.analitics_game_link_mask);
            if (!url.contains(mask))
                return null;
            String slug = url.replaceAll(mask, "");
            int index = slug.indexOf("/");
            if (index != -1) {
                slug = slug.substring(0, index);
            }
            return slug;
        }

        /**
         * Covers the list with the progress view while any page loads, including the first article
         * body.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressView.setVisibility(View.VISIBLE);
            gamesListView.setVisibility(View.GONE);

            super.onPageStarted(view, url, favicon);
        }

        /**
         * A finished page also enables the share menu item, which is disabled from initViews until
         * here.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            enableABS(true);
            progressView.setVisibility(View.GONE);
            gamesListView.setVisibility(View.VISIBLE);

            super.onPageFinished(view, url);
        }
    }

    private void setEnableActionBar() {
    }

    /**
     * A zero count shows a bare "0"; any other count is formatted into the like or dislike string
     * resource. The same text goes to both the header and the bottom controls.
     */
    private void setLikeText(int count, boolean isLike) {
        int resId = R.string.dislike_button_text;
        if (isLike) {
            resId = R.string.like_button_text;
        }

        String text = count == 0 ? "0" : getString(resId, count);
        if (isLike) {
            likeTextView.setText(text);
            likeButtonBottom.setText(text);
        } else {
            disLikeTextView.setText(text);
            dislikeButtonBottom.setText(text);
        }
    }

    /**
     * Sends the vote on a worker thread. The click handler has already removed the listeners, and
     * afterVoteArticle brings them back whatever the result.
     */
    @Background
    protected void voteArticle(String likeType) {
        ContentVoteCommand command = new ContentVoteCommand(articleDto, likeType);
        Bundle result = CommandExecutor.executeCommand(this, command);
        afterVoteArticle(result, likeType);
    }

    /**
     * On success, the server's counts and state are copied into the dto, stored locally and shown.
     * When the server reports an earlier vote, the requested type becomes the current state and is
     * stored, so the click guard blocks another try. Every failure, that one included, goes to
     * ErrorProcessor.
     */
    @UiThread
    protected void afterVoteArticle(Bundle result, String likeType) {
        if (result.getInt("CODE") == 0) {
            ArticleDto tempArticle = (ArticleDto) result.getSerializable("RESULT");
            articleDto.setLikes(tempArticle.getLikes());
            articleDto.setDislikesCount(tempArticle.getDislikesCount());
            articleDto.setCurrentLikeState(tempArticle.getCurrentLikeState());

            LikedArticle article = new LikedArticle();
            article.setId(articleDto.getId());
            article.setLikedType(articleDto.getCurrentLikeState());
            saveLikedArticleId(article);

            setLikeText(articleDto.getLikes(), true);
            setLikeText(articleDto.getDislikesCount(), false);
            setResult();
            // Marks the button for the vote that was requested, not for the state returned by the
            // server.
            setLikesButtonStateChecked(likeType.equals("like"));
        } else {
            SLog.e(TAG, "ERROR " + result.getInt("CODE"));
            if (result.getInt("CODE") == ServiceException.ERROR_CODE_ALREADY_LIKED) {
                setLikesButtonStateChecked(likeType.equals("like"));
                UiUtil.showToast(this, R.string.article_already_voted);

                articleDto.setCurrentLikeState(likeType);

                LikedArticle article = new LikedArticle();
                article.setId(articleDto.getId());
                article.setLikedType(articleDto.getCurrentLikeState());
                saveLikedArticleId(article);
            }
            ErrorProcessor.processError(result, this);
        }

        setLikesClickListeners();
        ConnectivityUtil.internetDoesntExist(this);
    }

    /**
     * Bridge exposed to page script under the name "JSInterface". On current platform versions,
     * only methods marked JavascriptInterface can be called from the page, and those calls arrive
     * on a WebView thread rather than the main thread.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void changeActivity() {
            // Reached when the injected button's displaymessage() runs; sendKey does the network
            // work on its own worker thread.
            sendKey();
        }
    }

    /**
     * Builds the full page: the bridge script and style header come first, then an optional bold
     * description paragraph, then the body. Video articles replace the body with a template, using
     * the article picture when it is set and not "null", and otherwise a YouTube thumbnail from
     * the video id. News and "base" partition articles get a picture header and iframe thumbnails,
     * while other articles also lose embedded flash video blocks.
     */
    private String getPreparedHtml(String html) {
        String doc = getStyleString();
        String btnBetaKeyPattern = "<script type=\"text/javascript\">\n"+
                "function displaymessage()\n"+
                "{\n"+
                "JSInterface.changeActivity();\n"+
                "}\n"+
                "</script>";
        doc = btnBetaKeyPattern + doc;

        if (articleDto.getArticle().equals("video")) {
            try {

                String id = extractYoutubeId(articleDto.getVideoUrl());

                if(articleDto.getPicture() != null && !("".equals(articleDto.getPicture())) && !("null".equals(articleDto.getPicture()))) {
                    SLog.d("ID", "true");
                    html = getString(R.string.video_mail_ru_html, articleDto.getDescription(),
                            articleDto.getPicture(), articleDto.getVideoUrl());
                } else {
                    SLog.d("ID", "false");
                    html = getString(R.string.video_html, articleDto.getDescription(),
                               String.format("http://img.youtube.com/vi/%1$s/hqdefault.jpg", id));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        } else if (articleDto.getArticle().equals("news") || articleDto.getPartition().equals("base")) {
            html = getString(R.string.news_html, articleDto.getPicture()).concat(html);
            html = replaceUrls(html);
            html = replaceYouTubeVideo(html);
        } else {
            html = replaceUrls(html);
            html = removeVideo(html);
            html = replaceYouTubeVideo(html);
        }
        // A null or empty description adds no paragraph.
        String full = (articleDto.getDescription() == null || articleDto.getDescription().isEmpty()) ? html : "<p><strong>" + articleDto.getDescription() + "</strong></p>" + html;

        return doc.concat(full);
    }

    // Replaces every beta key span with the "get key" button markup
    private String replaceSpanBtnBeatKey(String htmlForModifying) {
        // Each block runs from the opening span to the first closing span after it. String.replace
        // swaps every identical copy of that block at once, and BUTTON_DIV holds no such span, so
        // the loop cannot match its own output.
        String topPattern = "<span class=\"btn-betakey\">";
        String bottomPattern = "</span>";
        int start = 0;
        while(htmlForModifying.indexOf(topPattern, start) != -1) {
            int topIndex = htmlForModifying.indexOf(topPattern, start);
            int bottomIndex = htmlForModifying.indexOf(bottomPattern, topIndex);
            if (topIndex != -1 && bottomIndex != -1) {
                String buf = htmlForModifying.substring(topIndex, bottomIndex + bottomPattern.length());
                htmlForModifying = htmlForModifying.replace(buf, getNewHtmlForSpanBtnBeatKey(buf));
            } else {
                // A span left open ends the search, as nothing after it can be closed either.
                break;
            }
            start = bottomIndex + bottomPattern.length();
        }
        return htmlForModifying;
    }

    /**
     * The old span is not used; every key span gets the same fixed markup.
     */
    private String getNewHtmlForSpanBtnBeatKey(String oldHtml) {
        return BUTTON_DIV;
    }

    /**
     * Sizes the video preview box to the text width in CSS pixels with a 480 by 360 aspect, and
     * places the play icon 35 from the middle. With a 1080 px screen, density 3 and a 16 px margin
     * on each side: 1080 - 32 = 1048, 1048 / 3 - 36 = 313.3, truncated to 313; height 313 * 360 /
     * 480 = 234; right 156 - 35 = 121; bottom 117 - 35 = 82. Non-positive sizes give zero offsets.
     */
    private String getStyleString() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;

        int width =  dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.article_horizontal_margin) * 2;

        float paddingFromLeftRigth = 12 * dm.density;

        width = (int) (width / dm.density - paddingFromLeftRigth);
        int height = width * 360 / 480;
        int marginRight = width <= 0 ? 0 : width /2 - 35;
        int marginBottom = height <= 0 ? 0 : height / 2 - 35;
        // Iframes get a height of one fifth of the screen height in pixels, 384 on a 1920 px tall
        // screen.
        String style = "<script src=\"scripts.js\"></script>" +
                "<link rel=\"stylesheet\" href=\"button.css\">" + "<style type='text/css'> iframe {max-width: 100%; height: "
                + heightPixels / 5
                + ";} " +
                "div,p,span,a {max-width: 100%;} " +
                "img {max-width: 100%; height:initial;} " +
                ".wrap{ " +
                "position: relative; " +
                "width: " + width + "; " +
                "height: " + height + "; " +
                "display: block; " +
                "}" +
                ".additional_icon{ " +
                "position:absolute; " +
                "right:" + marginRight + "; " +
                "bottom:" + marginBottom + "; " +
                "} " +
                ".wrap:hover .additional_icon{ " +
                "display: block; " +
                "}" + ".legend {" +
                "color:#6f6f6f; " +
                "font-size:11px; " +
                "}"+ "</style>";
        return style;
    }

    /**
     * Turns protocol-relative sources and links on the games host into explicit http ones, because
     * a page loaded from a file base URL would otherwise resolve them against the file scheme.
     */
    private String replaceUrls(String text) {
        return text.replaceAll("src=\"//games.", "src=\"http://games.")
                .replaceAll("<a href=\"//games.", "<a href=\"http://games.");
    }

    /**
     * Cuts two fixed shapes of embedded flash video, each from its exact opening markup to its
     * closing markup; the match is literal, carriage return and newline pairs included.
     */
    private String removeVideo(String html) {
        String first = "<p style=\"text-align: center;\">\r\n<object width=\"600\"";
        String last = "></embed>\r\n</object>\r\n</p>";

        StringBuilder bilder = new StringBuilder(html);

        removing(bilder, first, last);

        first = "<div class=\"video\"><object type=\"application/x-shockwave-flash\" width=\"610\" height=\"344\" data";
        last = "</div>";

        removing(bilder, first, last);

        return bilder.toString();
    }

    /**
     * Deletes from each match of first through the end of the next last, repeating until first no
     * longer occurs.
     */
    private void removing(StringBuilder bilder, String first, String last) {
        while (bilder.indexOf(first) != -1) {
            int topIndex = bilder.indexOf(first);
            int bottomIndex = bilder.indexOf(last, topIndex);
            // A video left open stays in the text, as its end cannot be told.
            if (bottomIndex == -1) {
                break;
            }
            bilder.delete(topIndex, bottomIndex + last.length());
        }
    }

    /**
     * Each iframe, from its tag to the first closing tag after it, is replaced by the markup from
     * getNewHtmlForVideo, and identical iframes are replaced together by String.replace.
     */
    private String replaceYouTubeVideo(String html) {
        String topPattern = "<iframe";
        String bottomPattern = "</iframe>";
        int start = 0;
        while(html.indexOf(topPattern, start) != -1) {
            int topIndex = html.indexOf(topPattern, start);
            int bottomIndex = html.indexOf(bottomPattern, topIndex);
            if (topIndex != -1 && bottomIndex != -1) {
                String buf = html.substring(topIndex, bottomIndex + bottomPattern.length());

                html = html.replace(buf, getNewHtmlForVideo(buf));
            } else {
                // An iframe left open ends the search, as nothing after it can be closed either.
                break;
            }
            start = bottomIndex + bottomPattern.length();
        }
        return html;
    }

    /**
     * Reads the v parameter of the query when there is a query, and otherwise the last path
     * segment of an embed URL. A query of v=abc&t=10 gives abc, and an embed path ending in
     * embed/abc with no query gives abc. A URL with neither gives null, and any parsing error is
     * logged and returns the id found so far.
     */
    protected String extractYoutubeId(String url) throws MalformedURLException {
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

    /**
     * Vimeo is used only when a Vimeo id is found; otherwise a YouTube image link is built from
     * the YouTube id. The Vimeo path makes a network call for the thumbnail, so this must run off
     * the main thread, as it does when reached from prepareHtml.
     */
    protected String getNewHtmlForVideo(String oldVideoHtml) {
        String youtubeID = VideoUtils.getYoutubeVideoId(oldVideoHtml);
        String vimeoID = VideoUtils.getVimeoVideoId(oldVideoHtml);
        if (vimeoID.isEmpty()) {
            return VideoUtils.getYoutubeImageLink(youtubeID);
        } else {
            String thumbPicture = getVimeoThumdnail(vimeoID);
            return getString(R.string.vimeo_video_in_news_html, vimeoID, thumbPicture);
        }
    }

    /**
     * Takes the id after a YouTube or Vimeo embed source. The id ends at "?" when that comes
     * before the closing quote, and at the quote otherwise, so an id followed by ?rel=0 and a
     * quote gives just the id. YouTube is checked first, and no match or no closing quote gives an
     * empty string.
     */
    private String getVideoId(String html) {
        String youTubeScr = "src=\"http://www.youtube.com/embed/";
        String vimeoScr = "src=\"http://player.vimeo.com/video/";
        int idIndexYoutube = html.indexOf(youTubeScr);
        int idIndexVimeo = html.indexOf(vimeoScr);
        if (idIndexYoutube != -1) {
            SLog.d("DEBUG", "YouTube");
            int endIdYoutube = html.indexOf("?", idIndexYoutube + youTubeScr.length());
            int endTag = html.indexOf("\"", idIndexYoutube + youTubeScr.length());
            if (endIdYoutube != -1 && endTag != -1 && endTag > endIdYoutube) {
                return html.substring(idIndexYoutube + youTubeScr.length(), endIdYoutube);
            } else if (endTag != -1) {
                return html.substring(idIndexYoutube + youTubeScr.length(), endTag);
            }

        } else if (idIndexVimeo != -1) {
            SLog.d("DEBUG", "Vimeo");
            int endIdYoutube = html.indexOf("?", idIndexVimeo + vimeoScr.length());
            int endTag = html.indexOf("\"", idIndexVimeo + vimeoScr.length());
            if (endIdYoutube != -1 && endTag != -1 && endTag > endIdYoutube) {
                return html.substring(idIndexVimeo + vimeoScr.length(), endIdYoutube);
            } else if (endTag != -1) {
                return html.substring(idIndexVimeo + vimeoScr.length(), endTag);

            }

        }
        return "";
    }

    /**
     * Opens the dialog with one listener per network and the current counts; listener pauses
     * further share clicks once a network is picked.
     */
    protected void share() {
        DialogUtil.showShareDialog(this, myWorldListener, vkListener, fbListener, twListener, odnkListener, shares,
                listener);
    }

    /**
     * Blocks the share menu for four seconds after a network is picked, so repeated taps do not
     * stack requests; a sign-in success sets the flag back earlier.
     */
    protected ShareListener listener = new ShareListener() {
        @Override
        public void onShareClicked() {
            shareEnabled = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareEnabled = true;
                }
            }, 4000);

        }
    };

    /**
     * Signs in, then posts the article link with a request signature: the lower-case MD5 of the
     * user id, the app id, method, session key and url pairs in name order, and the app secret.
     */
    private View.OnClickListener myWorldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Auth.AuthCallback callback = new Auth.AuthCallback() {
                @Override
                public void onAuth(String token) {
                    shareEnabled = true;
                    AjaxCallback<String> cb = new AjaxCallback<String>() {

                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            loadShareCount();
                        }
                    };
                    // Share counts reload when the post ends, whatever its outcome.
                    String urlPattern = "http://www.appsmail.ru/platform/api?method=stream.share&app_id=%1$s&session_key=%2$s&sig=%3$s&url=%4$s";
                    StringBuilder sign = new StringBuilder(MailAuth.UID)
                            .append("app_id=").append("YOUR_MAIL_APP_ID")
                            .append("method=stream.share")
                            .append("session_key=").append(token)
                            .append("url=").append(articleDto.getSiteUrl())
                            .append("YOUR_MAIL_APP_SECRET");
                    cb.url(String.format(urlPattern, "YOUR_MAIL_APP_ID", token, ConstsUtil.md5(sign.toString()).toLowerCase(), articleDto.getSiteUrl()));
                    cb.type(String.class);
                    AQuery aq = new AQuery(ArticleActivity.this);
                    aq.ajax(cb);
                }
            };

            MailAuth auth = new MailAuth(ArticleActivity.this, callback);
            auth.auth();
        }
    };

    /**
     * Signs in, then posts the article link as a wall attachment using the returned access token.
     */
    private View.OnClickListener vkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Auth.AuthCallback callback = new Auth.AuthCallback() {
                @Override
                public void onAuth(String token) {
                    shareEnabled = true;
                    AjaxCallback<String> cb = new AjaxCallback<String>() {

                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            loadShareCount();
                        }
                    };
                    String urlPattern = "https://api.vk.com/method/wall.post?attachments=%1$s&access_token=%2$s";
                    cb.url(String.format(urlPattern, articleDto.getSiteUrl(), token));
                    cb.type(String.class);
                    AQuery aq = new AQuery(ArticleActivity.this);
                    aq.ajax(cb);
                }
            };

            VkAuth auth = new VkAuth(ArticleActivity.this, callback);
            auth.auth();
        }
    };

    /**
     * Signs in, then posts the link as a request parameter to the user's feed; share counts reload
     * when the request ends.
     */
    private View.OnClickListener fbListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Auth.AuthCallback callback = new Auth.AuthCallback() {
                @Override
                public void onAuth(String token) {
                    shareEnabled = true;
                    AjaxCallback<String> cb = new AjaxCallback<String>() {

                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            loadShareCount();
                        }
                    };
                    cb.url(String.format("https://graph.facebook.com/me/feed?access_token=%1$s", token));
                    cb.type(String.class);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("link", articleDto.getSiteUrl());
                    cb.params(params);
                    AQuery aq = new AQuery(ArticleActivity.this);
                    aq.ajax(cb);
                }
            };

            FbAuth auth = new FbAuth(ArticleActivity.this, callback);
            auth.auth();
        }
    };
    /**
     * The handle signs in through OAuth with the app's consumer key pair when needed, and the
     * request is sent through aq.auth so it waits for that sign-in. The status text is the article
     * name, a space and its link.
     */
    private View.OnClickListener twListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AQuery aq = new AQuery(ArticleActivity.this);
            String consumerKey = getString(R.string.twitter_consumer_key);
            String consumerSecretKey = getString(R.string.twitter_consumer_secret);
            twHandle = new TwitterHandle(ArticleActivity.this, consumerKey, consumerSecretKey) {
                @Override
                protected void authenticated(String secret, String token) {
                    shareEnabled = true;
                }
            };

            AjaxCallback<String> cb = new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    loadShareCount();
                }
            };
            cb.url(String.format("https://api.twitter.com/1.1/statuses/update.json"));
            cb.type(String.class);
            Map<String, String> params = new HashMap<String, String>();
            params.put("status", articleDto.getName() + " " + articleDto.getSiteUrl());
            cb.params(params);
            aq.auth(twHandle).ajax(cb);
        }
    };

    /**
     * The sign-in returns an authorization code, which is first exchanged for an access token. The
     * share request is then signed: the MD5 of the access token plus the app secret is appended to
     * the key, link and method pairs in name order, and the lower-case MD5 of that becomes sig.
     */
    private View.OnClickListener odnkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Auth.AuthCallback callback = new Auth.AuthCallback() {
                @Override
                public void onAuth(String token) {
                    shareEnabled = true;
                    final AjaxCallback<String> oauth = new AjaxCallback<String>() {

                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            try {
                                // A response that is not JSON is logged, and nothing is shared.
                                JSONObject tokenResponse = new JSONObject(object);
                                String accessToken = tokenResponse.optString("access_token");

                                AjaxCallback<String> cb = new AjaxCallback<String>() {
                                    @Override
                                    public void callback(String url, String object, AjaxStatus status) {
                                        loadShareCount();
                                    }
                                };
                                String urlPattern = "http://api.odnoklassniki.ru/fb.do?access_token=%1$s&method=share.addLink&application_key=%2$s&sig=%3$s&linkUrl=%4$s";
                                String sig1 = new StringBuilder(accessToken)
                                        .append("YOUR_OK_APP_SECRET").toString();
                                StringBuilder sig = new StringBuilder()
                                        .append("application_key=").append("YOUR_OK_APP_KEY")
                                        .append("linkUrl=").append(articleDto.getSiteUrl())
                                        .append("method=share.addLink")
                                        .append(ConstsUtil.md5(sig1));

                                cb.url(String.format(urlPattern, accessToken, "YOUR_OK_APP_KEY",
                                        ConstsUtil.md5(sig.toString()).toLowerCase(), articleDto.getSiteUrl()));
                                cb.type(String.class);
                                AQuery aq = new AQuery(ArticleActivity.this);
                                aq.ajax(cb);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    oauth.url("http://api.odnoklassniki.ru/oauth/token.do");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("code", token);
                    params.put("redirect_uri", "http://connect.pelraro.ru/oauth/success.html");
                    params.put("grant_type", "authorization_code");
                    params.put("client_id", "YOUR_OK_CLIENT_ID");
                    params.put("client_secret", "YOUR_OK_APP_SECRET");
                    oauth.params(params);
                    oauth.type(String.class);
                    // The token exchange gives up after ten seconds.
                    oauth.timeout(10000);

                    AQuery aq = new AQuery(ArticleActivity.this);
                    aq.ajax(oauth);
                }
            };

            OKAuth auth = new OKAuth(ArticleActivity.this, callback);
            auth.auth();
        }
    };

    @Background
    protected void shareMyWorld() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Clicks while shareEnabled is false are dropped. Returning false lets the click still
            // reach onOptionsItemSelected.
            menu.add(0, MENU_SHARE_ITEM, 0, R.string.share_text)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (shareEnabled) {
                                share();
                            }
                            return false;
                        }
                    })
                    .setIcon(R.drawable.icon_sharing);
            MenuItemCompat.setShowAsAction(menu.findItem(MENU_SHARE_ITEM), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads enableABS each time the menu is invalidated, so changes must go through
        // enableABS(), which triggers that invalidation.
        MenuItem itemShare = menu.findItem(MENU_SHARE_ITEM);
        itemShare.setEnabled(enableABS);

        return super.onPrepareOptionsMenu(menu);
    }

    private void enableABS(boolean enable) {
        enableABS = enable;
        supportInvalidateOptionsMenu();
    }

    /**
     * With EXTRA_LOAD_EXTENDED set, the dto is already complete, so only screen tracking, the
     * counter and share counts run. Otherwise the extended article is fetched and passed to
     * afterGetExtendedArticle with noext false, the only value passed here.
     */
    @Background
    protected void getExtendedArticle() {
        if (getIntent().getBooleanExtra(EXTRA_LOAD_EXTENDED, false)) {
            MRGService.instance().sendGAScreen(prepareTrackedViewName(articleDto));
            trackToMailCounter();
            loadShareCount();
        } else {
            GetExtendedArticleCommand command = new GetExtendedArticleCommand(articleDto);
            Bundle result = CommandExecutor.executeCommand(this, command);
            afterGetExtendedArticle(result, false);
        }
    }

    /**
     * On success, the loaded dto replaces articleDto, and the like state held before is copied
     * over so a result from likesCheck is not lost. Comments are then counted and the views
     * refilled. Tracking and share counts run only when the site URL is known.
     */
    @UiThread
    protected void afterGetExtendedArticle(Bundle result, boolean noext) {
        if (result.getInt("CODE") == 0) {
            String likeState = articleDto.getCurrentLikeState();
            articleDto = (ArticleDto) result.getSerializable("RESULT");
            articleDto.setCurrentLikeState(likeState);
            getCommentsCount();
            if (!noext) {
                fillViews();
            } else {
                setLikeText(articleDto.getLikes(), true);
                setLikeText(articleDto.getDislikesCount(), false);
            }
            // A null games list keeps the previous rows and hides the divider.
            if (articleDto.getAttachedGames() != null) {
                gamesList.clear();
                gamesList.addAll(articleDto.getAttachedGames());
                adapter.notifyDataSetChanged();
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            if (articleDto.getSiteUrl() != null) {
                MRGService.instance().sendGAScreen(prepareTrackedViewName(articleDto));
                trackToMailCounter();
                loadShareCount();
            }
            setResult();
        } else {
            SLog.e(TAG, "doesnt get" + result.getInt("CODE"));
            ErrorProcessor.processError(result, this);
            divider.setVisibility(View.GONE);
        }
    }

    @UiThread
    protected void beforeGetVimeoThumbnail() {

    }

    /**
     * Runs the thumbnail command on the calling thread and returns its RESULT string, so callers
     * must be off the main thread.
     */
    protected String getVimeoThumdnail(String videoId) {
        GetVimeoThumbnail command = new GetVimeoThumbnail(videoId);
        return CommandExecutor.executeCommand(this, command).getString("RESULT");
    }

    /**
     * Sends the site URL with the referrer extra set by the start helpers.
     */
    @Background
    protected void trackToMailCounter() {
        trackTomailCounterService(articleDto.getSiteUrl(),
                getIntent().getExtras().getString("extra_referrer"));
    }

    @Background
    protected void saveLikedArticleId(LikedArticle aricle) {
        SaveLikedArticleCommand command = new SaveLikedArticleCommand(aricle);
        CommandExecutor.executeCommand(this, command);
    }

    /**
     * Reads the stored vote for this article on a worker thread. afterLikesCheck sets the dto
     * state and marks the buttons unless the state is "neutral".
     */
    @Background
    protected void likesCheck() {
        IsArticleLiked command = new IsArticleLiked(articleDto.getId());
        String likedType = CommandExecutor.executeCommand(this, command).getString("RESULT");
        afterLikesCheck(likedType);
    }

    @UiThread
    protected void afterLikesCheck(String likedType) {

        articleDto.setCurrentLikeState(likedType);
        if (!likedType.equals("neutral")) {
            setLikesButtonStateChecked(likedType.equals("like"));
        }
    }

    /**
     * Counts comments through the thread info command using the dto's shortname, identifier and
     * API key, and a missing RESULT counts as 0. afterGetCommentCommand then enables the comments
     * row.
     */
    @Background
    protected void getCommentsCount() {
        GetDisqusThreadInfoCommand command = new GetDisqusThreadInfoCommand(articleDto.getDisqusShortname(),
                articleDto.getDisqusIdentifier(),
                articleDto.getDisqusApikey(), true);
        long count = CommandExecutor.executeCommand(this, command).getLong("RESULT", 0);
        afterGetCommentCommand(count);
    }

    @UiThread
    protected void afterGetCommentCommand(long count) {
        articleDto.setCommentsCount(count);
        commentsCountTextView.setText(String.valueOf(count));
        commentsLayout.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the game screen when the slug loads. Either way loadGameBySlugError restores the list,
     * and a toast shows only for null-result or connection errors.
     */
    @Background
    protected void loadExtendedGame(String gameSlug) {
        Bundle result = CommandExecutor.executeCommand(this, new GetExtendetGameCommand(gameSlug));
        int code = result.getInt("CODE");
        if (code == 0) {
            GameActivity.startGameActivityWithGameDto(this, result, articleDto.getSiteUrl());
            loadGameBySlugError(code);
        } else {
            loadGameBySlugError(code);
            SLog.d(TAG, "ERRROER" + code);
        }
    }

    @UiThread
    protected void loadGameBySlugError(int code) {
        progressView.setVisibility(View.GONE);
        gamesListView.setVisibility(View.VISIBLE);

        if (code == ErrorProcessor.RESULT_NULL_ERROR || code == ErrorProcessor.CONNECTION_ERROR) {
            UiUtil.showToast(this, getString(R.string.load_game_by_slug_error));
        }

    }

    /**
     * A loaded article opens in a new screen with an empty referrer; any other code shows nothing.
     */
    @Background
    protected void loadExtendedArticle(String slug, String uri) {
        Bundle result = CommandExecutor.executeCommand(this, new GetExtendedArticleCommand(slug, uri));
        int code = result.getInt("CODE");
        if (code == 0) {
            ArticleDto articleDto = (ArticleDto) result.get("RESULT");
            startArticleActivity(this, articleDto, "");

        }
    }


    /**
     * Passes searchParams as EXTRA_LOAD_EXTENDED: true marks the dto as complete and skips the
     * extended fetch.
     */
    public static void startArticleActivity(Context context, ArticleDto articleDto, boolean searchParams, String refferer ) {
        Intent intent = new Intent(context, ArticleActivity_.class);
        intent.putExtra(ArticleActivity.EXTRA_LOAD_EXTENDED, searchParams);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_DTO, articleDto);
        intent.putExtra("extra_referrer", refferer);
        context.startActivity(intent);
    }

    public static void startArticleActivity(Context context, ArticleDto articleDto, String refferer) {
        Intent intent = new Intent(context, ArticleActivity_.class);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_DTO, articleDto);
        intent.putExtra("extra_referrer", refferer);
        context.startActivity(intent);
    }

    /**
     * Opens with only an id and type, so the screen shows its progress view until the extended
     * load fills the dto.
     */
    public static void startArticleActivity(Context context, int articleId, String articleType, String refferer) {
        Intent intent = new Intent(context, ArticleActivity_.class);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_TYPE, articleType);
        intent.putExtra("extra_referrer", refferer);
        context.startActivity(intent);
    }


    /**
     * Posts the key group id found in the body; when no id was found, the button does nothing.
     */
    @Background
    public void sendKey() {
        if (key != null) {
            SendBetaKeyCommand command = new SendBetaKeyCommand(key);
            afterSendKey(CommandExecutor.executeCommand(this, command));
        }
    }

    /**
     * DONE and ERROR show a dialog, NO_KEYS calls the page's no_more_keys script, and a missing
     * status shows nothing. ErrorProcessor sees every result.
     */
    @UiThread
    protected void afterSendKey(Bundle result) {
            BetaKeyParser.Status status = (BetaKeyParser.Status) result.get("RESULT");

            if (status != null) {

                switch (status) {
                    case DONE:
                        DialogUtil.createConfirmKeysDoneDialog(this, R.string.key_send_txt);
                        break;
                    case NO_KEYS:
                        webView.loadUrl("javascript:no_more_keys()");
                        break;
                    case ERROR:
                        DialogUtil.createConfirmKeysDoneDialog(this, R.string.key_send_noname_error_txt);
                        break;
                }
            }
            ErrorProcessor.processError(result, this);
    }
}
