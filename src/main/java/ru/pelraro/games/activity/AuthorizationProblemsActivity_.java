package ru.pelraro.games.activity;

/**
 * Generated subclass of AuthorizationProblemsActivity, which has no @Background or @UiThread methods. Start
 * this class, as the starters of AuthorizationProblemsActivity do.
 */
public final class AuthorizationProblemsActivity_ extends AuthorizationProblemsActivity {
}
