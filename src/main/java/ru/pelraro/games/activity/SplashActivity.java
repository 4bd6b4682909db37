package ru.pelraro.games.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.EActivity;

import ru.pelraro.games.R;

/**
 * Launcher screen. Shows the splash layout, opens MainActivity with the tab a notification asked
 * for (MainActivity.SELECTED_TAB_EXTRA) and finishes.
 */
@EActivity
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.SELECTED_TAB_EXTRA,
                getIntent().getIntExtra(MainActivity.SELECTED_TAB_EXTRA, 0));
        startActivity(intent);
        finish();
    }
}
