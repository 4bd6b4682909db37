/*
 * Compound view that fetches a captcha image by URL and collects the user's answer. show runs
 * GetCaptchaCommand on a background executor and posts the result to a main-thread handler. On
 * success the handler stores the captcha id, shows the bitmap and makes the view visible, after
 * which callers read getCaptchaId and getCaptchaValue. The reload label calls show again with the
 * last URL.
 */
package ru.pelraro.games.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import ru.pelraro.games.R;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.GetCaptchaCommand;
import ru.pelraro.games.dto.CaptchaDto;
import ru.pelraro.games.util.TypefaceUtil;

/**
 * Captcha view.
 */
public class CaptchaView extends LinearLayout {

  private TextView mCaptchaReload;
  private EditText mCaptchaText;
  private ImageView mCaptchaView;

  /**
   * Set only by a successful load, so a failed reload keeps the previous id and image.
   */
  private String mCaptchaId;

  private String mCaptchaCurrentUrl;

  /**
   * Bound to the main looper so that results from the background thread are applied on the UI
   * thread.
   */
  private Handler mMainHandler;

  public CaptchaView(Context context) {
    super(context);
    init();
  }

  public CaptchaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public String getCaptchaId() {
    return mCaptchaId;
  }

  public String getCaptchaValue() {
    return mCaptchaText.getText().toString();
  }

  public String getCurrentUrl() {
    return mCaptchaCurrentUrl;
  }

  /**
   * False until the first successful load, or if the server returned an empty id.
   */
  public boolean isLoaded() {
    return mCaptchaId != null && mCaptchaId.length() > 0;
  }

  public void show(final String url) {
    if (url == null || url.length() == 0) {
      return;
    }

    // Saved before the fetch, so the reload link retries this URL even if the load fails. With
    // several show calls in flight, whichever result arrives last is the one kept.
    mCaptchaCurrentUrl = url;

    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        final GetCaptchaCommand command = new GetCaptchaCommand(url);
        final Bundle result = CommandExecutor.executeCommand(getContext(), command);
        mMainHandler.post(new Runnable() {
          @Override
          public void run() {
            afterGetCaptcha(result);
          }
        });
      }
    });
  }

  public void hide() {
    setVisibility(View.GONE);
  }

  private void init() {
    mMainHandler = new Handler(Looper.getMainLooper());
    // Inflates the layout with this view as parent, so the finds below look inside it.
    inflate(getContext(), R.layout.captcha_view, this);

    mCaptchaView = (ImageView) findViewById(R.id.auth_captcha_image_view);
    mCaptchaText = (EditText) findViewById(R.id.auth_captcha_edit_text);
    mCaptchaReload = (TextView) findViewById(R.id.auth_captcha_reload);

    Typeface robotRegular = TypefaceUtil.get(getContext(), TypefaceUtil.ROBOTO);
    TypefaceUtil.setToAllTextViews(this, robotRegular);

    setSpan();
  }

  /**
   * Makes the reload label a colored link that reloads the current captcha.
   */
  private void setSpan() {
    mCaptchaReload.setMovementMethod(LinkMovementMethod.getInstance());
    // The cast needs the label's text to be held as a Spannable; plain text would throw
    // ClassCastException. LinkMovementMethod is what lets the ClickableSpan receive taps.
    Spannable spannable = (Spannable) mCaptchaReload.getText();
    // The click span and the color span each cover the full label text.
    spannable.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (mCaptchaCurrentUrl != null && mCaptchaCurrentUrl.length() > 0) {
          show(mCaptchaCurrentUrl);
        }
      }
    }, 0, mCaptchaReload.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(
        new ForegroundColorSpan(getResources().getColor(R.color.auth_span_color)), 0,
        mCaptchaReload.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    mCaptchaReload.setText(spannable);
  }

  private void afterGetCaptcha(Bundle result) {
    if (result.getInt("CODE") == 0) {
      CaptchaDto captchaDto = (CaptchaDto) result.getSerializable("RESULT");
      mCaptchaId = captchaDto.getId();
      mCaptchaView.setImageBitmap(captchaDto.getBitmap());
      setVisibility(View.VISIBLE);
    }
  }
}
