package ru.pelraro.games.activity;

/**
 * Generated subclass of AuthorizationActivity, which has no @Background or @UiThread methods. Start
 * this class, as the starters of AuthorizationActivity do.
 */
public final class AuthorizationActivity_ extends AuthorizationActivity {
}
