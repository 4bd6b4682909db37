/*
 * Shows the Disqus comments of one article in a pull-to-refresh list, lets the user post a new
 * comment, and lets them like, dislike or report one. Work is split between AndroidAnnotations
 * @Background methods, which run blocking commands through CommandExecutor, and @UiThread methods,
 * which apply the returned Bundle (read by its CODE and RESULT keys) to the views. The shared
 * state is commentsList, which is also the adapter's data and is kept deduplicated and sorted,
 * plus commentsWithPager, which holds the prev and next cursors. Actions that need a login start
 * AuthorizationActivity and resume in onActivityResult by request code, with selectedDto holding
 * the chosen comment. A connectivity receiver, registered in onResume and removed in onPause,
 * resets the list and reloads it.
 */
package ru.pelraro.games.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.CommentAdapter;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.command.GetCommentsCommand;
import ru.pelraro.games.command.GetDisqusCommentsCommand;
import ru.pelraro.games.command.GetDisqusThreadInfoCommand;
import ru.pelraro.games.command.GetExtendedArticleCommand;
import ru.pelraro.games.command.PostDisqusAddCommentCommand;
import ru.pelraro.games.command.PostDisqusRatingCommentCommand;
import ru.pelraro.games.command.PostDisqusReportComment;
import ru.pelraro.games.command.databasecommand.IsCommentLiked;
import ru.pelraro.games.command.databasecommand.SaveLikedCommentId;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.dto.CommentDto;
import ru.pelraro.games.dto.CommentsWithPager;
import ru.pelraro.games.dto.LikedComment;
import ru.pelraro.games.exception.ServiceException;
import ru.pelraro.games.receiver.InternetConnectionCallbackReceiver;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.DialogUtil;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.util.UiUtil;

@SuppressWarnings("unchecked")
@EActivity
public class CommentsActivity extends AnalyticsActivity implements CommentAdapter.CommentsLikeInterface,
        InternetConnectionCallbackReceiver.InternetConnectionListener {

    /**
     * The caller must put a Serializable ArticleDto under this key. onCreate reads it from
     * getExtras() without a null check, so starting the screen without extras fails.
     */
    public static final String EXTRA_ARTICLE_FOR_COMMENTS = "extra_article_for_comments";
    private static final String TAG = CommentsActivity.class.getSimpleName();
    /**
     * Bundle key under which commentsList survives recreation of the activity.
     */
    private final String INSTANCE_LIST = "INSTANCE_LIST";
    /**
     * Request codes passed to AuthorizationActivity.startForResult. On a RESULT_OK,
     * onActivityResult maps each one back to the action to retry: send the comment, like, dislike
     * or report.
     */
    private static final int REQUEST_AUTH_CODE = 1;
    private static final int REQUEST_AUTH_CODE_LIKE = 2;
    private static final int REQUEST_AUTH_CODE_UNLIKE = 3;
    private static final int REQUEST_AUTH_CODE_REPORT = 4;

    private CommentAdapter adapter;
    private ArticleDto article;
    /**
     * This same instance is handed to CommentAdapter in fillViews, so adding to it and then
     * calling notifyDataSetChanged updates the screen. It must be assigned before fillViews runs.
     */
    private ArrayList<CommentDto> commentsList;
    private PullToRefreshListView commentsListView;
    private ProgressBar progressLayout;
    private TextView existCommentsTextView;
    private EditText commentMessageEditText;
    private Button sendCommentButton;
    /**
     * The comment picked while the user was not logged in, kept so the action can be retried after
     * authorization.
     */
    private CommentDto selectedDto;
    /**
     * Each load moves only the cursor on its own side. A pull-down updates prev and a pull-up
     * updates next.
     */
    private CommentsWithPager commentsWithPager;
    private InternetConnectionCallbackReceiver receiver;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.comments_activity);
        article = (ArticleDto) getIntent().getExtras().getSerializable(EXTRA_ARTICLE_FOR_COMMENTS);
        commentsWithPager = new CommentsWithPager();
        initViews();
        // On a first start, the first page is requested from a fresh CommentsWithPager and pulling
        // is disabled until afterLoadComments sets BOTH. On a restore, only the list is brought
        // back; the pager is new and no load runs, so only pull-from-end is offered.
        if (inState == null) {
            commentsList = new ArrayList<CommentDto>();
            progressLayout.setVisibility(View.VISIBLE);
            loadCommentsFromDisqus(article, false);
            commentsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            commentsList = (ArrayList<CommentDto>) inState.getSerializable(INSTANCE_LIST);
            progressLayout.setVisibility(View.GONE);
            commentsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // fillViews wraps commentsList in the adapter, so it must come after either branch has set
        // the list.
        fillViews();
        initActionBar();
    }

    private void initViews() {
        commentsListView = (PullToRefreshListView) findViewById(R.id.comments_activity_list);
        progressLayout = (ProgressBar) findViewById(R.id.comments_progress);
        existCommentsTextView = (TextView) findViewById(R.id.comments_exist_text_view);
        commentMessageEditText = (EditText) findViewById(R.id.comments_message_field);
        sendCommentButton = (Button) findViewById(R.id.comments_send_button);
    }

    private void fillViews() {
        adapter = new CommentAdapter(getBaseContext(), commentsList, this);
        commentsListView.setDisableScrollingWhileRefreshing(true);
        ListView actualListView = commentsListView.getRefreshableView();
        actualListView.setAdapter(adapter);
        commentsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentsListView.setDisableScrollingWhileRefreshing(true);
                loadCommentsFromDisqus(article, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentsListView.setDisableScrollingWhileRefreshing(true);
                // currentPage only grows here. The load that follows uses the next cursor rather
                // than this number.
                currentPage++;
                loadCommentsFromDisqus(article, false);
            }
        });
        commentsListView.setOnItemClickListener(commentListOnItemClickListener);
        sendCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String commentMessage = commentMessageEditText.getText().toString().trim();
                // Blank or whitespace-only messages are ignored. The button stays disabled until
                // afterSendCommentCommand or afterGetThreadInfo re-enables it, which blocks double
                // posting.
                if (!commentMessage.equals("")) {
                    progressLayout.setVisibility(View.VISIBLE);
                    sendCommentCommand(commentMessage);
                    sendCommentButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the list is saved. Cursors and selectedDto are rebuilt or lost on recreation.
        outState.putSerializable(INSTANCE_LIST, commentsList);
        super.onSaveInstanceState(outState);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.comments_text));
        TypefaceUtil.setCustomSherlockTitleStyle(this);
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is caught and logged so pausing continues.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        SharedPreferencesUtil.saveLastPausedTime(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A fresh receiver is made on each resume and paired with the unregister in onPause.
        // Connectivity broadcasts reach onConnectionChanged through it.
        receiver = new InternetConnectionCallbackReceiver(this);
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow closes the screen, and the item is still passed on to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Background
    protected void loadComments(ArticleDto articleDto, int page) {
        GetCommentsCommand command = new GetCommentsCommand(
                articleDto.getId(),
                page,
                0,
                articleDto.getArticle());
        CommandExecutor.executeCommand(this, command);
    }

    @Background
    protected void loadCommentsFromDisqus(ArticleDto articleDto, boolean isUpRefresh) {
        Log.d("TAG", "");
        // Pulling down loads the previous page cursor, pulling up the next one
        String cursor = isUpRefresh ? commentsWithPager.getPrev() : commentsWithPager.getNext();
        GetDisqusCommentsCommand command = new GetDisqusCommentsCommand(articleDto.getId(), articleDto.getDisqusShortname(),
                articleDto.getDisqusIdentifier(), articleDto.getDisqusApikey(), cursor);
        Bundle result = CommandExecutor.executeCommand(this, command);
        afterLoadComments(result, isUpRefresh);
    }

    @UiThread
    protected void afterLoadComments(Bundle result, boolean isUpRefresh) {
        // CODE 0 means success, and RESULT then holds a CommentsWithPager. Only the cursor on the
        // refreshed side is copied. For example, a pull-down changes prev but leaves next where
        // the last pull-up put it.
        if (result.getInt("CODE") == 0) {
            CommentsWithPager commentsWithPager = (CommentsWithPager) result.getSerializable("RESULT");
            if (isUpRefresh) {
                this.commentsWithPager.setPrev(commentsWithPager.getPrev());
            } else {
                this.commentsWithPager.setNext(commentsWithPager.getNext());
            }
            addCommentsIfNeeded(commentsWithPager.getCommentsList());
            adapter.notifyDataSetChanged();
        } else {
            SLog.d(TAG, "ERROR " + result.getInt("CODE"));
            ErrorProcessor.processError(result, this);
        }
        // These steps run on success and on error alike. The empty-list text follows the list, the
        // refresh indicator and progress bar stop, and both pull directions are enabled so a
        // failed load can be retried by pulling.
        existCommentsTextView.setVisibility(commentsList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        commentsListView.onRefreshComplete();
        ConnectivityUtil.internetDoesntExist(this);
        progressLayout.setVisibility(View.GONE);
        commentsListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Merges a page into the shared list. contains relies on CommentDto.equals, so comments
     * repeated by overlapping pages are skipped. For example, if the list holds A and B and the
     * page returns B and C, only C is added, and then the whole list is re-sorted.
     */
    private void addCommentsIfNeeded(ArrayList<CommentDto> commentsList) {
        for (CommentDto commentDto : commentsList) {
            if (!this.commentsList.contains(commentDto)) {
                this.commentsList.add(commentDto);
            }
        }
        Collections.sort(this.commentsList, new CommentsComparator());
        adapter.notifyDataSetChanged();
    }

    // Orders comments newest first
    private class CommentsComparator implements Comparator<CommentDto> {

        @Override
        public int compare(CommentDto o1, CommentDto o2) {
            // o2 is compared to o1, so a larger timestamp sorts first. With o1 at 1000 and o2 at
            // 2000 the result is 1, which places o1 after o2. getDateAdded must not be null.
            return Long.valueOf(o2.getDateAdded().getTime()).compareTo(Long.valueOf(o1.getDateAdded().getTime()));
        }

    }

    @Background
    @Override
    public void likeCommand(CommentDto dto, boolean like) {
        detachItemClicks();
        IsCommentLiked permissionCommand = new IsCommentLiked(dto.getId(), false);
        Boolean liked = (Boolean) CommandExecutor.executeCommand(this, permissionCommand).getSerializable("RESULT");
        if (liked) {
            commentWasLiked();
        } else {
            PostDisqusRatingCommentCommand command = new PostDisqusRatingCommentCommand(article, dto.getId(), like);
            Bundle result = CommandExecutor.executeCommand(this, command);
            IsCommentLiked reportCommand = new IsCommentLiked(dto.getId(), true);
            Boolean reported = CommandExecutor.executeCommand(this, reportCommand).getBoolean("RESULT");
            afterLikeCommand(result, dto, like, reported);
        }
    }

    @UiThread
    protected void detachItemClicks() {
        commentsListView.setOnItemClickListener(null);
    }

    @UiThread
    protected void commentWasLiked() {
        UiUtil.showToast(this, R.string.comment_was_liked);
        commentsListView.setOnItemClickListener(commentListOnItemClickListener);
    }

    @UiThread
    protected void afterLikeCommand(Bundle result, CommentDto dto, boolean like, boolean reported) {
        if (result.getInt("CODE") == 0) {
            // The shown count is adjusted locally without a reload. A rating of 5 becomes 6 on a
            // like and 4 on a dislike.
            dto.setRatingSum(like ? dto.getRatingSum() + 1 : dto.getRatingSum() - 1);
            LikedComment comment = new LikedComment();
            comment.setId(dto.getId());
            // Both likes and dislikes are stored as liked=true, so the check in likeCommand allows
            // one vote per comment in either direction.
            comment.setLiked(true);
            comment.setReported(reported);
            // saveLikedCommentId is a @Background method, so the database write leaves the UI
            // thread.
            saveLikedCommentId(comment);
            adapter.notifyDataSetChanged();
        } else {
            SLog.e(TAG, "ERROR " + result.getInt("CODE"));
            ErrorProcessor.processError(result, this);
        }
        ConnectivityUtil.internetDoesntExist(this);
        // Clicks are re-attached on both branches, ending the lock taken in likeCommand.
        commentsListView.setOnItemClickListener(commentListOnItemClickListener);
    }

    @Background
    public void reportCommand(CommentDto dto) {
        detachItemClicks();
        IsCommentLiked permissionCommand = new IsCommentLiked(dto.getId(), true);
        Boolean reported = (Boolean) CommandExecutor.executeCommand(this, permissionCommand).getSerializable("RESULT");
        if (reported) {
            commentWasReported();
        } else {
            PostDisqusReportComment command = new PostDisqusReportComment(dto.getId(), article.getDisqusApikey());
            Bundle result = CommandExecutor.executeCommand(this, command);
            IsCommentLiked likedCommand = new IsCommentLiked(dto.getId(), false);
            Boolean liked = CommandExecutor.executeCommand(this, likedCommand).getBoolean("RESULT");
            afterReportCommand(result, dto, liked);
        }
    }

    @UiThread
    protected void commentWasReported() {
        UiUtil.showToast(this, R.string.comment_was_reported);
        commentsListView.setOnItemClickListener(commentListOnItemClickListener);
    }

    @UiThread
    protected void afterReportCommand(Bundle result, CommentDto dto, boolean liked) {
        // Success needs both CODE 0 and a true boolean RESULT. A CODE 0 with a false RESULT takes
        // the error branch.
        if (result.getInt("CODE") == 0
                && result.getBoolean("RESULT")) {
            LikedComment comment = new LikedComment();
            comment.setId(dto.getId());
            comment.setReported(true);
            comment.setLiked(liked);
            saveLikedCommentId(comment);
            UiUtil.showToast(this, getString(R.string.comment_repotr_accesed));
        } else {
            SLog.e(TAG, "ERROR " + result.getInt("CODE"));
            ErrorProcessor.processError(result, this);
        }
        commentsListView.setOnItemClickListener(commentListOnItemClickListener);
        ConnectivityUtil.internetDoesntExist(this);
    }

    @Background
    protected void saveLikedCommentId(LikedComment comment) {
        SaveLikedCommentId command = new SaveLikedCommentId(comment);
        CommandExecutor.executeCommand(this, command);
    }

    @Background
    protected void sendCommentCommand(String text) {
        GetDisqusThreadInfoCommand commandId = new GetDisqusThreadInfoCommand(
                article.getDisqusShortname(),
                article.getDisqusIdentifier(),
                article.getDisqusApikey(),
                false);
        Bundle result = CommandExecutor.executeCommand(this, commandId);
        if (result.getInt("CODE") == 0) {
            // getLong returns the default -1 when RESULT is absent. In that case
            // afterGetThreadInfo receives CODE 0, so it only hides the progress bar and re-enables
            // the button, with no toast.
            long threadId = result.getLong("RESULT", -1);
            if (threadId != -1) {
                PostDisqusAddCommentCommand command = new PostDisqusAddCommentCommand(article, text, threadId);
                Bundle resultAdd = CommandExecutor.executeCommand(this, command);
                // The new count of the thread goes back to the article screen with the result.
                GetDisqusThreadInfoCommand countCommand = new GetDisqusThreadInfoCommand(article.getDisqusShortname(),
                        article.getDisqusIdentifier(), article.getDisqusApikey(), true);
                resultAdd.putLong(ArticleActivity.EXTRA_COMMENTS_COUNT,
                        CommandExecutor.executeCommand(this, countCommand).getLong("RESULT"));
                afterSendCommentCommand(resultAdd);
            } else {
                afterGetThreadInfo(result);
            }
        } else {
            afterGetThreadInfo(result);
        }
    }

    @UiThread
    protected void afterGetThreadInfo(Bundle result) {
        progressLayout.setVisibility(View.GONE);
        if (result.getInt("CODE") != 0) {
            UiUtil.showToast(this, getString(R.string.send_comment_error_message));
            ErrorProcessor.processError(result, this);
        }
        sendCommentButton.setEnabled(true);
    }

    private void addMockComment(Bundle comment) {
        // The post's RESULT is the created CommentDto. Passing it through addCommentsIfNeeded
        // dedupes it and sorts it into place without a reload. A null RESULT adds nothing.
        CommentDto commentItem = (CommentDto) comment.getSerializable("RESULT");
        if (commentItem != null) {
            ArrayList<CommentDto> mockList = new ArrayList<CommentDto>();
            mockList.add(commentItem);
            addCommentsIfNeeded(mockList);
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread
    protected void afterSendCommentCommand(Bundle result) {
        if (result.getInt("CODE") == 0) {
            progressLayout.setVisibility(View.GONE);
            addMockComment(result);
            // The new count is returned to the caller as an int, narrowed from the long. If the
            // count is missing from the Bundle, getLong yields 0.
            setResult(ArticleActivity.COMMENTS_COUNT_CHANGED, new Intent().putExtra(ArticleActivity.EXTRA_COMMENTS_COUNT,
                    (int) result.getLong(ArticleActivity.EXTRA_COMMENTS_COUNT)));
            // The field is cleared only on success. On the error branches the text stays, so
            // resendComment can send it again after a login.
            commentMessageEditText.setText("");
            existCommentsTextView.setVisibility(commentsList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        } else if (result.getInt("CODE") == ServiceException.ERROR_CODE_PERMISSION_DISQUS) {
            progressLayout.setVisibility(View.GONE);
            UiUtil.showToast(this, getString(R.string.banned_user_message));
        } else if (result.getInt("CODE") == ServiceException.ERROR_CODE_AUTH_DISQUS) {
            progressLayout.setVisibility(View.GONE);
            // A successful login comes back as REQUEST_AUTH_CODE with RESULT_OK, which leads to
            // resendComment.
            AuthorizationActivity.startForResult(this, REQUEST_AUTH_CODE);
        } else {
            progressLayout.setVisibility(View.GONE);
            ErrorProcessor.processError(result, this);
        }
        ConnectivityUtil.internetDoesntExist(this);
        sendCommentButton.setEnabled(true);
    }

    @Background
    protected void resendComment() {
        GetExtendedArticleCommand command = new GetExtendedArticleCommand(article);
        Bundle result = CommandExecutor.executeCommand(this, command);
        afterResendArticle(result);
    }

    @UiThread
    protected void afterResendArticle(Bundle result) {
        if (result.getInt("CODE") == 0) {
            this.article = (ArticleDto) result.getSerializable("RESULT");
            // The field is read again at this point. If the user emptied it in the meantime,
            // nothing is sent and only the progress bar is hidden.
            final String commentMessage = commentMessageEditText.getText().toString().trim();
            if (!commentMessage.equals("")) {
                sendCommentCommand(commentMessage);
                sendCommentButton.setEnabled(false);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
            UiUtil.showToast(this, R.string.send_comment_error_message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK retries an action. Any other result goes to super, and selectedDto is
        // left as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AUTH_CODE:
                    resendComment();
                    break;
                case REQUEST_AUTH_CODE_LIKE:
                    // selectedDto was set by the item dialog just before authorization started.
                    likeCommand(selectedDto, true);
                    break;
                case REQUEST_AUTH_CODE_UNLIKE:
                    likeCommand(selectedDto, false);
                    break;
                case REQUEST_AUTH_CODE_REPORT:
                    reportCommand(selectedDto);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionChanged() {
        // On a connectivity change the shown list and its cursors are dropped and the first page
        // is reloaded, with pulling disabled until afterLoadComments re-enables it.
        adapter.clear();
        // A new pager drops both cursors, so the reload starts from the initial next cursor.
        commentsWithPager = new CommentsWithPager();
        adapter.notifyDataSetChanged();
        commentsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        existCommentsTextView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        loadCommentsFromDisqus(article, false);

    }

    /**
     * Starts at 1 and is changed only by pull-up.
     */
    private int currentPage = 1;

    // Positions are shifted by one against the comments list, hence position - 1
    private AdapterView.OnItemClickListener commentListOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The dialog offers three actions: like, dislike and report. Each one runs its command
            // at once when the user is logged in. Otherwise it stores the comment in selectedDto
            // and starts authorization with the matching request code. For example, tapping the
            // first comment gives position 1, which is index 0.
            DialogUtil.showCommentsDialog(CommentsActivity.this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (SharedPreferencesUtil.isAuth(CommentsActivity.this)) {
                        likeCommand(commentsList.get(position - 1), true);
                    } else {
                        selectedDto = commentsList.get(position - 1);
                        AuthorizationActivity.startForResult(CommentsActivity.this, REQUEST_AUTH_CODE_LIKE);
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (SharedPreferencesUtil.isAuth(CommentsActivity.this)) {
                        likeCommand(commentsList.get(position - 1), false);
                    } else {
                        selectedDto = commentsList.get(position - 1);
                        AuthorizationActivity.startForResult(CommentsActivity.this, REQUEST_AUTH_CODE_UNLIKE);
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (SharedPreferencesUtil.isAuth(CommentsActivity.this)) {
                        reportCommand(commentsList.get(position - 1));
                    } else {
                        selectedDto = commentsList.get(position - 1);
                        AuthorizationActivity.startForResult(CommentsActivity.this, REQUEST_AUTH_CODE_REPORT);
                    }
                }
            });
        }

    };
}
