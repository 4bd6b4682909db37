/*
 * Adds three things to the article screen: a checkable read-later menu item, a beta-key dialog,
 * and a share dialog whose buttons share through SocialSharingUtil. A menu click runs an
 * EditReadLaterListCommand through CommandExecutor off the main thread. The command's result
 * Bundle goes to afterEditReadLaterList on the UI thread. On success that method sets articleDto's
 * read-later flag and rebuilds the menu, so onCreateOptionsMenu shows the new check state. The
 * @Background and @UiThread methods only change thread on the generated ExtendedArticleActivity_,
 * which is why both start methods launch that class. articleDto must be set before the menu is
 * built, since its flag is read there.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;

import ru.pelraro.games.R;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.EditReadLaterListCommand;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.util.DialogUtil;
import ru.pelraro.games.util.SocialSharingUtil;
import ru.pelraro.games.view.BetaKeyDialog;

/**
 * The main version's article screen: ArticleActivity with the read-later list, the beta-key
 * dialog and sharing through SocialSharingUtil. Started through ExtendedArticleActivity_, with the
 * same extras as ArticleActivity.
 */
@EActivity
public class ExtendedArticleActivity extends ArticleActivity {

    /**
     * Menu item id of the read-later entry, added with group 0 and order 0.
     */
    private static final int MENU_READ_LATER_ITEM = 1112;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The check mark is taken from articleDto.isReadLater() each time the menu is built.
        // afterEditReadLaterList calls supportInvalidateOptionsMenu, so this method runs again
        // with the updated flag.
        menu.add(0, MENU_READ_LATER_ITEM, 0, R.string.menu_item_read_later)
                .setCheckable(true)
                .setChecked(articleDto.isReadLater())
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Options-menu items are not toggled by the system, so isChecked is the
                        // state before the click. A checked item means the article is already on
                        // the list, so the click removes it; an unchecked one adds it.
                        if (item.isChecked()) {
                            removeArticleFromReadLaterList();
                        } else {
                            addArticleToReadLaterList();
                        }
                        // Returning false does not consume the click, so the normal menu dispatch
                        // still receives it.
                        return false;
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The key button opens the dialog that checks for a key and asks for the captcha.
     */
    @Override
    public void sendKey() {
        openBetaKeyDialog();
    }

    @Override
    protected void share() {
        // The same listener is passed for every button slot; it tells the buttons apart by view
        // id. shares and listener come from ArticleActivity.
        DialogUtil.showShareDialog(this, shareClickListener, shareClickListener, shareClickListener,
                shareClickListener, shareClickListener, shares, listener);
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every network gets the article's name as the message and its site link as the url.
            SocialSharingUtil.ShareData data = new SocialSharingUtil.ShareData();
            data.message = articleDto.getName();
            data.url = articleDto.getSiteUrl();
            // A view id that matches none of the four cases shares nothing.
            switch (v.getId()) {
                case R.id.custom_dialog_vk_button:
                    SocialSharingUtil.shareToVk(ExtendedArticleActivity.this, data, shareListener);
                    break;
                case R.id.custom_dialog_fb_button:
                    SocialSharingUtil.shareToFb(ExtendedArticleActivity.this, data, shareListener);
                    break;
                case R.id.custom_dialog_tw_button:
                    SocialSharingUtil.shareToTwitter(ExtendedArticleActivity.this, data, shareListener);
                    break;
                case R.id.custom_dialog_odnk_button:
                    SocialSharingUtil.shareToOk(ExtendedArticleActivity.this, data, shareListener);
                    break;
            }
        }
    };

    /**
     * onAuth only sets shareEnabled. onShare calls loadShareCount, so the count on screen is
     * re-read after a completed share.
     */
    private SocialSharingUtil.ShareListener shareListener = new SocialSharingUtil.ShareListener() {
        @Override
        public void onAuth() {
            shareEnabled = true;
        }

        @Override
        public void onShare() {
            loadShareCount();
        }
    };

    @UiThread
    protected void openBetaKeyDialog() {
        // Runs on the UI thread because a dialog must be shown from there; sendKey can be reached
        // from any thread.
        new BetaKeyDialog(this, key).show();
    }

    @Background
    protected void addArticleToReadLaterList() {
        // executeCommand returns the command's result directly, so the request is made on this
        // background thread. true asks the command to add the article.
        Bundle result = CommandExecutor.executeCommand(this, new EditReadLaterListCommand(articleDto, true));
        afterEditReadLaterList(result, true);
    }

    @Background
    protected void removeArticleFromReadLaterList() {
        // Same request as addArticleToReadLaterList, with false to remove the article.
        Bundle result = CommandExecutor.executeCommand(this, new EditReadLaterListCommand(articleDto, false));
        afterEditReadLaterList(result, false);
    }

    @UiThread
    protected void afterEditReadLaterList(Bundle result, boolean add) {
        // CODE 0 is success, and only then does the local flag change. A failed request leaves the
        // flag, and so the check mark, as it was, and ErrorProcessor handles the result instead.
        if (result.getInt("CODE") == 0) {
            articleDto.setIsReadLater(add);
            supportInvalidateOptionsMenu();
        } else {
            ErrorProcessor.processError(result, this);
        }
    }

    /**
     * Opens the screen with an article already at hand, under EXTRA_ARTICLE_DTO. The referrer goes
     * under "extra_referrer".
     */
    public static void startArticleActivity(Context context, ArticleDto articleDto, String refferer) {
        Intent intent = new Intent(context, ExtendedArticleActivity_.class);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_DTO, articleDto);
        intent.putExtra("extra_referrer", refferer);
        context.startActivity(intent);
    }

    /**
     * Opens the screen from an id and type alone, for callers without an ArticleDto. The referrer
     * goes under the same "extra_referrer" key.
     */
    public static void startArticleActivity(Context context, int articleId, String articleType, String refferer) {
        Intent intent = new Intent(context, ExtendedArticleActivity_.class);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_TYPE, articleType);
        intent.putExtra("extra_referrer", refferer);
        context.startActivity(intent);
    }
}
