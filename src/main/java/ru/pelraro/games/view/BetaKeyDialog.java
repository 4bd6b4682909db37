/*
 * Dialog that checks whether a beta key can be requested for a given code and, if so, asks the
 * user to solve a captcha before requesting it. Each server call runs as a command on a background
 * executor and hands its result Bundle back to the UI thread through the owner activity. The check
 * runs from onCreate, a NO_KEY status loads the captcha, and the Get button sends the code,
 * captcha id and typed answer. A CODE of 0 means RESULT holds the DTO; any other code is logged,
 * passed to the shared error handling and closes the dialog.
 */
package ru.pelraro.games.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import ru.pelraro.games.R;
import ru.pelraro.games.command.BetaKeyCheckCommand;
import ru.pelraro.games.command.BetaKeyGetCommand;
import ru.pelraro.games.command.CommandExecutor;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.command.GetCaptchaCommand;
import ru.pelraro.games.dto.BetaKeyDto;
import ru.pelraro.games.dto.CaptchaDto;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.UiUtil;

public class BetaKeyDialog extends Dialog {
  /**
   * Enables Get only once at least four characters are typed. It reacts only to edits, so the
   * button's state before the first edit comes from the layout.
   */
  private final TextWatcher mCaptchaValueWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      mGetBtn.setEnabled(s.length() >= 4);
    }
  };

  /**
   * Told when the server reports that no keys are left, from either the check or the request.
   */
  public static interface BetaKeyListener {
    void onNoBetaKeysLeft();
  }

  private static final String TAG = BetaKeyDialog.class.getSimpleName();

  private final String mCode;

  private ViewGroup mLayout;
  private TextView mMessageView;
  private ImageView mCaptchaView;
  private EditText mCaptchaValue;
  private View mProgress;
  private Button mCancelBtn;
  private Button mGetBtn;

  private BetaKeyListener mListener;

  /**
   * The activity is stored as owner because every background result is posted back through its
   * runOnUiThread.
   */
  public BetaKeyDialog(Activity activity, String code) {
    super(activity);

    mCode = code;

    setOwnerActivity(activity);
  }

  /**
   * Returns this so it can be chained after the constructor. A null listener is allowed and is
   * skipped.
   */
  public BetaKeyDialog setListener(BetaKeyListener listener) {
    mListener = listener;
    return this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before content is set, so this call comes ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.beta_key_dialog);

    mLayout = (ViewGroup) findViewById(R.id.beta_keys_layout);
    mMessageView = (TextView) findViewById(R.id.beta_keys_message_view);
    mCaptchaView = (ImageView) findViewById(R.id.beta_keys_captcha_image);
    mCaptchaValue = (EditText) findViewById(R.id.beta_keys_captcha_value);
    mCaptchaValue.addTextChangedListener(mCaptchaValueWatcher);
    mProgress = findViewById(R.id.beta_keys_progress);

    mCancelBtn = (Button) findViewById(R.id.beta_keys_cancel_btn);
    mCancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    mGetBtn = (Button) findViewById(R.id.beta_keys_get_btn);
    mGetBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getKey();
      }
    });

    check();
  }

  /**
   * A non-null message replaces the form and turns the cancel button into a close button. Null
   * brings the form back with the no label. The spinner is hidden in both cases.
   */
  private void setMessage(String message) {
    if (message != null) {
      mMessageView.setVisibility(View.VISIBLE);
      mLayout.setVisibility(View.INVISIBLE);
      mMessageView.setText(message);
      mCancelBtn.setText(R.string.dialog_close_btn);
    } else {
      mMessageView.setVisibility(View.INVISIBLE);
      mLayout.setVisibility(View.VISIBLE);
      mCancelBtn.setText(R.string.dialog_no_btn);
    }
    mProgress.setVisibility(View.INVISIBLE);
  }

  /**
   * Swaps the spinner and the form; the message view is left as it is.
   */
  private void setProgress(boolean progress) {
    if (progress) {
      mProgress.setVisibility(View.VISIBLE);
      mLayout.setVisibility(View.INVISIBLE);
    } else {
      mProgress.setVisibility(View.INVISIBLE);
      mLayout.setVisibility(View.VISIBLE);
    }
  }

  private void check() {
    setProgress(true);
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        final Bundle result = CommandExecutor.executeCommand(getContext(),
            new BetaKeyCheckCommand(mCode));
        getOwnerActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            afterCheck(result);
          }
        });
      }
    });
  }

  private void afterCheck(Bundle result) {
    setProgress(false);

    // Only HAVE_KEY, NO_KEY and NO_KEYS_LEFT are handled. Any other status changes nothing beyond
    // the setProgress(false) above, which leaves the form shown.
    if (result.getInt("CODE") == 0) {
      BetaKeyDto betaKey = (BetaKeyDto) result.getSerializable("RESULT");
      switch (betaKey.getStatus()) {
        case HAVE_KEY:
          setMessage(getContext().getString(R.string.have_beta_key));
          break;
        case NO_KEY:
          loadCaptcha(betaKey.getCaptchaUrl());
          break;
        case NO_KEYS_LEFT:
          setMessage(getContext().getString(R.string.no_beta_keys_left));
          if (mListener != null) {
            mListener.onNoBetaKeysLeft();
          }
          break;
      }
    } else {
      SLog.e(TAG, "ERROR " + result.getInt("CODE"));
      ErrorProcessor.processError(result, getOwnerActivity());
      ConnectivityUtil.internetDoesntExist(getOwnerActivity());
      dismiss();
    }
  }

  /**
   * mCaptchaId is sent with the answer. mCaptchaUrl is kept so that a wrong answer can fetch a new
   * captcha from the same address.
   */
  private String mCaptchaId;
  private String mCaptchaUrl;

  private void loadCaptcha(final String url) {
    mCaptchaUrl = url;
    setProgress(true);
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        GetCaptchaCommand command = new GetCaptchaCommand(url);
        final Bundle result = CommandExecutor.executeCommand(getContext(), command);
        getOwnerActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            afterGetCaptcha(result);
          }
        });
      }
    });
  }

  private void afterGetCaptcha(Bundle result) {
    setProgress(false);
    // A failure is reported and closes the dialog, as no answer can be sent without a captcha.
    if (result.getInt("CODE") == 0) {
      CaptchaDto captchaDto = (CaptchaDto) result.getSerializable("RESULT");
      // Stored for the next BetaKeyGetCommand; the bitmap replaces any earlier captcha image.
      mCaptchaId = captchaDto.getId();
      mCaptchaView.setImageBitmap(captchaDto.getBitmap());
    } else {
      SLog.e(TAG, "ERROR " + result.getInt("CODE"));
      ErrorProcessor.processError(result, getOwnerActivity());
      ConnectivityUtil.internetDoesntExist(getOwnerActivity());
      dismiss();
    }
  }

  private void getKey() {
    setProgress(true);
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        String captchaVal = mCaptchaValue.getText().toString();
        final Bundle result = CommandExecutor.executeCommand(getContext(),
            new BetaKeyGetCommand(mCode, mCaptchaId, captchaVal));
        getOwnerActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            afterGet(result);
          }
        });
      }
    });
  }

  private void afterGet(Bundle result) {
    setProgress(false);
    if (result.getInt("CODE") == 0) {
      BetaKeyDto betaKey = (BetaKeyDto) result.getSerializable("RESULT");
      switch (betaKey.getStatus()) {
        case HAVE_KEY:
        // Both key-held statuses show the same message.
        case HAVE_KEY_FOR_IP:
          setMessage(getContext().getString(R.string.have_beta_key));
          break;
        case SEND:
          setMessage(getContext().getString(R.string.beta_key_sent));
          break;
        case NO_KEYS_LEFT:
          setMessage(getContext().getString(R.string.no_beta_keys_left));
          if (mListener != null) {
            mListener.onNoBetaKeysLeft();
          }
          break;
        // A wrong answer shows an error toast and loads a fresh captcha from the saved URL. The
        // typed text is left in the field.
        case WRONG_CAPTCHA:
          UiUtil.showToast(getOwnerActivity(), R.string.auth_sms_code_error, true);
          loadCaptcha(mCaptchaUrl);
          break;
      }
    } else {
      SLog.e(TAG, "ERROR " + result.getInt("CODE"));
      ErrorProcessor.processError(result, getOwnerActivity());
      ConnectivityUtil.internetDoesntExist(getOwnerActivity());
      dismiss();
    }
  }
}
