package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;

import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.EditReadLaterListCommand;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.dto.ArticleDto;
import ru.pelraro.games.view.BetaKeyDialog;

/**
 * The main version's article screen: ArticleActivity with the read-later list and the beta-key
 * dialog. Started through ExtendedArticleActivity_, with the same extras as ArticleActivity.
 */
@EActivity
public class ExtendedArticleActivity extends ArticleActivity {

    @UiThread
    protected void openBetaKeyDialog() {
        new BetaKeyDialog(this, key).show();
    }

    @Background
    protected void addArticleToReadLaterList() {
        Bundle result = CommandExecutor.executeCommand(this, new EditReadLaterListCommand(articleDto, true));
        afterEditReadLaterList(result, true);
    }

    @Background
    protected void removeArticleFromReadLaterList() {
        Bundle result = CommandExecutor.executeCommand(this, new EditReadLaterListCommand(articleDto, false));
        afterEditReadLaterList(result, false);
    }

    @UiThread
    protected void afterEditReadLaterList(Bundle result, boolean add) {
        if (result.getInt("CODE") == 0) {
            articleDto.setIsReadLater(add);
            supportInvalidateOptionsMenu();
        } else {
            ErrorProcessor.processError(result, this);
        }
    }

    public static void startArticleActivity(Context context, ArticleDto articleDto, String refferer) {
        Intent intent = new Intent(context, ExtendedArticleActivity_.class);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_DTO, articleDto);
        intent.putExtra("extra_referrer", refferer);
        context.startActivity(intent);
    }

    public static void startArticleActivity(Context context, int articleId, String articleType, String refferer) {
        Intent intent = new Intent(context, ExtendedArticleActivity_.class);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_TYPE, articleType);
        intent.putExtra("extra_referrer", refferer);
        context.startActivity(intent);
    }
}
