/*
 * Shows the account part of the settings screen and lets the user log in or out. onCreate reads
 * the stored login flag once into logged, binds the views and fonts, then sets up the action bar.
 * setLoggedView derives every visible state from that flag. Logging out asks for confirmation,
 * clears cookies and the stored auth data, then redraws the screen in place. Logging in opens the
 * authorization screen and closes this one, so the stored flag is only read again when a new
 * instance is created.
 */
package ru.pelraro.games.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ru.pelraro.games.R;
import ru.pelraro.games.dto.AuthDto;
import ru.pelraro.games.util.DialogUtil;
import ru.pelraro.games.util.NotificationUtil;
import ru.pelraro.games.util.RestTemplateFactory;
import ru.pelraro.games.util.SharedPreferencesUtil;
import ru.pelraro.games.util.TypefaceUtil;

public class PreferencesActivity extends AnalyticsActivity {

    /**
     * Cached login state: read from SharedPreferencesUtil in onCreate, and changed here only by a
     * confirmed logout.
     */
    private boolean logged;
    private TextView loginPreference;
    private TextView titlePreference;
    private Button authPreferenceButton;
    private Button profilePreferenceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //включаем формат RGBA_8888 для окна
        getWindow().setFormat(PixelFormat.RGBA_8888);
        //включаем дизеринг
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.preferences_activity);
        // Must be set before initPreferences, because setLoggedView reads it to choose visibility
        // and button texts.
        logged = SharedPreferencesUtil.isAuth(this);
        initPreferences();
        initActionBar();
    }

    @Override
    protected void onPause() {
        // Records the pause time before control passes to the superclass.
        SharedPreferencesUtil.saveLastPausedTime(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        NotificationUtil.clearAll(this);
        super.onResume();
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.prefrence_header));
        TypefaceUtil.setCustomSherlockTitleStyle(this);
        getSupportActionBar().setIcon(R.drawable.icon_actionbar_logo);
    }

    /**
     * Must run after setContentView, or findViewById returns null and the font calls below fail.
     */
    private void initPreferences() {
        loginPreference = (TextView) findViewById(R.id.preference_auth_login_text);
        titlePreference = (TextView) findViewById(R.id.preference_auth_title);
        authPreferenceButton = (Button) findViewById(R.id.preference_auth_button);
        profilePreferenceButton = (Button) findViewById(R.id.preference_myworld_button);


        Typeface roboto = TypefaceUtil.get(this, TypefaceUtil.ROBOTO);
        Typeface robotoLigth = TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT);

        titlePreference.setTypeface(roboto);
        loginPreference.setTypeface(robotoLigth);
        authPreferenceButton.setTypeface(roboto);
        profilePreferenceButton.setTypeface(roboto);

        fillPreferences();

    }

    private void fillPreferences() {
        setLoggedView();
    }

    /**
     * Derives all login-dependent UI from the flag. Listeners are reassigned on every call,
     * replacing the previous ones, so calling it again after a state change is enough to refresh
     * the screen.
     */
    private void setLoggedView() {
        loginPreference.setVisibility(logged ? View.VISIBLE: View.GONE);
        // When logged out, the text is cleared as well as hidden.
        loginPreference.setText(logged ? SharedPreferencesUtil.getUserMail(this) : "");

        authPreferenceButton.setText(logged ? R.string.preference_auth_logout : R.string.preference_auth_login);
        authPreferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, not when the listener was attached, so a logout
                // that has already happened is respected.
                if (logged) {
                    DialogUtil.createConfirmLogoutDialog(PreferencesActivity.this, new DialogUtil.ConfirmedActivity() {
                        @Override
                        public void confirm() {
                            // The flag drops first so that fillPreferences below renders the
                            // logged-out state. The stored flag is then set to false, and the
                            // stored auth is replaced by an empty AuthDto.
                            logged = false;
                            RestTemplateFactory.clearCookies();
                            SharedPreferencesUtil.setAuth(PreferencesActivity.this, false);
                            SharedPreferencesUtil.setAuth(PreferencesActivity.this, new AuthDto());
                            fillPreferences();
                        }
                    });
                } else {
                    // This instance is finished, so the login result is only picked up by a new
                    // instance, whose onCreate reads the stored flag again.
                    startActivity(new Intent(PreferencesActivity.this, AuthorizationActivity_.class));
                    finish();
                }
            }
        });

        // The profile button exists only for logged-in users and opens the web view screen.
        profilePreferenceButton.setVisibility(logged ? View.VISIBLE: View.GONE);
        profilePreferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(PreferencesActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up closes the screen. The call still falls through to the superclass and returns
                // its result.
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
