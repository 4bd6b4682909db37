package ru.pelraro.games.activity;

/**
 * Generated subclass of SplashActivity, which has no @Background or @UiThread methods. Start this
 * class, as the starters of SplashActivity do.
 */
public final class SplashActivity_ extends SplashActivity {
}
