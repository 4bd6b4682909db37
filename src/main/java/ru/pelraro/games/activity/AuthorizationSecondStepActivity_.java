package ru.pelraro.games.activity;

/**
 * Generated subclass of AuthorizationSecondStepActivity, which has no @Background or @UiThread methods. Start
 * this class, as the starters of AuthorizationSecondStepActivity do.
 */
public final class AuthorizationSecondStepActivity_ extends AuthorizationSecondStepActivity {
}
