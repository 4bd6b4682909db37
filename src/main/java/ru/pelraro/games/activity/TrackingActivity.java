/*
 * Shows the signed-in user's tracked games: each onResume, loadData fetches them with
 * GetTrackingCommand on a background thread while a progress bar replaces the list, and afterLoad
 * fills the adapter on the UI thread. The adapter's listener sends track changes to the server
 * through trackGame or opens the game screen. The @Background and @UiThread methods get their
 * threading from the generated TrackingActivity_ subclass, which is why start launches that class.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.view.MenuItem;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;

import java.util.ArrayList;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.TrackingAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.GetTrackingCommand;
import ru.pelraro.games.command.PostTrackCommand;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;

@EActivity
public class TrackingActivity extends AnalyticsFragmentActivity {

    private ArrayList<GameDto> list;
    private ListView listView;
    private TrackingAdapter adapter;
    private TextView emptyTextView;
    private ProgressBar progressBar;

    public static void start(Context context) {
        SLog.d("tracking", "tracking");
        Intent intent = new Intent (context, TrackingActivity_.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_tracking);
        list = new ArrayList<GameDto>();
        initView ();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from a game screen where
        // tracking may have changed.
        loadData ();
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.activity_tracking_listview);
        // The adapter keeps list itself, so afterLoad changes its contents and does not replace
        // it.
        adapter = new TrackingAdapter (this, list, listener);
        listView.setAdapter(adapter);
        emptyTextView  = (TextView) findViewById(R.id.activity_tracking_exist_text_view);
        progressBar = (ProgressBar) findViewById(R.id.activity_tracking_progress);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_item_read_later);
        TypefaceUtil.setCustomSherlockTitleStyle(this);
        getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo);
    }


    @Background
    protected void loadData() {
        setContentVisibility(false);
        GetTrackingCommand command = new GetTrackingCommand();
        // The command returns a bundle whose RESULT entry is cast to the game list; a missing
        // entry gives null, which afterLoad handles.
        ArrayList<GameDto> resultList = (ArrayList<GameDto>) CommandExecutor.executeCommand(this, command).getSerializable("RESULT");
        afterLoad(resultList);
    }

    @UiThread
    protected void afterLoad(ArrayList<GameDto> resultList) {
        // The empty-state text depends on auth, so a signed-out user is told why the list is
        // empty.
        if (!SharedPreferencesUtil.isAuth(this)) {
            emptyTextView.setText(R.string.mock_games_not_auth);
        } else {
            emptyTextView.setText(R.string.mock_text);
        }
        // list is the adapter's own instance, so it is refilled in place. An error answer has no
        // list and leaves it empty.
        list.clear();
        if (resultList != null) {
            list.addAll(resultList);
        }
        for (GameDto game : list) {
            // Every game from this list is marked tracked, so the adapter shows them all as
            // tracked.
            game.setTracking(true);
        }
        adapter.notifyDataSetChanged();
        emptyTextView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        setContentVisibility(true);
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

    @Background
    protected void trackGame(GameDto game) {
        // Sends the game's current tracking flag as it stands when the listener fires, so the
        // server takes whatever state the adapter has set.
        PostTrackCommand command = new PostTrackCommand(game.isTracking(), game.getId());
        CommandExecutor.executeCommand(this, command);
    }

    @UiThread
    protected void setContentVisibility(boolean visible) {
        // The list and the progress bar are always shown opposite each other.
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    private TrackingAdapter.OnTrackingListener listener = new TrackingAdapter.OnTrackingListener() {

        @Override
        public void onTrack(GameDto game) {
            trackGame(game);
        }

        @Override
        public void onClick(GameDto game) {
            GameActivity.startGameActivity(TrackingActivity.this, game.getId(), "");
        }
    };

}
