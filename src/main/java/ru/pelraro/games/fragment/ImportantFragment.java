/*
 * Lists either important articles or game updates, chosen by an int argument, and reloads every
 * time it resumes. Loading is a chain that alternates threads. loadImportant fetches tracked games
 * in the background, afterLoad(list) picks the empty-state text on the UI thread, loadData fetches
 * and sorts the main content in the background, and afterLoad(dto) builds the adapter and click
 * handling on the UI thread. The thread switching comes from the annotations, so instances must be
 * the ImportantFragment_ subclass that getInstance returns. The progress bar replaces the list
 * from the start of the chain until its last step.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.games.R;
import ru.pelraro.games.activity.ArticleActivity;
import ru.pelraro.games.activity.GameActivity;
import ru.pelraro.games.adapter.ImportantMaterialsAdapter;
import ru.pelraro.games.adapter.ImportantUpdatesAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.GetImportantCommand;
import ru.pelraro.games.command.GetTrackingCommand;
import ru.pelraro.games.command.GetUpdatesAndNewCommand;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.GameDto;
import ru.pelraro.games.dto.ImportantDto;
import ru.pelraro.games.util.SharedPreferencesUtil;

@EFragment
public class ImportantFragment extends Fragment {

    /**
     * Only TYPE_MATERIALS is tested. Any other value, including 0 for a missing argument, takes
     * the updates path.
     */
    public static final int TYPE_MATERIALS = 1;
    public static final int TYPE_UPDATES = 2;

    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Returns the subclass so that the background and UI-thread methods actually switch threads.
     * The type goes in the arguments so it is available again when the fragment is recreated.
     */
    public static ImportantFragment getInstance(int type) {
        ImportantFragment f = new ImportantFragment_();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        f.setArguments(args);
        return f;
    }

    private ProgressBar progressBar;
    private ListView listView;
    private TextView existTextView;

    private int type;

    private ArrayAdapter<?> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. A missing key makes getInt return 0, which selects
        // the updates list.
        type = getArguments().getInt(EXTRA_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsplay, null, false);

        progressBar = (ProgressBar) view.findViewById(R.id.whatsplay_progress);
        listView = (ListView) view.findViewById(R.id.whatsplay_list_view);
        existTextView = (TextView) view.findViewById(R.id.whatsplay_exist_text_view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the full load chain on every resume, not only the first.
        loadImportant();
    }

    /**
     * Called only from afterLoad(ImportantDto), which already runs on the UI thread.
     */
    private void setNoNewsViewVisibility(boolean isVisible) {
        existTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows either the list or the progress bar, never both.
     */
    @UiThread
    protected void setContentVisibility(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    @Background
    protected void loadData() {
        ImportantDto resultDto = null;

        if (type == TYPE_MATERIALS) {
            GetImportantCommand command = new GetImportantCommand();
            Bundle resultData = CommandExecutor.executeCommand(getActivity(), command);

            // A failed request leaves no DTO; afterLoad then shows the empty text. Assumes the
            // article list and every publish date are non-null.
            resultDto = (ImportantDto) resultData.getSerializable("RESULT");
            // Sorts newest first. An earlier lhs returns 1 and so is placed after rhs; equal dates
            // return 0.
            if (resultDto != null) Collections.sort(resultDto.getArticles(), new Comparator<ArticleDto>() {
                @Override
                public int compare(ArticleDto lhs, ArticleDto rhs) {
                    return lhs.getPublishDate().before(rhs.getPublishDate()) ? 1 : (lhs.getPublishDate().after(rhs.getPublishDate()) ? -1 : 0);
                }
            });

        } else {
            GetUpdatesAndNewCommand command = new GetUpdatesAndNewCommand();

            Bundle resultData = CommandExecutor.executeCommand(getActivity(), command);

            resultDto = (ImportantDto) resultData.getSerializable("RESULT");
        }

        // Reached on failure too, with null, so the UI step still runs and hides the progress bar.
        afterLoad(resultDto);
    }


    @UiThread
    protected void afterLoad(final ImportantDto result) {
        if (result != null) {

            if (type == TYPE_MATERIALS) {
                adapter = new ImportantMaterialsAdapter(getActivity(), result.getArticles());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter shows this same sorted list, so the clicked position indexes
                        // the right article.
                        ArticleActivity.startArticleActivity(getActivity(), result.getArticles().get(position), "");
                    }
                });
            } else {
                // A missing game list becomes an empty adapter, so the empty text shows and no row
                // can be clicked.
                adapter = new ImportantUpdatesAdapter(getActivity(), result.getGames() != null ? result.getGames() : new ArrayList<GameDto>());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GameActivity.startGameActivity(getActivity(), result.getGames().get(position).getId(), "");
                    }
                });

            }
            listView.setAdapter(adapter);

            // The empty text is visible only when the list has no rows. Its wording was already
            // chosen by afterLoad(list).
            setNoNewsViewVisibility(adapter.getCount() == 0);

        } else {
            setNoNewsViewVisibility(true);
        }

        // This is the chain's last step, and it hides the progress bar in both branches.
        setContentVisibility(true);
    }

    @Background
    protected void loadImportant() {

        // This runs on a background thread, but it only posts the visibility change, because
        // setContentVisibility is a UI-thread method.
        setContentVisibility(false);

        GetTrackingCommand command = new GetTrackingCommand();
        Bundle resultData = CommandExecutor.executeCommand(getActivity(), command);

        // Null when the request fails. The cast is unchecked.
        ArrayList<GameDto> resultList = (ArrayList<GameDto>) resultData.getSerializable("RESULT");

        afterLoad(resultList);
    }


    @UiThread
    protected void afterLoad(ArrayList<GameDto> resultList) {

        // Picks the empty-state message from the login state and whether tracking returned
        // anything; a failed request leaves resultList null. The text only appears later, if the
        // content turns out empty.
        if (SharedPreferencesUtil.isAuth(getActivity())) {
            if (resultList != null && resultList.size() > 0) {
                existTextView.setText(R.string.mock_not_news);
            } else {
                existTextView.setText(R.string.mock_important_text);
            }
        } else {
            existTextView.setText(R.string.mock_material_not_auth);
        }

        // Content loads only after the message is chosen, so the message is in place before it can
        // become visible.
        loadData();
    }

}
