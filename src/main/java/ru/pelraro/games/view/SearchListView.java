/*
 * Inflates its layout into itself and shows results from one list that the adapter also reads, so
 * every change to items is followed by notifyDataSetChanged. Callers drive it: show opens or hides
 * it, setItemsList and addToItemsList deliver pages, and after loading a page they call
 * onRefreshComplete to end the pull-up. A tapped item first collapses the search menu item, if one
 * was given. It then opens either GameActivity or ExtendedArticleActivity, depending on the item's
 * article string.
 */
package ru.pelraro.games.view;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.ExtendedArticleActivity;
import ru.pelraro.games.activity.GameActivity;
import ru.pelraro.games.adapter.SearchListAdapter;
import ru.pelraro.games.dto.SearchItemDto;

/**
 * Search results over the screen content: a pull-up list of found items that is hidden until the
 * search is opened. A tap opens the found game or article and closes the search.
 */
public class SearchListView extends FrameLayout {

    private PullToRefreshListView listView;

    private SearchListAdapter adapter;

    /**
     * Owned here and handed to the adapter by reference, so it must be changed only through the
     * methods below that also notify the adapter.
     */
    private List<SearchItemDto> items = new ArrayList<SearchItemDto>();

    /**
     * The search action item; it is collapsed when a found item is opened. May stay null.
     */
    private MenuItem closedSearchMenuItem;

    public SearchListView(Context context) {
        super(context);
        init();
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_list, this, true);
        listView = (PullToRefreshListView) findViewById(R.id.view_search_list_view);
        // Only pulling up does something: it asks for the next page of results.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new SearchListAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has the pull-to-refresh header above the results, so the item is taken
                // from the list rather than by position.
                openItem((SearchItemDto) parent.getItemAtPosition(position));
            }
        });
        // Hidden until the search is opened.
        setVisibility(View.GONE);
    }

    private void openItem(SearchItemDto item) {
        if (closedSearchMenuItem != null) {
            MenuItemCompat.collapseActionView(closedSearchMenuItem);
        }
        // The literal "game" picks the game screen. Any other value, null included, is passed on
        // to the article screen as the article type.
        if ("game".equals(item.getArticle())) {
            GameActivity.startGameActivity(getContext(), item.getId(), "");
        } else {
            ExtendedArticleActivity.startArticleActivity(getContext(), item.getId(), item.getArticle(), "");
        }
    }

    /**
     * Listener of the pull-up for the next page. Callers give it for a ListView or for another
     * view type; only the pull callbacks are used, so either works.
     */
    @SuppressWarnings("unchecked")
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<?> listener) {
        // Generics are erased at run time, so this cast never fails. A listener written for
        // another view type goes wrong only if it relies on the type of view it receives.
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) listener);
    }

    public void onRefreshComplete() {
        // Ends the pull-up indicator; without this call the list keeps showing its loading state.
        listView.onRefreshComplete();
    }

    public void show(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setClosedSearchMenuItem(MenuItem closedSearchMenuItem) {
        this.closedSearchMenuItem = closedSearchMenuItem;
    }

    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the shown results with the first page of a search.
     */
    public void setItemsList(List<SearchItemDto> list) {
        // The caller's list is copied into items, so later changes to it do not reach the adapter.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends a further page of results.
     */
    public void addToItemsList(List<SearchItemDto> list) {
        // Appends without checking for duplicates, so a page delivered twice is shown twice.
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
