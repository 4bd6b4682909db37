/*
 * Shows a paged, pull-to-refresh list of items for one article type, optionally the popular
 * selection. onCreate reads the arguments and starts loading page 1 on a background thread.
 * afterLoadArticlesList receives the result on the UI thread, merges it into mArticlesList, sorts
 * newest first and hands the list to the adapter. Pulling down reloads page 1 and replaces the
 * list; pulling up fetches the next page and appends. Tapping an item opens either an article
 * screen or a game screen and logs a Flurry event.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.ExtendedArticleActivity;
import ru.pelraro.games.activity.GameActivity;
import ru.pelraro.games.adapter.ArticlesAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.GetArticleListCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.util.ConnectivityUtil;

@EFragment
public class ArticlesListFragment extends BaseFragment {

    /**
     * First page number. It also fills the first argument of GetArticleListCommand on every
     * request.
     */
    private static final int INDEX_BASE = 1;
    private static final String EXTRA_ARTICLE_TYPE = "EXTRA_ARTICLE_TYPE";
    private static final String EXTRA_POPULAR = "EXTRA_POPULAR";
    private PullToRefreshListView mList;
    private ArticlesAdapter mAdapter;
    /**
     * Page most recently requested by a pull-up. It is reset to INDEX_BASE by pull-down.
     */
    private int mCurrentPage = 1;
    private String mArticleType;
    private boolean mPopular;

    /**
     * Backing list that item clicks index into, so it must stay in the order the adapter displays.
     */
    private final List<ArticleDto> mArticlesList = new ArrayList<ArticleDto>();
    /**
     * The parameters are named in reverse, so this compares the second argument's date to the
     * first's and sorts newest first. Publish dates 100 and 200 come out as 200, 100. A null
     * publish date throws.
     */
    private final Comparator<ArticleDto> ARTICLE_COMPARATOR = new Comparator<ArticleDto>() {
        @Override
        public int compare(ArticleDto rhs, ArticleDto lhs) {
            return Long.valueOf(lhs.getPublishDate().getTime()).compareTo(Long.valueOf(rhs.getPublishDate().getTime()));
        }
    };

    public static ArticlesListFragment getInstance(String articleType, boolean popular) {
        // Instantiates the AndroidAnnotations subclass, which provides the background and
        // UI-thread behaviour of the annotated methods.
        ArticlesListFragment f = new ArticlesListFragment_();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_ARTICLE_TYPE, articleType);
        arguments.putBoolean(EXTRA_POPULAR, popular);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mArticleType = getArguments().getString(EXTRA_ARTICLE_TYPE);
        mPopular = getArguments().getBoolean(EXTRA_POPULAR);
        mAdapter = new ArticlesAdapter(getActivity(), new ArrayList<ArticleDto>(), new ArrayList<>());

        // Loading starts before the view exists, so the list view is only touched later in
        // afterLoadArticlesList.
        loadArticlesList(INDEX_BASE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.articles_list_fragment, null, false);

        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_articles_list);

        mList.setDisableScrollingWhileRefreshing(true);
        // Pulling stays disabled until the first response arrives; afterLoadArticlesList then
        // switches the mode to BOTH.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);

        ListView actualListView = mList.getRefreshableView();
        actualListView.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list reports positions offset by one, so position 1 maps to
                // index 0 of mArticlesList.
                ArticleDto article = mArticlesList.get(position - 1);
                // An empty type marks a plain article, tracked by article id. Any other type opens
                // the game screen, tracked under "game" plus the type with the game id.
                if (TextUtils.isEmpty(article.getType())) {
                    ExtendedArticleActivity.startArticleActivity(getActivity(), article, getPageMailUrl());
                    flurryTrack("articles", article.getId());
                } else {
                    GameActivity.startGameActivity(getActivity(), article.getGameId(), getPageMailUrl());
                    flurryTrack("game" + article.getType(), article.getGameId());
                }
            }
        });

        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mCurrentPage = INDEX_BASE;
                mList.setDisableScrollingWhileRefreshing(true);
                loadArticlesList(INDEX_BASE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number advances before the request and is not lowered if the load
                // fails. Pulling down starts again from the first page.
                mCurrentPage++;
                mList.setDisableScrollingWhileRefreshing(true);
                loadArticlesList(mCurrentPage);
            }
        });

        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        mList.setOnScrollListener(listener);

        return view;
    }

    @Background
    protected void loadArticlesList(int index) {
        // index is the page to fetch; the type and popular flag from the arguments are passed with
        // every request.
        GetArticleListCommand command = new GetArticleListCommand(INDEX_BASE, index, 0, mArticleType, mPopular);
        Bundle result = CommandExecutor.executeCommand(getActivity(), command);
        afterLoadArticlesList(result, index);
    }

    @UiThread
    protected void afterLoadArticlesList(Bundle result, int index) {
        // CODE 0 marks success. On any other code the list is left as it was, but the refresh is
        // still completed and pulling enabled below.
        if (result.getInt("CODE") == 0) {
            ArrayList<ArticleDto> articles = (ArrayList<ArticleDto>) result.getSerializable("RESULT");
            // Every picture URL is requested through AQuery into this one ImageView, which is
            // never added to the layout.
            ImageView image = new ImageView(getActivity());
            for (ArticleDto articleDto : articles) {
                new AQuery(getActivity().getApplicationContext()).id(image).image(articleDto.getPicture());
            }

            // A page-1 result replaces the list; later pages are merged into it.
            if (index == INDEX_BASE) {
                mArticlesList.clear();
            }
            addedIfNeed(articles);
            mAdapter.setObjects(mArticlesList, mArticleType);
        }
        mAdapter.notifyDataSetChanged();
        mList.onRefreshComplete();
        mList.setMode(PullToRefreshBase.Mode.BOTH);

        // Runs after every load, whether or not it succeeded.
        ConnectivityUtil.internetDoesntExist(getActivity());
    }

    /**
     * Duplicate detection relies on ArticleDto.equals. The whole list is re-sorted after each
     * page, so appended items may land anywhere by date.
     */
    private void addedIfNeed(ArrayList<ArticleDto> articlesInnerlist) {
        for (ArticleDto articleDto : articlesInnerlist) {
            if (!mArticlesList.contains(articleDto)) {
                mArticlesList.add(articleDto);
            }
        }
        Collections.sort(mArticlesList, ARTICLE_COMPARATOR);
    }

    /**
     * Returns the analytics URL for "articles" or "video" and null for any other type.
     * mArticleType must be non-null for equals.
     */
    private String getPageMailUrl() {
        String result = null;

        if (mArticleType.equals("articles")) {
            result = getString(R.string.analitics_index_link_mask).concat(getString(R.string.analitics_articles_link_mask));
        } else if (mArticleType.equals("video")) {
            result = getString(R.string.analitics_index_link_mask).concat(getString(R.string.analitics_video_link_mask));
        }

        return result;
    }
}
