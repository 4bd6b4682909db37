/*
 * Sign-in screen that builds a login from a name field plus a domain chosen in a spinner, takes a
 * password that a checkbox can reveal, and hands both to the current AuthSession. The session
 * reports back through the four AuthorizationListener callbacks. Each callback hides the progress
 * overlay, so the login button is usable again. Success ends the screen with RESULT_OK. A required
 * second step opens AuthorizationSecondStepActivity for a result, which either passes RESULT_OK on
 * or leaves this screen open with a toast. On creation the fields are prefilled from the saved
 * user mail.
 */
package ru.pelraro.games.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.games.R;
import ru.pelraro.games.adapter.AuthSpinerAdapter;
import ru.pelraro.games.auth.AuthSession;
import ru.pelraro.games.command.ErrorProcessor;
import ru.pelraro.games.util.ConnectivityUtil;
import ru.pelraro.games.util.ConstsUtil;
import ru.pelraro.games.util.SLog;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;
import ru.pelraro.games.util.UiUtil;

@EActivity
public class AuthorizationActivity extends AnalyticsActivity implements AuthSession.AuthorizationListener {

	private static final String TAG = AuthorizationActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult uses to recognise the second-step screen's answer.
	 */
	private static final int SECOND_STEP_REQUEST = 1;
	private RelativeLayout progressLayout;
	private RelativeLayout generalLayout;
	private EditText loginEditText;
	private EditText passwordEditText;
	private CheckBox showPasswordCheckBox;
	private Spinner domainSpinner;
	private ArrayList<String> domains;
	private AuthSpinerAdapter spinnerAdapter;
	private TextView regTextView;
	private TextView forgetTextView;
	private Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorization_activity);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// Called before any view exists, because the login click acts only while
		// AuthSession.getCurrentSession() returns a session.
		AuthSession.begin();
		// Each entry is a suffix such as "@" + domain: getLogin appends it to the typed name, and
		// the prefill in initViews looks it up by index in a fresh getDomainsList() result.
		domains = ConstsUtil.getDomainsList();
		spinnerAdapter = new AuthSpinerAdapter(this, domains);

		initViews();
		initActionBar();
	}

	/**
	 * Callers get RESULT_OK back only after a successful sign-in, either directly or through the
	 * second step.
	 */
	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, AuthorizationActivity_.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onPause() {
		SharedPreferencesUtil.saveLastPausedTime(this);

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for SECOND_STEP_REQUEST are handled entirely here and never reach super, so
		// MCSLifecycle sees only the other request codes. Result codes other than OK and CANCELED
		// are ignored.
		if (requestCode == SECOND_STEP_REQUEST) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				// A null intent counts as false, so a cancelled second step without data shows the
				// generic auth_fail toast.
				boolean needFirstStep = data != null ? data.getBooleanExtra(AuthorizationSecondStepActivity.EXTRA_NEED_FIRST_STEP, false) : false;
				if (needFirstStep) {
					passwordEditText.setText("");
					UiUtil.showToast(this, R.string.auth_again_password);
				} else {
					UiUtil.showToast(this, R.string.auth_fail);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.auth_title));
		TypefaceUtil.setCustomSherlockTitleStyle(this);
	}

	/**
	 * Disabling the button while the overlay shows keeps a second authorize call from starting
	 * before a callback calls this method with false.
	 */
	private void setProgress(boolean progress) {
		if (progress) {
			progressLayout.setVisibility(View.VISIBLE);
			generalLayout.setVisibility(View.INVISIBLE);
			loginButton.setEnabled(false);
		} else {
			progressLayout.setVisibility(View.GONE);
			generalLayout.setVisibility(View.VISIBLE);
			loginButton.setEnabled(true);
		}
	}

	private void initViews() {

		progressLayout = (RelativeLayout) findViewById(R.id.auth_progress_layout);
		generalLayout = (RelativeLayout) findViewById(R.id.auth_activity_layout);
		loginEditText = (EditText) findViewById(R.id.auth_login_edit_text);
		passwordEditText = (EditText) findViewById(R.id.auth_password_edit_text);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.auth_password_show_checkbox);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The two flags swap on top of the existing type bits: with TYPE_CLASS_TEXT (0x01)
				// and PASSWORD (0x80) the type 0x81 becomes 0x01 | 0x90 = 0x91 when checked.
				// Unchecking turns 0x91 back into 0x81.
				int inputType = passwordEditText.getInputType();
				if (isChecked) {
					inputType = (inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				} else {
					inputType = (inputType & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				passwordEditText.setInputType(inputType);
				// Puts the cursor after the last character once the input type has been replaced.
				passwordEditText.setSelection(passwordEditText.getText().length());
			}
		});

		// measure(0, 0) asks for the checkbox's natural size before layout. The password field's
		// right padding then reserves that width plus the checkbox's own left and right padding.
		showPasswordCheckBox.measure(0, 0);
		passwordEditText.setPadding(passwordEditText.getPaddingLeft(), passwordEditText.getPaddingTop(), showPasswordCheckBox.getMeasuredWidth() + showPasswordCheckBox.getPaddingRight() + showPasswordCheckBox.getPaddingLeft(),
				passwordEditText.getPaddingBottom());
		domainSpinner = (Spinner) findViewById(R.id.auth_mail_spinner);
		regTextView = (TextView) findViewById(R.id.auth_registration_text_view);
		forgetTextView = (TextView) findViewById(R.id.auth_forget_password_text_view);

		loginButton = (Button) findViewById(R.id.auth_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (AuthSession.getCurrentSession() != null) {
					// The login comes from getLogin, so the domain suffix is already attached,
					// while the password is passed untrimmed.
					AuthSession.getCurrentSession().setCredentials(AuthorizationActivity.this.getLogin(), passwordEditText.getText().toString());
					AuthSession.getCurrentSession().authorize(AuthorizationActivity.this, AuthorizationActivity.this);
					setProgress(true);
				}
			}
		});

		domainSpinner.setAdapter(spinnerAdapter);
		setSpan();

		Typeface robotRegular = TypefaceUtil.get(this, TypefaceUtil.ROBOTO);

		loginEditText.setTypeface(robotRegular);
		passwordEditText.setTypeface(robotRegular);
		forgetTextView.setTypeface(robotRegular);
		loginButton.setTypeface(robotRegular);

		final String preffixSeparator = "@";
		// An empty saved mail leaves both fields untouched.
		String userMail = SharedPreferencesUtil.getUserMail(this);
		if( !userMail.equals("") ) {
			String regexp = "(.*)"+preffixSeparator+"(.*)";
			Pattern pattern = Pattern.compile(regexp);
			Matcher matcher = pattern.matcher(userMail);
			if (matcher.find()) {
				final String domainName = preffixSeparator.concat(matcher.group(2));
				final int domainIndex = ConstsUtil.getDomainsList().indexOf(domainName);
				// A mail outside the list (an "@corp." login) was typed whole, so it is shown whole.
				if (domainIndex >= 0) {
					loginEditText.setText(matcher.group(1));
					domainSpinner.setSelection(domainIndex);
				} else {
					loginEditText.setText(userMail);
				}
			}
		}

	}

	private String getLogin() {
		String login = loginEditText.getText().toString().trim();
		if (!login.contains("@corp.")) {
			login = login.concat(domainSpinner.getSelectedItem().toString());
		}
		return login;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button finishes the screen without setting a result, yet super still receives
		// the item afterwards.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes parts of two texts tappable links to browser pages and colours them. It relies on the
	 * TextViews holding Spannable text, since getText() is cast directly.
	 */
	private void setSpan() {
		regTextView.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable regSpannable = (Spannable) regTextView.getText();
		ClickableSpan regClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.auth_signup_link)));
				startActivity(browserIntent);
			}
		};
		// Only the first 17 characters of the registration text become the link and take the
		// colour; the rest stays plain.
		regSpannable.setSpan(regClickableSpan, 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		regSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auth_span_color)), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		regTextView.setText(regSpannable);

		forgetTextView.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable forgetSpannable = (Spannable) forgetTextView.getText();
		ClickableSpan forgetClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.auth_passremind_link)));
				startActivity(browserIntent);
			}
		};
		// The password-reminder link and colour cover the whole text.
		forgetSpannable.setSpan(forgetClickableSpan, 0, forgetTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auth_span_color)), 0, forgetTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetTextView.setText(forgetSpannable);
	}

	@Override
	public void onAuthSuccess() {
		setProgress(false);
		UiUtil.showToast(this, R.string.auth_toast_success_login);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onAuthError(String localizedMessage) {
		setProgress(false);
		UiUtil.showToast(this, localizedMessage);
	}

	@Override
	public void onAuthRequestError(Bundle result) {
		setProgress(false);
		ErrorProcessor.processError(result, this);
		SLog.d(TAG, "ERROR");
		ConnectivityUtil.internetDoesntExist(this);
	}

	@Override
	public void onSecondStepRequired(String captchaUrl) {
		setProgress(false);
		AuthorizationSecondStepActivity.startForResult(this, SECOND_STEP_REQUEST, captchaUrl);
	}

}
