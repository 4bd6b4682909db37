/*
 * Shows one game's detail screen: a header with the name, ratings, a price button, likes, a
 * tracking toggle, a shuffled screenshot gallery and tab buttons, above a paged list of news,
 * articles, videos, an about block or the game's base entries. Work runs in AndroidAnnotations
 * pairs: each @Background method runs a command through CommandExecutor off the UI thread and
 * passes the result Bundle, read by its "CODE" and "RESULT" keys, to a matching @UiThread method
 * that updates the views. Loading the game, from an intent bundle or by id, then starts loads for
 * the screenshots, the stored like state, the base entries and the share counts. Separately,
 * initViews starts a chain that fetches page 1 of news, articles and video in turn. The field
 * currentArticle names the shown tab and is shared by the list, the tab listener and the article
 * callbacks, which drop results for a tab that is no longer current.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.InfiniteViewPager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.util.AQUtility;
import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.GameAttachesAdapter;
import ru.pelraro.games.adapter.GameImagesAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.command.GameVoteCommand;
import ru.pelraro.games.command.GetBaseByGame;
import ru.pelraro.games.command.GetExtendetGameCommand;
import ru.pelraro.games.command.GetGameArticlesCommand;
import ru.pelraro.games.command.GetGameImagesCommand;
import ru.pelraro.games.command.GetShareCountCommand;
import ru.pelraro.games.command.PostTrackCommand;
import ru.pelraro.games.command.SearchCommand;
import ru.pelraro.games.command.databasecommand.IsGameLiked;
import ru.pelraro.games.command.databasecommand.SaveExtendedGameCommand;
import ru.pelraro.games.command.databasecommand.SaveLikedGameCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.ImageDto;
import ru.pelraro.games.dto.LikedGame;
import ru.pelraro.games.dto.Region;
import ru.pelraro.games.dto.ReleaseByRegion;
import ru.pelraro.games.dto.SearchItemDto;
import ru.pelraro.games.dto.Shares;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.receiver.InternetConnectionCallbackReceiver;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.DialogUtil;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.SocialSharingUtil;
import ru.pelraro.games.util.SortUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.util.UiUtil;
import ru.pelraro.games.util.VideoValidator;
import ru.pelraro.games.view.SearchListView;
import ru.pelraro.mrgservice.MRGSMetrics;
import ru.pelraro.mrgservice.MRGService;

@SuppressWarnings("deprecation")
@EActivity
public class GameActivity extends AnalyticsFragmentActivity
        implements InternetConnectionCallbackReceiver.InternetConnectionListener {

    private static final String TAG = GameActivity.class.getSimpleName();
    private static final String PERMISSIONS = "read_stream,publish_stream,publish_actions";
    /**
     * The extra holds a Bundle shaped like a command result, with a GameDto under "RESULT".
     * onCreate passes it to afterLoadExtendedGame, which reads "CODE". A missing CODE reads as 0
     * through Bundle.getInt, so the game is shown as a successful load.
     */
    public static final String EXTRA_GAME_BUNDLE_DTO = "extra_game_dto";
    /**
     * Read on every start, but when the game bundle extra is present, the id inside its GameDto
     * replaces this value. When the extra is absent, getInt yields 0.
     */
    public static final String EXTRA_GAME_ID = "extra_game_id";
    /**
     * Key under which the article screen returns its edited ArticleDto. onActivityResult reads it
     * only for REQUEST_ARTICLE_CODE paired with RESULT_ARTICLE_CODE.
     */
    public static final String EXTRA_RESULT_ARTCLE_DTO = "extra_result_article_dto";

    /**
     * Sent by both startArticleActivity overloads. A returning article is applied only when the
     * result code is RESULT_ARTICLE_CODE and the base tab is current.
     */
    public static final int REQUEST_ARTICLE_CODE = 1;
    public static final int RESULT_ARTICLE_CODE = 2;
    /**
     * Used when the user tries to track the game while logged out. A RESULT_OK return checks the
     * toggle and sends the track request.
     */
    public static final int REQUEST_AUTH_CODE = 3;

    //Sharing from the action bar
    private boolean shareEnabled = true;
    /**
     * Item id of the share action that onCreateOptionsMenu adds once gameDto is loaded.
     */
    private static final int MENU_SHARE_ITEM = 1111;

    /**
     * Starts as an empty Shares so the dialog always gets an object. loadShareCount replaces it on
     * a worker thread, and share() passes whatever value is current when the dialog opens.
     */
    private Shares shares;

    /**
     * Stays null until afterLoadExtendedGame receives CODE 0. The menu and startArticleActivity
     * check it for null; the about/base tab handler, voting, tracking and sharing read it
     * directly.
     */
    private GameDto gameDto;
    /**
     * Id used by every per-game command: articles, base, like lookup, like save and metrics.
     */
    int gameId;

    //Calculated things
    private ArrayList<ArticleDto> aboutList;
    /**
     * The one list the GameAttachesAdapter is bound to. The per-tab caches below are copied into
     * it by fillAttachesList, so it must keep its instance and is only cleared and refilled.
     */
    private ArrayList<ArticleDto> attachesList;
    private ArrayList<ArticleDto> attachesNewsList;
    private ArrayList<ArticleDto> attachesVideosList;
    private ArrayList<ArticleDto> attachesArticlesList;
    private ArrayList<ImageDto> imagesDto;
    /**
     * Tab key: "news", "articles" and "video" also serve as the request type for
     * GetGameArticlesCommand; "about_game" and "output_data" are local-only tabs. Article
     * callbacks compare it with the requested type to drop results for another tab.
     */
    private String currentArticle;
    private String currentSearchRequest;
    /**
     * Each article tab keeps its own 1-based page counter. A pull-up increments the counter before
     * requesting, so the first pull-up on news asks for page 2.
     */
    private int currentNewsPage = 1;
    private int currentVideosPage = 1;
    private int currentArticlesPage = 1;
    private boolean titleLayoutExtended = false;
    /**
     * True while the first-load chain runs. It routes results to afterFirstGetGameArticles and is
     * cleared at the end of the chain or on any tab tap.
     */
    private boolean firstLoad = true;
    /**
     * Like state as a string. Only "like" counts as liked; anything else, such as "neutral", shows
     * the plain icon. It is set from the local database by checkLikedGame and from the server
     * after a vote.
     */
    private String currentLikeState;
    /**
     * Starts at 0 and is incremented before each search pull-up, so the first pull-up asks for
     * page 1.
     */
    private int currentSearchPage;
    /**
     * Screen names for the tab buttons, built in afterLoadExtendedGame only when the game has a
     * site URL. The tab listener skips sending while they are null.
     */
    private String trackedNews;
    private String trackedArticles;
    private String trackedVideo;
    private String trackedBase;

    //Views
    private RelativeLayout gameTitleLayout;
    private RelativeLayout gameTitleIconsLayout;
    private TextView descriptionTextView;
    private ImageView gameTitleLessIcon;
    private ImageView gameTitleMoreIcon;
    private TextView nameTextView;
    private Button downloadBtn;
    private TextView editorRatingTextView;
    private TextView usersRatingTextView;
    private TextView likesTextView;
    private TextView likesAlternativeTextView;
    private TextView likesAlternativeDescrTextView;
    private ImageView gameAlternativeLikeImageView;
    private ImageView gameLikeImageView;
    private ToggleButton trackGameButton;
    private PullToRefreshListView attachesListView;
    private ToggleButton newsButton;
    private ToggleButton topicsButton;
    private ToggleButton videosButton;
    private ToggleButton aboutButton;
    private ToggleButton baseButton;
    private TextView indicator;
    private LinearLayout downloadButtonLayout;
    private LinearLayout gameAboutLayout;
    private ProgressBar attachesProgressBar;
    private ProgressBar mainProgressBar;
    private RelativeLayout pagerLayout;
    private InfiniteViewPager imagePager;
    private LinearLayout ratingPublisherLayout;
    private LinearLayout ratingGamersLayout;
    private FrameLayout gameLikesLayout;
    private LinearLayout gameAlternativeLikesLayout;
    private GameAttachesAdapter attachesAdapter;
    private InfinitePagerAdapter imageAdapter;
    private InternetConnectionCallbackReceiver receiver;
    private LinearLayout mockGameLayout;
    private SearchListView searchListView;
    //resolve problem with touch events in the viewpager
    private View touchTarget;

    //Fonts
    private Typeface robotoLight;
    private Typeface robotoRegular;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle inState) {
        // The window gets a 32-bit RGBA format with dithering before any content is set.
        super.onCreate(inState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.games_activity);
        // Fonts must be loaded before initViews, which applies robotoLight to the pager indicator.
        robotoRegular = TypefaceUtil.get(this, TypefaceUtil.ROBOTO);
        robotoLight = TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT);

        // Every list is created before initViews, because the adapters built there wrap
        // attachesList and imagesDto directly.
        aboutList = new ArrayList<ArticleDto>();
        attachesList = new ArrayList<ArticleDto>();
        attachesNewsList = new ArrayList<ArticleDto>();
        attachesVideosList = new ArrayList<ArticleDto>();
        attachesArticlesList = new ArrayList<ArticleDto>();
        imagesDto = new ArrayList<ImageDto>();
        // The first-load chain in initViews begins with this tab.
        currentArticle = "news";

        // An empty query never passes the length check in the search pull-up handler.
        currentSearchRequest="";
        shares = new Shares();
        // getExtras() is read without a null check; both static start methods always put extras.
        Bundle resultGameDto = getIntent().getExtras().getBundle(EXTRA_GAME_BUNDLE_DTO);
        gameId = getIntent().getExtras().getInt(EXTRA_GAME_ID);

        if (resultGameDto != null) {
            // The DTO's id wins over the id extra. Views are built first because
            // afterLoadExtendedGame fills them. afterLoadExtendedGame is called directly here on
            // the main thread instead of being loaded from the server.
            gameId = ((GameDto) resultGameDto.getSerializable("RESULT")).getId();
            initViews();
            afterLoadExtendedGame(resultGameDto);
        } else {
            initViews();
            loadExtendedGame(gameId);
        }
        // Both analytics calls carry gameId, which was resolved just above from either extra.
        flurryTrack("game", gameId);
        MRGSMetrics.addMetric(164, 1, 0, gameId);

        // Runs after the content view is set, so the support action bar exists.
        initActionBar();

    }

    /**

     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Sends a screen named after this class on each start. afterLoadExtendedGame later sends a
        // game-specific name once the site URL is known.
        MRGService.instance().sendGAScreen(GameActivity.class.getName());
    }

    /**
     * Инициализация ActionBar
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Sets a fixed title from resources; the game's own name appears in the header, not in the
        // action bar.
        getSupportActionBar().setTitle(getString(R.string.game_text));
        TypefaceUtil.setCustomSherlockTitleStyle(this);
    }

    /**
     * Stores the counts without touching any view, so a dialog that is already open keeps showing
     * the counts it was given. It reads the site URL from gameDto.
     */
    @Background
    protected void loadShareCount() {
        GetShareCountCommand command = new GetShareCountCommand(gameDto.getSiteUrl());
        Bundle result = CommandExecutor.executeCommand(this, command);
        shares = (Shares) result.getSerializable("RESULT");
    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume. The IllegalArgumentException that
        // unregisterReceiver throws for a receiver it does not know is caught and printed instead
        // of ending the activity.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // установка ресивера для отслеживания потери интернета
        receiver = new InternetConnectionCallbackReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        super.onResume();
    }

    /**
     * Посылает MRGS-сообщение, которое соответствует нажатой кнопке
     */
    private void sendMRGSMetricsByCheckedToogleButton(){
        // The checks run in a fixed order and only the first checked tab reports. The tab listener
        // leaves exactly one button checked, so this is the current tab. The about tab sends
        // nothing.
        if(newsButton.isChecked()){
            MRGSMetrics.addMetric(189, 1, 0, gameId);
            flurryTrack("game/news", gameId);
        } else if(videosButton.isChecked()){
            MRGSMetrics.addMetric(191, 1, 0, gameId);
            flurryTrack("game/videos", gameId);
        } else if(topicsButton.isChecked()){
            MRGSMetrics.addMetric(190, 1, 0, gameId);
            flurryTrack("game/articles", gameId);
        } else if(baseButton.isChecked()){
            MRGSMetrics.addMetric(192, 1, 0, gameId);
            flurryTrack("game/bd", gameId);
        }


    }

    /*
     * Инициализация компонентов на экране
     */
    private void initViews() {

        // Placeholder layout shown in place of the content when the game load fails with
        // RESULT_NULL_ERROR.
        mockGameLayout = (LinearLayout) findViewById(R.id.mock_game_layout);
        // список аттачей
        attachesListView = (PullToRefreshListView) findViewById(R.id.game_attaches_list);
        // The list stays invisible until setVisibilityComponents runs after a successful game
        // load.
        attachesListView.setVisibility(View.INVISIBLE);
        // Only pulling from the end is enabled, and that pull loads the next page of the current
        // article tab.
        attachesListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        attachesListView.setDisableScrollingWhileRefreshing(true);

        // The inner ListView is the one that gets the click listener, the header and the adapter.
        ListView actualListView = attachesListView.getRefreshableView();
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count two header rows before the data, one of them the header
                // added below with addHeaderView, so the data index is position minus 2: position
                // 2 opens attachesList[0], and a tap on a header row opens nothing. In the base tab
                // ("output_data") the article is opened with extendedArticle false.
                if (position >= 2 && attachesList.get(position - 2) != null) {
                    if (currentArticle.equals("output_data")) {
                        startArticleActivity(attachesList.get(position - 2), false);
                    } else {
                        startArticleActivity(attachesList.get(position - 2));
                    }
                    sendMRGSMetricsByCheckedToogleButton();
                }
            }
        });

        mainProgressBar = (ProgressBar) findViewById(R.id.game_activity_main_progress_bar);
        // header
        View header = getLayoutInflater().inflate(R.layout.game_activity_header, null);
        gameAlternativeLikeImageView = (ImageView) header.findViewById(R.id.game_activity_alternative_like_image_view);
        gameLikeImageView = (ImageView) header.findViewById(R.id.game_activity_like_image);

        attachesProgressBar = (ProgressBar) header.findViewById(R.id.game_list_progress_bar);
        downloadButtonLayout = (LinearLayout) header.findViewById(R.id.game_activity_download_button_layout);
        gameTitleIconsLayout = (RelativeLayout) header.findViewById(R.id.game_activity_title_icons);
        gameTitleLayout = (RelativeLayout) header.findViewById(R.id.game_activity_title_layout);

        gameTitleLayout.setOnClickListener(titleLayoutClickListener);
        gameTitleLessIcon = (ImageView) header.findViewById(R.id.game_activity_less_icon);
        gameTitleMoreIcon = (ImageView) header.findViewById(R.id.game_activity_more_icon);

        nameTextView = (TextView) header.findViewById(R.id.game_activity_title_text_view);
        descriptionTextView = (TextView) header.findViewById(R.id.game_activity_description_text_view);

        editorRatingTextView = (TextView) header.findViewById(R.id.game_publishers_rating_text_view);
        usersRatingTextView = (TextView) header.findViewById(R.id.game_gamers_rating_text_view);

        downloadBtn = (Button) header.findViewById(R.id.game_activity_download_button);
        likesTextView = (TextView) header.findViewById(R.id.game_activity_likes_count);

        likesAlternativeTextView = (TextView) header.findViewById(R.id.game_activity_alternative_likes_count);
        likesAlternativeDescrTextView = (TextView) header.findViewById(R.id.game_activity_alternative_likes_count_text);

        ratingPublisherLayout = (LinearLayout) header.findViewById(R.id.game_activity_publisher_rating_layout);
        ratingGamersLayout = (LinearLayout) header.findViewById(R.id.game_activity_gamers_rating_layout);
        gameLikesLayout = (FrameLayout) header.findViewById(R.id.game_activity_likes_layout);
        gameAlternativeLikesLayout = (LinearLayout) header.findViewById(R.id.game_activity_alternative_likes_layout);

        // Both like layouts share one listener. That listener removes it from both during a vote,
        // which stops double votes from either spot.
        gameLikesLayout.setOnClickListener(likesLayoutOnCLickListener);
        gameAlternativeLikesLayout.setOnClickListener(likesLayoutOnCLickListener);

        trackGameButton = (ToggleButton) header.findViewById(R.id.game_activity_track_image);
        // The toggle has already flipped when onClick runs, so isChecked() is the state the user
        // wants. When the user is offline or not logged in, the toggle is flipped back to its old
        // state; the login path re-checks it in onActivityResult.
        trackGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectivityUtil.checkInternetConnection(GameActivity.this)) {
                    if (SharedPreferencesUtil.isAuth(GameActivity.this)) {
                        trackGame(trackGameButton.isChecked());
                    } else {
                        trackGameButton.setChecked(!trackGameButton.isChecked());
                        AuthorizationActivity.startForResult(GameActivity.this, REQUEST_AUTH_CODE);
                    }
                } else {
                    Toast.makeText(
                            GameActivity.this,
                            R.string.internet_connection_does_not_exist,
                            Toast.LENGTH_SHORT).show();
                    trackGameButton.setChecked(!trackGameButton.isChecked());
                }
            }
        });
        gameAboutLayout = (LinearLayout) header.findViewById(R.id.game_attaches_layout);
        newsButton = (ToggleButton) header.findViewById(R.id.game_news_button);
        topicsButton = (ToggleButton) header.findViewById(R.id.game_topics_button);
        videosButton = (ToggleButton) header.findViewById(R.id.game_video_button);
        aboutButton = (ToggleButton) header.findViewById(R.id.game_about_button);
        baseButton = (ToggleButton) header.findViewById(R.id.game_base_button);
        newsButton.setOnClickListener(attachesButtonsClickListener);
        topicsButton.setOnClickListener(attachesButtonsClickListener);
        videosButton.setOnClickListener(attachesButtonsClickListener);
        aboutButton.setOnClickListener(attachesButtonsClickListener);
        baseButton.setOnClickListener(attachesButtonsClickListener);
        // ViewPager галереи игрушки

        pagerLayout = (RelativeLayout) header.findViewById(R.id.game_activity_images_pager_layout);
        imagePager = (InfiniteViewPager) header.findViewById(R.id.pager);
        // Keeps up to four pages on each side of the current one alive.
        imagePager.setOffscreenPageLimit(4);
        imageAdapter = new InfinitePagerAdapter(new GameImagesAdapter(this, imagesDto));
        imagePager.setAdapter(imageAdapter);

        // The page margin is negative, which pulls pages over each other. Example: a 1080 px wide
        // screen and a 600 px pager width give diff = 1080 - 600 - 30 = 450, so the margin is
        // -450.
        int width = getResources().getDimensionPixelSize(R.dimen.games_pager_width);
        int diff = getResources().getDisplayMetrics().widthPixels - width - 30;
        imagePager.setPageMargin(-diff);


        indicator = (TextView) header.findViewById(R.id.pager_indicator);
        indicator.setTypeface(robotoLight);

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The last scroll state seen, which lets onPageScrollStateChanged react to transitions
            // rather than to single states.
            private int mPreviousState = 0;

            @Override
            public void onPageSelected(final int position) {
                // With infinite pages the position can exceed the number of images, so the modulo
                // maps it back to a real index. Example: 5 images and position 12 give index 2,
                // and the indicator gets 3 and 5.
                int realPosition = position % imagesDto.size();
                indicator.setText(String.format(GameActivity.this.getString(R.string.pages_pattern), realPosition + 1, imagesDto.size()));
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            // пока пользователь тянет ViewPager, касания передаются прямо ему
            @Override
            public void onPageScrollStateChanged(int state) {
                // Moving from idle to dragging hands touches to the pager. Moving from any other
                // state to idle or settling hands them back to normal dispatch, so a released
                // fling no longer captures touches.
                if (mPreviousState == ViewPager.SCROLL_STATE_IDLE) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        touchTarget = imagePager;
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                    touchTarget = null;
                }
                mPreviousState = state;
            }
        });

        attachesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (currentArticle.equals("articles")) {
                    // The counter is incremented before the request and is not rolled back when
                    // the request fails.
                    currentArticlesPage++;
                    getGameArticles(currentArticle, currentArticlesPage);
                } else if (currentArticle.equals("news")) {
                    currentNewsPage++;
                    getGameArticles(currentArticle, currentNewsPage);
                } else if (currentArticle.equals("video")) {
                    currentVideosPage++;
                    getGameArticles(currentArticle, currentVideosPage);
                }
            }
        });

        // The adapter holds the attachesList instance itself, which is why the code only ever
        // clears it and adds to it.
        attachesAdapter = new GameAttachesAdapter(this, attachesList);

        // The header is added before setAdapter, as ListView requires on older Android versions.
        actualListView.addHeaderView(header);

        actualListView.setAdapter(attachesAdapter);

        // Starts the first-load chain with page 1 of "news". The result arrives later on the main
        // thread, after the spinner below is already shown.
        getGameArticles(currentArticle, 1);
        enableAttachListProgress(true);

        // шрифт для различных текстовых полей
        Typeface robotoRegular = TypefaceUtil.get(this, TypefaceUtil.ROBOTO);
        Typeface robotoBold = TypefaceUtil.get(this, TypefaceUtil.ROBOTO_BOLD);
        nameTextView.setTypeface(robotoBold);
        downloadBtn.setTypeface(robotoBold);
        editorRatingTextView.setTypeface(robotoBold);
        usersRatingTextView.setTypeface(robotoBold);
        likesTextView.setTypeface(robotoBold);
        descriptionTextView.setTypeface(robotoRegular);

        newsButton.setTypeface(robotoRegular);
        topicsButton.setTypeface(robotoRegular);
        videosButton.setTypeface(robotoRegular);
        aboutButton.setTypeface(robotoRegular);
        baseButton.setTypeface(robotoRegular);
        ((TextView) header.findViewById(R.id.game_publishers_rating_text_view)).setTypeface(robotoBold);
        ((TextView) header.findViewById(R.id.game_gamers_rating_text_view)).setTypeface(robotoBold);
        ((TextView) header.findViewById(R.id.game_activity_likes_count)).setTypeface(robotoBold);
        ((TextView) header.findViewById(R.id.game_activity_alternative_likes_count)).setTypeface(robotoBold);

        // The search list is bound here; its pull-up handler pages the query in
        // currentSearchRequest.
        searchListView = (SearchListView) findViewById(R.id.game_activity_search_list_view);

        searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<LinearLayout>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<LinearLayout> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<LinearLayout> refreshView) {
                // The page grows even when no search runs.
                currentSearchPage++;
                // A query runs only when it is longer than two characters. Otherwise the pull
                // indicator is closed at once.
                if (!currentSearchRequest.equals("") && currentSearchRequest.length() > 2) {
                    search(currentSearchRequest, currentSearchPage);
                } else {
                    searchListView.onRefreshComplete();
                }
            }
        });

    }


    /**
     * Заполнение Аттачей
     *
     * @param attaches лист с аттачами
     */
    private void fillAttachesList(ArrayList<ArticleDto> attaches) {
        // Clearing and copying keep the adapter's list instance. The argument must not be
        // attachesList itself, because clear() would empty it before the copy.
        attachesList.clear();
        attachesList.addAll(attaches);
        attachesAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the spinner and shows the about block, and leaves the list with no rows so only the
     * header with that block is visible.
     */
    private void showAbout() {
        enableAttachListProgress(false);
        gameAboutLayout.setVisibility(View.VISIBLE);
        attachesList.clear();
        attachesAdapter.notifyDataSetChanged();
    }

    /**
     * The base tab shows gameDto's attaches list, which afterLoadExtendedBase replaces with the
     * non-empty base entries. While gameDto is null the list stays empty and the spinner stays on.
     */
    private void showGameAttaches() {
        attachesList.clear();
        if (gameDto != null) {
            enableAttachListProgress(false);
            attachesList.addAll(gameDto.getAttachesList());
        }
        attachesAdapter.notifyDataSetChanged();
    }

    /**
     * Показывает или скрывает прогресс загрузки списка аттачей
     *
     * @param progress true - очистить список и показать прогресс
     */
    private void enableAttachListProgress(final boolean progress) {
        // Any tab other than about hides the about block whenever the spinner changes. A true
        // value also empties the shared list so stale rows vanish while the new page loads.
        if (!this.currentArticle.equals("about_game")) {
            gameAboutLayout.setVisibility(View.GONE);
        }
        if (progress) {
            attachesList.clear();
            attachesAdapter.notifyDataSetChanged();
            attachesProgressBar.setVisibility(View.VISIBLE);
        } else {
            attachesProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the AndroidQuery cache to clean itself on a background thread when the screen is
        // destroyed. The two numbers are the trigger and target sizes that the library call takes.
        AQUtility.cleanCacheAsync(this, 30000000, 20000000);
    }

    //resolve problem with touch events in the viewpager
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // While the pager is being dragged, events skip normal dispatch and go straight to the
        // pager's onTouchEvent, so the list and its header never see them. As soon as the pager
        // refuses one, the target is dropped and later events are dispatched normally.
        if (touchTarget != null) {
            result = touchTarget.onTouchEvent(ev);
            if (!result) {
                touchTarget = null;
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }


    /**
     * Инициализация меню для действий. Шары
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // проверяем, что игра успешно загрузилась, иначе нет смысла делать шаринг
        if (gameDto != null) {
            // The share item is added only once gameDto is loaded; afterLoadExtendedGame calls
            // invalidateOptionsMenu to rebuild the menu. Clicks are ignored while shareEnabled is
            // false. Returning false lets the normal item handling run as well.
            menu.add(Menu.NONE, MENU_SHARE_ITEM, Menu.NONE, R.string.share_text).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (shareEnabled) {
                        share();
                    }
                    return false;
                }
            }).setIcon(R.drawable.icon_sharing).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Обработка нажатий на элементы actionBar'а
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // если пользователь нажал на иконку перехода на главный экран
            case android.R.id.home:
                // onBackPressed() не выполняется при нажатии на иконку перехода на главную страницу,
                // поэтому закрываем активити принудительно
                finish();
                break;

            default:
                break;
        }
        // The home case finishes the activity; every item still goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Установить видимость кнопки загрузки
     *
     * @param visible
     */
    private void setDownloadBtnVisibility(boolean visible) {
        // The click listener is attached only when the button becomes visible.
        if (visible) {
            downloadButtonLayout.setVisibility(View.VISIBLE);
            downloadBtn.setOnClickListener(downloadBtnDividerClickListener);
        } else {
            downloadButtonLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Скрываем рейтинг игроков
     */
    private void setRatingGamersVisibility() {
        ratingGamersLayout.setVisibility(View.GONE);
    }

    /**
     * Скрываем рейтинг издателей
     */
    private void setRatingPublisherVisibility() {
        ratingPublisherLayout.setVisibility(View.GONE);
    }

    /**
     * Проверяем, что кнопка загрузки и рейтинг игроков не видимы
     *
     * @return true, если кнопка загрузки и рейтинг игроков не видимы
     */
    private boolean isGoneInfoFields() {
        return downloadButtonLayout.getVisibility() == View.GONE
                && ratingGamersLayout.getVisibility() == View.GONE;
    }

    /**
     * Отображаем содержимое игры
     */
    private void fillGameActivity() {

        // This runs twice per successful load, once for the game and again after the base entries
        // arrive. It must therefore stay repeatable; fillAboutGameView clears its old rows for
        // that reason.
        trackGameButton.setChecked(gameDto.isTracking());
        // "--" marks a missing rating or price. A missing rating hides its block, and a missing
        // price selects the label without a price.
        if ("--".equals(gameDto.getEditorsRating())) {
            setRatingPublisherVisibility();
        } else {
            editorRatingTextView.setText(gameDto.getEditorsRating());
        }
        if ("--".equals(gameDto.getUsersRating())) {
            setRatingGamersVisibility();
        } else {
            usersRatingTextView.setText(gameDto.getUsersRating());
        }

        if ("--".equals(gameDto.getPrice())) {
            downloadBtn.setText(getString(R.string.download_btn_without_price_text));
        } else {
            downloadBtn.setText(getString(R.string.download_btn_text, gameDto.getPrice()));
        }

        // The download button shows when the store URL is anything but the empty string; a null
        // URL also counts as present.
        setDownloadBtnVisibility(!"".equals(gameDto.getGooglePlayUrl()));

        likesTextView.setText(String.valueOf(gameDto.getLikes()));

        nameTextView.setText(Html.fromHtml(gameDto
                .getName()));

        // Runs after the ratings and button visibility above are settled, because it counts which
        // blocks are visible.
        changeLayoutParamsIfNeeded();
        String longDescr;
        // The short and long descriptions are joined with a blank line. Example: "A" and "B" give
        // "A\n\nB", and the text is then parsed as HTML.
        if (gameDto.getLongDescription().equals("")) {
            longDescr = gameDto.getDescription();
        } else {
            longDescr = gameDto.getDescription().concat("\n\n").concat(gameDto.getLongDescription());
        }


        if ("".equals(longDescr)) {
            setVisibilityDescriptions(View.GONE);

        } else {
            setVisibilityDescriptions(View.VISIBLE);
            descriptionTextView.setText(Html.fromHtml(longDescr));
            // Three lines or fewer hide both arrows. Longer text is clamped to three lines, which
            // titleLayoutClickListener can expand.
            if (descriptionTextView.getLineCount() <= 3) {
                gameTitleMoreIcon.setVisibility(View.GONE);
                gameTitleLessIcon.setVisibility(View.GONE);
            } else {
                descriptionTextView.setMaxLines(3);
            }
        }
        fillAboutGameView();

        setVisibilityComponents();

    }


    /**
     * метод для изменения расположения полей
     */
    private void changeLayoutParamsIfNeeded() {
        // Counts the visible blocks among the two ratings, the download button and the likes. Only
        // when exactly two are visible do those two get a width of 0. Example: both ratings hidden
        // and the button and likes shown give a count of 2, so the button and the likes get width
        // 0.
        ArrayList<View> tempList = new ArrayList<View>();

        tempList.add(ratingPublisherLayout);
        tempList.add(ratingGamersLayout);
        tempList.add(downloadButtonLayout);
        tempList.add(gameLikesLayout);
        int vizibleCount = 0;
        for (View view : tempList) {
            if (view.getVisibility() == View.VISIBLE) {
                vizibleCount++;
            }
        }
        if (vizibleCount == 2) {
            for (View view : tempList) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.getLayoutParams().width = 0;
                }
            }
        }
    }

    /**
     * Отрисовка информации об игре
     */
    private void fillAboutGameView() {
        // Rows are grouped by getArticle() key, and the names under one key are joined with ", ".
        // Example: two "platform" entries named X and Y make one row with "X, Y". Labels come from
        // SearchItemDto's map, and rows follow HashMap key order, so their order is not fixed.
        gameAboutLayout.removeAllViews();
        HashMap<String, String> infoMap = new HashMap<String, String>();
        String temp;
        for (ArticleDto article : aboutList) {
            if (infoMap.containsKey(article.getArticle())) {
                temp = infoMap.get(article.getArticle());
            } else {
                temp = "";
            }
            temp = fillTextField(temp, article);
            infoMap.put(article.getArticle(), temp);
        }
        for (String key : infoMap.keySet()) {
            fillTextView(SearchItemDto.getTransliteAboutHashMap(this).get(key), infoMap.get(key));
        }
        // The release row is added after the grouped rows, and only when the game has release
        // entries.
        if (gameDto.getAttachedReleasesList() != null && !gameDto.getAttachedReleasesList().isEmpty()) {
            String releaseDate = prepareReleaseDate();
            fillTextView(getString(R.string.gamer_attaches_public_date), releaseDate);
        }
    }

    /**
     * метод для подготовки строки, содержащей информацию о дате выхода по регионам
     *
     * @return строка, содержащая информацию о дате выхода по регионам
     */
    private String prepareReleaseDate() {
        // Output is one block per region, blocks joined by ", ": the region name and " -", then
        // " date (platforms) " for each date. Region R released on date D for platforms A and B
        // gives "R - D (A, B) ".
        ArrayList<ReleaseByRegion> templist = new ArrayList<ReleaseByRegion>(gameDto.getAttachedReleasesList());
        // Regions follow the HashMap's key order, so their order in the text is not fixed.
        HashMap<Integer, HashMap<String, ArrayList<Integer>>> regionlist = prepareHashMap(templist);
        String result = "";

        for (Integer regionId : regionlist.keySet()) {
            result = getRegion(result, regionId);
            result = getReliseDate(result, regionlist, regionId);

        }
        return result;
    }

    /**
     * метод для преобразования даты выхода
     *
     * @param resultдата выхода
     * @param regionlistлист с регионами
     * @param regionIdид региона
     * @return строка, содержащая информацию о дате выхода по регионам
     */
    private String getReliseDate(String result, HashMap<Integer, HashMap<String, ArrayList<Integer>>> regionlist, Integer regionId) {
        // Appends " date (" for each date of the region, then its platform names, then ") ".
        for (String formattedDate : regionlist.get(regionId).keySet()) {
            result = result.concat(" ".concat(formattedDate).concat(" ("));
            result = getPlatform(result, regionlist, regionId, formattedDate).concat(") ");
        }
        return result;
    }

    /**
     * метод для получения платформ
     *
     * @param resultплатформа
     * @param regionlistлист с регионами
     * @param regionIdид региона
     * @param formattedDateотформатированная дата
     * @return строка, содержащая информацию о платформах
     */
    private String getPlatform(String result, HashMap<Integer, HashMap<String, ArrayList<Integer>>> regionlist, Integer regionId, String formattedDate) {
        // Each platform id is resolved against the "platform" entries in aboutList. An id with no
        // match adds nothing, and the ", " separator goes only between names that were found.
        // Example: ids 7 and 9 with only 9 known give just that name.
        boolean firstelement = true;
        for (Integer platformId : regionlist.get(regionId).get(formattedDate)) {
            for (ArticleDto article : aboutList) {
                if (article.getArticle().equals("platform") && article.getId() == platformId) {
                    if (!firstelement) {
                        result = result.concat(", ");
                    }
                    result = result.concat(article.getName());
                    firstelement = false;
                }
            }
        }
        return result;
    }

    /**
     * Метод для получения информации о регионах
     *
     * @param result
     * @param regionId
     * @return
     */
    private String getRegion(String result, Integer regionId) {
        // A ", " separator is added only when earlier text exists. A region id with no Region
        // match adds no name, but its dates are still appended by getReliseDate.
        for (Region regiondto : gameDto.getAttachedRegionsList()) {
            if (regiondto.getId() == regionId) {
                if (!result.equals("")) {
                    result = result.concat(", ");
                }
                result = result.concat(regiondto.getName()).concat(" -");
            }
        }
        return result;
    }

    /**
     * Расфасовывает даты по регионам
     *
     * @param templistлист для упорядочивания
     * @return мапу с данными
     */
    private HashMap<Integer, HashMap<String, ArrayList<Integer>>> prepareHashMap(ArrayList<ReleaseByRegion> templist) {
        // Builds region id, then display date, then platform ids. Entries with the same region and
        // date share one platform list, in input order, and duplicates are kept.
        HashMap<Integer, HashMap<String, ArrayList<Integer>>> regionlist = new HashMap<Integer, HashMap<String, ArrayList<Integer>>>();

        for (ReleaseByRegion region : templist) {
            HashMap<String, ArrayList<Integer>> tempList;
            if (regionlist.containsKey(region.getRegionId())) {
                tempList = regionlist.get(region.getRegionId());
            } else {
                tempList = new HashMap<String, ArrayList<Integer>>();
            }
            String releaseDate;
            // A date before the epoch, such as getTime() of -1, makes the entry's text date be
            // shown. Other dates are formatted as day, full month name and four-digit year in the
            // default locale.
            if (region.getDate().getTime() < 0) {
                releaseDate = region.getTextDate();
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
                releaseDate = formatter.format(region.getDate());
            }
            ArrayList<Integer> platformsList;
            if (tempList.containsKey(releaseDate)) {
                platformsList = tempList.get(releaseDate);
            } else {
                platformsList = new ArrayList<Integer>();
            }
            platformsList.add(region.getPlatformId());
            tempList.put(releaseDate, platformsList);
            regionlist.put(region.getRegionId(), tempList);
        }
        return regionlist;
    }

    /**
     * Заполнение текстового поля для "об игре"
     *
     * @param label
     * @param value
     */
    private void fillTextView(String label, String value) {

        // The row is inflated without a parent, so its layout params are set by hand. The label
        // always gets a trailing ":".
        LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.about_game_item, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = (TextView) v.findViewById(R.id.about_item_title);
        TextView content = (TextView) v.findViewById(R.id.about_item_content);
        title.setText(new StringBuilder(label).append(":").toString());

        title.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_BOLD));

        content.setText(value);
        content.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO));
        gameAboutLayout.addView(v);
    }

    /**
     * Добавляем свойство об игре для абзаца
     *
     * @param str
     * @param article
     * @return
     */
    private String fillTextField(String str, ArticleDto article) {
        // Joins names with ", ". Example: "" and A give "A"; "A" and B give "A, B".
        if (!str.equals("")) {
            str = str.concat(", ");
        }
        str = str.concat(article.getName());
        return str;
    }

    /**
     * Установить вид для описания
     *
     * @param visibility
     */
    private void setVisibilityDescriptions(int visibility) {
        // The alternative likes block shows and hides together with the description.
        descriptionTextView.setVisibility(visibility);
        gameTitleMoreIcon.setVisibility(visibility);

        gameAlternativeLikeImageView.setVisibility(visibility);
        likesAlternativeTextView.setVisibility(visibility);
        likesAlternativeDescrTextView.setVisibility(visibility);
    }

    /**
     * Отображения информации об игре
     */
    private void setVisibilityComponents() {
        // The spinner and the placeholder are hidden and the list is shown; this runs each time
        // the game content is filled.
        mainProgressBar.setVisibility(View.GONE);
        attachesListView.setVisibility(View.VISIBLE);
        mockGameLayout.setVisibility(View.GONE);
    }

    /**
     * The shown tab is the first non-empty one in the order news, articles, video; when all three
     * are empty the about tab is shown. Tab buttons without items are hidden, and pulling is
     * disabled when all three are empty.
     */
    private void setVisibilityTabs() {
        if (!attachesNewsList.isEmpty()) {
            currentArticle = "news";
            fillAttachesList(attachesNewsList);
            newsButton.setChecked(true);
        } else if (!attachesArticlesList.isEmpty()) {
            currentArticle = "articles";
            topicsButton.setChecked(true);
            fillAttachesList(attachesArticlesList);
        } else if (!attachesVideosList.isEmpty()) {
            currentArticle = "video";
            fillAttachesList(attachesVideosList);
            videosButton.setChecked(true);
        } else {
            currentArticle = "about_game";
            aboutButton.setChecked(true);
            showAbout();
        }
        int newsVisible = attachesNewsList.isEmpty() ? View.GONE : View.VISIBLE;
        int topicsVisible = attachesArticlesList.isEmpty() ? View.GONE : View.VISIBLE;
        int videosVisible = attachesVideosList.isEmpty() ? View.GONE : View.VISIBLE;
        newsButton.setVisibility(newsVisible);
        topicsButton.setVisibility(topicsVisible);
        videosButton.setVisibility(videosVisible);
        if (newsVisible == View.GONE && topicsVisible == View.GONE && videosVisible == View.GONE) {
            attachesListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Загрузка расширенной игры с сервера
     *
     * @param gameID
     */
    @Background
    protected void loadExtendedGame(int gameID) {
        // Runs on a worker thread; afterLoadExtendedGame is posted back to the main thread with
        // the command's result.
        GetExtendetGameCommand getExtendetGameCommand = new GetExtendetGameCommand(gameID);
        Bundle result = CommandExecutor.executeCommand(this, getExtendetGameCommand);
        afterLoadExtendedGame(result);
    }

    @UiThread
    protected void afterLoadExtendedGame(Bundle result) {
        // CODE 0 means success. aboutList is rebuilt from the game's attaches before the header is
        // filled, because fillAboutGameView reads it.
        if (result.getInt("CODE") == 0) {
            gameDto = (GameDto) result.getSerializable("RESULT");
            aboutList.clear();
            aboutList.addAll(gameDto.getAttachesList());
            fillGameActivity();
            // When the base tab is open, for example on a reload after a connectivity change, its
            // rows are refreshed from the new game.
            if (currentArticle.equals("output_data")) {
                showGameAttaches();
            }

            // The screenshot and like lookups start only after gameDto is set, since both read it.
            getGameScreenshots();
            checkLikedGame();

            // Game screen names and the site URL counter need a site URL; without one the tab
            // buttons send no screen names.
            if (gameDto.getSiteUrl() != null) {
                MRGService.instance().sendGAScreen(prepareTrackedViewName(gameDto));
                trackToMailCounter();
                trackedNews = prepareTrackedViewName(gameDto).concat("news").concat("/");
                trackedArticles = prepareTrackedViewName(gameDto).concat("articles").concat("/");
                trackedVideo = prepareTrackedViewName(gameDto).concat("video").concat("/");
                trackedBase = prepareTrackedViewName(gameDto).concat("base").concat("/");
            }

            // Base entries are requested after the first fill. The menu is rebuilt so the share
            // item appears now that gameDto exists.
            loadExtendedBase();
            this.invalidateOptionsMenu();
        } else {
            if (result.getInt("CODE") == ErrorProcessor.RESULT_NULL_ERROR) {
                // RESULT_NULL_ERROR shows the placeholder and stops the spinner. Other errors
                // leave the views as they are and only go to ErrorProcessor.
                mockGameLayout.setVisibility(View.VISIBLE);
                mainProgressBar.setVisibility(View.GONE);
            }
            ErrorProcessor.processError(result, this);
            Log.d(TAG, "ERRROER" + result.getInt("CODE"));
        }
        //проверка интернета
        ConnectivityUtil.internetDoesntExist(this);
        loadShareCount();
    }

    @Background
    protected void trackToMailCounter() {
        // Sends the site URL and the "extra_referrer" extra. The extra is null when the intent did
        // not carry it.
        trackTomailCounterService(gameDto.getSiteUrl(), getIntent().getExtras().getString("extra_referrer"));
    }


    /**
     * Загрузка базы игры с сервера
     */
    @Background
    protected void loadExtendedBase() {
        // Loads base entries for gameId; the two zero arguments are passed as they are.
        Bundle result = CommandExecutor.executeCommand(this, new GetBaseByGame(gameId, 0, 0));
        afterLoadExtendedBase(result);
    }

    @UiThread
    protected void afterLoadExtendedBase(Bundle result) {
        if (result.getInt("CODE") == 0) {
            @SuppressWarnings("unchecked")
            ArrayList<ArticleDto> list = (ArrayList<ArticleDto>) result.getSerializable("RESULT");

            // Entries whose text equals "" are dropped through Iterator.remove, which avoids a
            // ConcurrentModificationException during the loop. Entries with null text are kept.
            Iterator<ArticleDto> iterator = list.iterator();
            while (iterator.hasNext()) {
                ArticleDto cur = iterator.next();
                if ("".equals(cur.getText())) {
                    iterator.remove();
                }
            }

            addToattachesListIfNeeded(list);
            // The save runs on a worker thread and reads gameDto after the merge. Refilling then
            // redraws the about block with the merged entries.
            saveExtendedGame();
            //печать всего массива об игре
            fillGameActivity();
        } else {
            ErrorProcessor.processError(result, this);
            Log.d(TAG, "ERRROER" + result.getInt("CODE"));
        }
    }

    /**
     * Добавления коллекции об игре
     *
     * @param resultList Коллекция данных об игре
     */
    private void addToattachesListIfNeeded(ArrayList<ArticleDto> resultList) {
        // New entries join aboutList only when it does not already hold an equal one, as
        // ArticleDto.equals defines. gameDto's attaches are replaced only by a non-empty result,
        // so an empty base keeps the earlier list.
        for (ArticleDto articleDto : resultList) {
            if (!aboutList.contains(articleDto)) {
                aboutList.add(articleDto);
            }
        }
        if (!resultList.isEmpty()) {
            gameDto.getAttachesList().clear();
            gameDto.getAttachesList().addAll(resultList);
        }
    }

    /**
     * Сохранение информации об игре
     */
    @Background
    protected void saveExtendedGame() {
        // Persists gameDto, including the base entries merged just before.
        CommandExecutor.executeCommand(this, new SaveExtendedGameCommand(gameDto));
    }

    /**
     * Загрузка изображений игры с сервера
     */
    @Background
    protected void getGameScreenshots() {
        // Requests the images by the loaded game's id.
        GetGameImagesCommand getGameImagesCommand = new GetGameImagesCommand(gameDto.getId());
        Bundle result = CommandExecutor.executeCommand(this, getGameImagesCommand);
        afterGetGameScreenshots(result);
    }

    @SuppressWarnings("unchecked")
    @UiThread
    protected void afterGetGameScreenshots(Bundle result) {
        if (result.getInt("CODE") == 0) {
            // imagesDto is the adapter's own list, so it is cleared and refilled rather than
            // replaced.
            imagesDto.clear();
            List<ImageDto> buf = (ArrayList<ImageDto>) result.getSerializable("RESULT");
            // With no screenshots, the game's picture, if any, becomes the only image.
            if(buf.size() == 0){
                addDefaultImage(buf);
            }
            // Infinite paging turns on only with two or more images.
            if (buf.size() < 2) {
                imagePager.enableInfinitePages(false);
            } else {
                imagePager.enableInfinitePages(true);
            }
            imageAdapter.setOneItemMode();
            // The gallery is shown only when at least one image exists.
            if (buf.size() > 0) {
                pagerLayout.setVisibility(View.VISIBLE);
            }
            // The shuffle is seeded with the current time, so the order changes from visit to
            // visit. The indicator is reset to the first of n, and the pager returns to item 0.
            Collections.shuffle(buf, new Random(Calendar.getInstance().getTimeInMillis()));
            imagesDto.addAll(buf);
            indicator.setText(String.format(GameActivity.this.getString(R.string.pages_pattern), 1, imagesDto.size()));
            imageAdapter.notifyDataSetChanged();
            imagePager.setCurrentItem(0);
        } else {
            ErrorProcessor.processError(result, this);
            Log.d(TAG, "ERRROER" + result.getInt("CODE"));
        }
    }

    /*
     * Если не пришёл скриншот - добавляем в галлерею иконку игры
     */
    private void addDefaultImage(List<ImageDto> buf) {
        // Nothing is added when the game has no picture, so the gallery can stay empty.
        if(gameDto.getPicture()!=null){
            ImageDto image = new ImageDto();
            image.setUrl(gameDto.getPicture());
            buf.add(0, image);
        }
    }

    /**
     * Загрузка новостей, аттачей, топиков и видео для игры
     * @param article
     * @param page
     */
    @Background
    protected void getGameArticles(String article, int page) {
        // The tab key, such as "news", is passed as the request type together with the page.
        GetGameArticlesCommand getGameArticlesCommand = new GetGameArticlesCommand(gameId, page, article);
        Bundle result = CommandExecutor.executeCommand(this, getGameArticlesCommand);
        // The first load walks the tabs in a fixed chain: news, then articles, then video. Each
        // step is started from afterFirstGetGameArticles once the previous page arrives. After the
        // chain ends, or once the user taps a tab, every request goes to afterGetGameArticles.
        if (firstLoad) {
            afterFirstGetGameArticles(result, article);
        } else {
            afterGetGameArticles(result, article);
        }
    }


    @SuppressWarnings("unchecked")
    @UiThread
    protected void afterGetGameArticles(Bundle result, String article) {
        // A successful page is merged into its tab's cache, and addIfNeeded then shows that cache.
        // A result for a tab that is no longer current falls to the else branch. The pull
        // indicator and the spinner are stopped in every case.
        if (result.getInt("CODE") == 0 && currentArticle.equals(article)) {
            if (currentArticle.equals("news")) {
                addIfNeeded(attachesNewsList, (ArrayList<ArticleDto>) result.getSerializable("RESULT"));
            } else if (currentArticle.equals("video")) {
                addIfNeeded(attachesVideosList, (ArrayList<ArticleDto>) result.getSerializable("RESULT"));
            } else if (currentArticle.equals("articles")) {
                addIfNeeded(attachesArticlesList, (ArrayList<ArticleDto>) result.getSerializable("RESULT"));
            }
            attachesAdapter.notifyDataSetChanged();
        } else {
            ErrorProcessor.processError(result, this);
            Log.d(TAG, "ERRROER" + result.getInt("CODE"));
        }
        attachesListView.onRefreshComplete();
        enableAttachListProgress(false);
    }

    @SuppressWarnings("unchecked")
    @UiThread
    protected void afterFirstGetGameArticles(Bundle result, String article) {
        // Each success stores its page, moves currentArticle on and requests page 1 of the next
        // tab. The video step ends the chain, clears firstLoad and lets setVisibilityTabs pick the
        // tab to show. A non-zero code, or a result for a tab that is no longer current, stops the
        // chain here with firstLoad still true until a tab tap clears it.
        if (result.getInt("CODE") == 0 && currentArticle.equals(article)) {
            if (currentArticle.equals("news")) {
                // addIfNeeded runs before currentArticle moves on, because it reads currentArticle
                // to decide whether to check video URLs.
                addIfNeeded(attachesNewsList, (ArrayList<ArticleDto>) result.getSerializable("RESULT"));
                currentArticle = "articles";
                getGameArticles(currentArticle, 1);
            } else if (currentArticle.equals("articles")) {
                addIfNeeded(attachesArticlesList, (ArrayList<ArticleDto>) result.getSerializable("RESULT"));
                currentArticle = "video";
                getGameArticles(currentArticle, 1);
            } else if (currentArticle.equals("video")) {
                addIfNeeded(attachesVideosList, (ArrayList<ArticleDto>) result.getSerializable("RESULT"));
                firstLoad = false;
                setVisibilityTabs();
            }
            attachesAdapter.notifyDataSetChanged();
        } else {
            ErrorProcessor.processError(result, this);
            Log.d(TAG, "ERRROER" + result.getInt("CODE"));
        }
        attachesListView.onRefreshComplete();
        enableAttachListProgress(false);
    }

    @Background
    protected void search(String word, int page) {
        // The zero argument is passed as is. Page 1 replaces the list; later pages append.
        SearchCommand searchCommand = new SearchCommand(word, page, 0);
        Bundle result = CommandExecutor.executeCommand(this, searchCommand);
        afterSearch(result, page == 1);
    }

    @UiThread
    protected void afterSearch(Bundle result, boolean firstPage) {
        if (result.getInt("CODE") == 0) {
            @SuppressWarnings("unchecked")
            ArrayList<SearchItemDto> searchResult = (ArrayList<SearchItemDto>) result.getSerializable("RESULT");
            // Results go through SortUtil.getGameSearchResult before display. Errors are only
            // logged, and the pull indicator is closed either way.
            ArrayList<SearchItemDto> gameSearchResult = SortUtil.getGameSearchResult(searchResult);
            if (firstPage) {
                searchListView.setItemsList(gameSearchResult);
            } else {
                searchListView.addToItemsList(gameSearchResult);
            }
        } else {
            Log.e(TAG, "EROOR " + result.getInt("CODE"));
        }
        searchListView.onRefreshComplete();
    }


    /**
     * Добавляет в список статьи, которых в нём ещё нет, и отображает его
     * @param attachesList
     * @param commandResult
     */
    private void addIfNeeded(ArrayList<ArticleDto> attachesList, ArrayList<ArticleDto> commandResult) {
        // The parameter shadows the field, so the method fills the passed tab cache and then
        // copies it into the shared list. On the video tab only URLs that pass VideoValidator are
        // kept. Equal articles already cached are skipped.
        for (ArticleDto articleDto : commandResult) {
            if (!attachesList.contains(articleDto)) {
                if (currentArticle.equals("video")) {
                    if (VideoValidator.validateVideo(articleDto.getVideoUrl())) {
                        attachesList.add(articleDto);
                    }
                } else {
                    attachesList.add(articleDto);
                }
            }
        }
        fillAttachesList(attachesList);
    }

    /**
     * Отправка лайка на сервер
     */
    @Background
    protected void voteGame() {
        // Votes toggle: a "like" state sends "neutral", and any other state sends "like". Nothing
        // is sent while gameDto is null.
        if (gameDto != null) {
            String likeType;
            if (currentLikeState.equals("like")) {
                likeType = "neutral";
            } else {
                likeType = "like";
            }
            GameVoteCommand gameVoteCommand = new GameVoteCommand(gameDto, likeType);
            Bundle result = CommandExecutor.executeCommand(this, gameVoteCommand);
            afterVoteGame(result);
        }
    }

    /**
     * Сохранение лайка в базе
     * @param likeType
     */
    @Background
    protected void saveLikedGame(String likeType) {
        // Stores the like state for gameId through a database command.
        LikedGame likedGame = new LikedGame();
        likedGame.setId(gameId);
        likedGame.setLikedType(likeType);
        SaveLikedGameCommand saveLikedGameCommand = new SaveLikedGameCommand(likedGame);
        CommandExecutor.executeCommand(this, saveLikedGameCommand);
    }

    /**
     * Проверка на лайки в базе
     */
    @Background
    protected void checkLikedGame() {
        IsGameLiked likeCommand = new IsGameLiked(gameId);
        // The stored state string is read from "RESULT" and is used as it is.
        String result = CommandExecutor.executeCommand(this, likeCommand).getString("RESULT");
        afterCheckLikedGame(result);
    }

    @UiThread
    protected void afterCheckLikedGame(String result) {
        // Sets the state the next vote toggles from, then redraws the icon.
        currentLikeState = result;
        changeLikeIcon();

    }

    @UiThread
    protected void afterVoteGame(Bundle result) {
        // On success, the server's count and state update both like counters, the icon and the
        // local record.
        if (result.getInt("CODE") == 0) {
            GameDto tempGameDto = (GameDto) result.getSerializable("RESULT");
            gameDto.setLikes(tempGameDto.getLikes());
            currentLikeState = tempGameDto.getCurrentLikeState();
            likesAlternativeTextView.setText(String.valueOf(tempGameDto.getLikes()));
            likesTextView.setText(String.valueOf(tempGameDto.getLikes()));
            changeLikeIcon();
            showLikeConfirmation();
            saveLikedGame(currentLikeState);
        } else {
            Log.d(TAG, "ERROR" + result.getInt("CODE"));
            // On the already-voted error, the local state is flipped to match the server, the icon
            // and the record are updated, and a toast explains why.
            if (result.getInt("CODE") == ServiceException.ERROR_CODE_ALREADY_LIKED) {
                if ("like".equals(currentLikeState)) {
                    currentLikeState = "neutral";
                } else {
                    currentLikeState = "like";
                }
                changeLikeIcon();
                saveLikedGame(currentLikeState);
                UiUtil.showToast(GameActivity.this, R.string.game_already_voted);
            }
            ErrorProcessor.processError(result, this);
        }
        // возвращаем слушатель после завершения работы команды
        gameLikesLayout.setOnClickListener(likesLayoutOnCLickListener);
        gameAlternativeLikesLayout.setOnClickListener(likesLayoutOnCLickListener);
        ConnectivityUtil.internetDoesntExist(this);
    }


    @Background
    protected void trackGame(boolean track) {
        // Sends the wanted tracking state for the loaded game; the toggle already shows that
        // state.
        PostTrackCommand postTrackCommand = new PostTrackCommand(track, gameDto.getId());
        Bundle result = CommandExecutor.executeCommand(this, postTrackCommand);
        afterTrackGame(result, track);
    }

    @UiThread
    protected void afterTrackGame(Bundle result, boolean track) {
        // Only success shows a toast. On an error the toggle keeps the state the user chose.
        if (result.getInt("CODE") == 0) {
            if (track) {
                UiUtil.showToast(GameActivity.this, R.string.game_activity_track_success);
            } else {
                UiUtil.showToast(GameActivity.this, R.string.game_activity_untrack_success);
            }
        }
    }

    /**
     * Меняет картинку лайка игры
     */
    private void changeLikeIcon() {
        // Only "like" gets the pressed icon and the red count; every other value gets the plain
        // icon and gray.
        if (currentLikeState.equals("like")) {
            gameLikeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_pressed));
            gameAlternativeLikeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_pressed));
            likesTextView.setTextColor(getResources().getColor(R.color.game_info_red));
        } else {
            gameLikeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
            gameAlternativeLikeImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
            likesTextView.setTextColor(getResources().getColor(R.color.game_info_gray));
        }
    }

    /**
     * Сообщение об успешном лайке или "дизлайке" игры
     */
    private void showLikeConfirmation() {
        // Runs after the state is updated, so the toast reflects the new state.
        if (currentLikeState.equals("like")) {
            UiUtil.showToast(this, R.string.game_activity_like_success);
        } else {
            UiUtil.showToast(this, R.string.game_activity_dislike_success);
        }
    }

    /**
     * Метод запуска экрана с игрой по ид
     *
     * @param context
     * @param gameID
     */
    public static void startGameActivity(final Context context, final int gameID, String referrer) {
        // Starts the generated GameActivity_ with only an id, so onCreate loads the game from the
        // server.
        Intent startGameActivityIntent = new Intent(context, GameActivity_.class);
        startGameActivityIntent.putExtra(EXTRA_GAME_ID, gameID);
        startGameActivityIntent.putExtra("extra_referrer", referrer);
        context.startActivity(startGameActivityIntent);
    }

    /**
     * Метод запуска экрана с игрой по DTO с записанными полями
     *
     * @param context
     * @param bundle
     */
    public static void startGameActivityWithGameDto(final Context context, final Bundle bundle, String referrer) {
        // The bundle must carry a GameDto under "RESULT"; onCreate shows it without loading the
        // game.
        Intent startGameActivityIntent = new Intent(context, GameActivity_.class);
        startGameActivityIntent.putExtra(EXTRA_GAME_BUNDLE_DTO, bundle);
        startGameActivityIntent.putExtra("extra_referrer", referrer);
        context.startActivity(startGameActivityIntent);
    }

    private void startArticleActivity(ArticleDto articleDto, boolean extendedArticle) {
        // Used for base entries with extendedArticle false. The referrer is the game's site URL,
        // or "" before the game loads.
        Intent intent = new Intent(this, ExtendedArticleActivity_.class);
        intent.putExtra("extra_load_extended", extendedArticle);
        intent.putExtra("extra_article_dto", articleDto);
        intent.putExtra("extra_hide_rates", articleDto);
        intent.putExtra("extra_referrer", gameDto == null ? "" : gameDto.getSiteUrl());
        startActivityForResult(intent, REQUEST_ARTICLE_CODE);
    }

    private void startArticleActivity(ArticleDto articleDto) {
        // Used for the news, articles and video tabs; no load flag is put on the intent.
        Intent intent = new Intent(this, ExtendedArticleActivity_.class);
        intent.putExtra("extra_article_dto", articleDto);
        intent.putExtra("extra_referrer", gameDto == null ? "" : gameDto.getSiteUrl());
        startActivityForResult(intent, REQUEST_ARTICLE_CODE);
    }

    /**
     * Обрабатывает результат запуска экрана статьи и экрана авторизации
     *
     * @param requestCode код запроса
     * @param resultCode  код результата
     * @param intent      данные результата
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // An edited article is applied only while the base tab is current, and only to gameDto's
        // attaches list.
        if (requestCode == REQUEST_ARTICLE_CODE && resultCode == RESULT_ARTICLE_CODE) {
            // тут надо в список устанавливать изменённую статью
            ArticleDto replacedArticle = (ArticleDto) intent.getExtras().getSerializable(EXTRA_RESULT_ARTCLE_DTO);
            if (currentArticle.equals("output_data")) {
                replaceArticle((ArrayList<ArticleDto>) gameDto.getAttachesList(), replacedArticle);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_AUTH_CODE) {
            // A successful login completes the track tap that was reverted earlier.
            trackGameButton.setChecked(true);
            trackGame(true);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Метод замены статьи в списке её изменённой версией
     *
     * @param artictles       статьи
     * @param replacedArticle изменённая статья
     */
    private void replaceArticle(final ArrayList<ArticleDto> artictles, final ArticleDto replacedArticle) {
        // The match uses ArticleDto.equals. The list is shown again even when no match is found.
        int index = artictles.indexOf(replacedArticle);
        if (index != -1) {
            artictles.set(index, replacedArticle);
        }
        fillAttachesList(artictles);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectionChanged() {
        // Hides the list and shows the main spinner, then reloads the whole game. The list
        // reappears when afterLoadExtendedGame fills the content.
        attachesListView.setVisibility(View.INVISIBLE);
        mainProgressBar.setVisibility(View.VISIBLE);
        loadExtendedGame(gameId);
    }

    //Listeners

    private View.OnClickListener titleLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expanding works only while the description is visible. It switches between 100 lines
            // and 3, and swaps the less and more arrows.
            if (descriptionTextView.getVisibility() == View.VISIBLE) {
                titleLayoutExtended = !titleLayoutExtended;

                descriptionTextView.setMaxLines(titleLayoutExtended ? 100 : 3);
                gameTitleLessIcon.setVisibility(titleLayoutExtended ? View.VISIBLE : View.GONE);
                gameTitleMoreIcon.setVisibility(!titleLayoutExtended ? View.VISIBLE : View.GONE);
            }
        }
    };

    private View.OnClickListener likesLayoutOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both like listeners are removed before voting, so repeat taps do nothing.
            // afterVoteGame puts them back after any server reply.
            gameLikesLayout.setOnClickListener(null);
            gameAlternativeLikesLayout.setOnClickListener(null);
            voteGame();
        }
    };

    private View.OnClickListener attachesButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // All tabs are unchecked first, so exactly one stays checked. A tab whose list is
            // already loaded is shown from memory; an empty one shows the spinner and fetches page
            // 1. Only news, articles and video page with pull-up; about and base disable it. A tap
            // ends the first-load chain, so its later results neither move nor hide the tabs.
            firstLoad = false;
            newsButton.setChecked(false);
            topicsButton.setChecked(false);
            videosButton.setChecked(false);
            aboutButton.setChecked(false);
            baseButton.setChecked(false);

            if (view.equals(newsButton)) {
                currentArticle = "news";
                newsButton.setChecked(true);
                if (attachesNewsList.isEmpty()) {
                    enableAttachListProgress(true);
                    getGameArticles(currentArticle, 1);
                } else {
                    fillAttachesList(attachesNewsList);
                    gameAboutLayout.setVisibility(View.GONE);
                }
                if(trackedNews!=null){
                    MRGService.instance().sendGAScreen(trackedNews);
                }
                attachesListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else if (view.equals(topicsButton)) {
                currentArticle = "articles";
                topicsButton.setChecked(true);
                if (attachesArticlesList.isEmpty()) {
                    enableAttachListProgress(true);
                    getGameArticles(currentArticle, 1);
                } else {
                    fillAttachesList(attachesArticlesList);
                    gameAboutLayout.setVisibility(View.GONE);
                }
                if(trackedArticles!=null){
                    MRGService.instance().sendGAScreen(trackedArticles);
                }
                attachesListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else if (view.equals(videosButton)) {
                currentArticle = "video";
                videosButton.setChecked(true);
                if (attachesVideosList.isEmpty()) {
                    enableAttachListProgress(true);
                    getGameArticles(currentArticle, 1);
                } else {
                    fillAttachesList(attachesVideosList);
                    gameAboutLayout.setVisibility(View.GONE);
                }
                if (trackedVideo != null) {
                    MRGService.instance().sendGAScreen(trackedVideo);
                }
                attachesListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else if (view.equals(aboutButton)) {
                currentArticle = "about_game";
                aboutButton.setChecked(true);
                if (gameDto.getAttachesList().isEmpty()) {
                    enableAttachListProgress(true);
                }
                attachesListView.setMode(PullToRefreshBase.Mode.DISABLED);

            } else {
                currentArticle = "output_data";
                baseButton.setChecked(true);
                if (gameDto.getAttachesList().isEmpty()) {
                    enableAttachListProgress(true);
                }
                attachesListView.setMode(PullToRefreshBase.Mode.DISABLED);
                if(trackedBase!=null){
                    MRGService.instance().sendGAScreen(trackedBase);
                }
            }
            if (currentArticle.equals("about_game")) {
                showAbout();
            } else if (currentArticle.equals("output_data")) {
                showGameAttaches();
            }
        }
    };

    private View.OnClickListener downloadBtnDividerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The store URL is opened only when some activity can handle it, so startActivity
            // never meets a missing handler; otherwise a toast is shown. The flags keep the opened
            // screen out of this task's history.
            Intent appstoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameDto.getGooglePlayUrl()));
            appstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(appstoreIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(appstoreIntent);
            } else {
                UiUtil.showToast(GameActivity.this, R.string.download_btn_google_play_error);
            }
        }
    };

    /**
     * Обрабатывает клики на бутон "Поделиться" в диалоге с шарингом
     */
    private ShareListener listener = new ShareListener() {
        @Override
        public void onShareClicked() {
            // Blocks the share menu item for 4000 ms after a share button press. Example: a second
            // tap 2 s later is ignored, and one at 5 s opens the dialog.
            shareEnabled = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareEnabled = true;
                }
            }, 4000);
        }
    };

    private View.OnClickListener myWorldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each platform listener passes the same share data and shareListener to its
            // SocialSharingUtil method.
            SocialSharingUtil.shareToMailRu(GameActivity.this, getShareData(), shareListener);
        }
    };

    @Background
    protected void shareMyWorld(){

    }

    private View.OnClickListener vkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SocialSharingUtil.shareToVk(GameActivity.this, getShareData(), shareListener);
        }
    };

    private View.OnClickListener fbListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SocialSharingUtil.shareToFb(GameActivity.this, getShareData(), shareListener);
        }
    };
    private View.OnClickListener twListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           SocialSharingUtil.shareToTwitter(GameActivity.this, getShareData(), shareListener);
        }
    };
    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           SocialSharingUtil.shareToOk(GameActivity.this, getShareData(), shareListener);
        }
    };

    /**
     * Обработчик для всех кнопок шаринга
     * После авторизации снова разрешает шаринг, после шаринга вызывает loadShareCount()
     */
    private SocialSharingUtil.ShareListener shareListener = new SocialSharingUtil.ShareListener() {
        @Override
        public void onAuth() {
            // After authorization, sharing is allowed again at once, without waiting for the
            // delay.
            shareEnabled = true;
        }

        @Override
        public void onShare() {
            // After a share the counts are reloaded on a worker thread, so the next dialog shows
            // them.
            loadShareCount();
        }
    };

    /**
     * Открывает шаринг диалог для расшаривания игры
     */
    private void share() {
        // Passes the share counts held right now; counts that load later show only in the next
        // dialog.
        DialogUtil.showShareDialog(this, myWorldListener, vkListener, fbListener, twListener, okListener, shares, listener);
    }

    private SocialSharingUtil.ShareData getShareData() {
        SocialSharingUtil.ShareData data = new SocialSharingUtil.ShareData();
        // Shares the game's name as the message and its site URL as the link; gameDto must be
        // loaded.
        data.message = gameDto.getName();
        data.url = gameDto.getSiteUrl();
        return data;
    }

}
