/*
 * Shows one of five game lists in a ListView. The type passed to getInstance picks which command
 * loadData runs. Each load method fetches its list and hands it to afterLoad, which refills the
 * shared list the adapter reads and swaps the progress bar for the list. The thread switching for
 * the annotated methods lives in the subclass WhatsplayFragment_, so instances come from
 * getInstance; on a plain WhatsplayFragment the load methods would run on the calling thread.
 * Scrolling and onPause both close any popup the adapter has open.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.WhatsplayAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.GetBestListCommand;
import ru.pelraro.games.command.GetBestMobileListCommand;
import ru.pelraro.games.command.GetFutureHitListCommand;
import ru.pelraro.games.command.GetPopularListCommand;
import ru.pelraro.games.dto.GameDto;

@EFragment
public class WhatsplayFragment extends Fragment {

    private static final String EXTRA_TYPE = "extra_type";

    /**
     * Builds the subclass rather than this class, so the load and UI methods get their thread
     * handling. The type goes into the arguments bundle, which the system keeps when it recreates
     * the fragment. Types 1 to 5 select popular, future hit, best, mobile free and mobile paid;
     * any other value loads nothing.
     */
    public static WhatsplayFragment getInstance(int type) {
        WhatsplayFragment f = new WhatsplayFragment_();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        f.setArguments(args);
        return f;
    }

    private int type;
    /**
     * The only list object the adapter is built on. afterLoad changes it in place rather than
     * replacing it, so the adapter keeps showing the current rows.
     */
    private ArrayList<GameDto> list;

    private ListView listView;
    private ProgressBar progressBar;
    private WhatsplayAdapter adapter;
    private TextView existTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by getInstance. A fragment made through the subclass builder has
        // no type key, so getInt returns 0 and loadData starts no load.
        type = getArguments().getInt(EXTRA_TYPE);
        list = new ArrayList<GameDto>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsplay, null, false);

        progressBar = (ProgressBar) view.findViewById(R.id.whatsplay_progress);
        listView = (ListView) view.findViewById(R.id.whatsplay_list_view);

        // The adapter gets this same list instance, so later clear and addAll calls in afterLoad
        // reach it without passing a new list.
        adapter = new WhatsplayAdapter(getActivity(), list, type);
        listView.setAdapter(adapter);

        existTextView = (TextView) view.findViewById(R.id.whatsplay_exist_text_view);

        // The load only starts here; its result comes back later through afterLoad, after the
        // adapter and views below have been assigned.
        loadData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state change, whether starting, flinging or stopping, closes the
                // popup.
                dismissPopup();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, keeping the adapter told which position is at the
                // top.
                adapter.setFirstVisibleItem(firstVisibleItem);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissPopup();
    }

    /**
     * adapter stays null until onCreateView has run, so a call made before then does nothing.
     */
    public void dismissPopup() {
        if (adapter != null) {
            adapter.dismissPopup();
        }
    }

    // The list type decides which command fills the list
    private void loadData() {
        switch (type) {
            case 1:
                loadPopular();
                break;
            case 2:
                loadFutureHit();
                break;
            case 3:
                loadBest();
                break;
            case 4:
                loadMobileFree();
                break;
            case 5:
                loadMobilePaid();
                break;
        }
    }

    @Background
    protected void loadMobileFree() {
        // The "free" or "paid" argument is the only difference between the two mobile loads.
        GetBestMobileListCommand command = new GetBestMobileListCommand("free");
        // The list is read from the "RESULT" key of the bundle the command returns. A failed
        // command leaves it null, and afterLoad then keeps the rows already shown.
        ArrayList<GameDto> resultList = (ArrayList<GameDto>) CommandExecutor.executeCommand(getActivity(), command).getSerializable("RESULT");
        afterLoad(resultList);
    }

    @Background
    protected void loadMobilePaid() {
        GetBestMobileListCommand command = new GetBestMobileListCommand("paid");
        ArrayList<GameDto> resultList = (ArrayList<GameDto>) CommandExecutor.executeCommand(getActivity(), command).getSerializable("RESULT");
        afterLoad(resultList);
    }

    @Background
    protected void loadPopular() {
        GetPopularListCommand command = new GetPopularListCommand();
        ArrayList<GameDto> resultList = (ArrayList<GameDto>) CommandExecutor.executeCommand(getActivity(), command).getSerializable("RESULT");
        afterLoad(resultList);
    }

    @Background
    protected void loadFutureHit() {
        GetFutureHitListCommand command = new GetFutureHitListCommand();
        ArrayList<GameDto> resultList = (ArrayList<GameDto>) CommandExecutor.executeCommand(getActivity(), command).getSerializable("RESULT");
        afterLoad(resultList);
    }

    @Background
    protected void loadBest() {
        GetBestListCommand command = new GetBestListCommand();
        ArrayList<GameDto> resultList = (ArrayList<GameDto>) CommandExecutor.executeCommand(getActivity(), command).getSerializable("RESULT");
        afterLoad(resultList);
    }

    @UiThread
    protected void afterLoad(ArrayList<GameDto> result) {
        // Replaces the old contents, so a reload does not add duplicate rows. A null result (the
        // command failed) keeps the rows already shown.
        if (result != null) {
            list.clear();
            list.addAll(result);
        }
        // Called even when the result is null, so the adapter redraws from whatever rows the list
        // still holds.
        adapter.notifyDataSetChanged();
        // An empty list shows the text view and keeps the list visible.
        setNoNewsViewVisibility(list.isEmpty());
        // In the subclass this call posts one more runnable, so the list becomes visible one
        // handler turn after the data has been set.
        setContentVisibility(true);
    }

    private void setNoNewsViewVisibility(boolean isVisible) {
        existTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @UiThread
    protected void setContentVisibility(boolean visible) {
        // The two views always take opposite states: true shows the list and hides the progress
        // bar, and false does the reverse.
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

}
