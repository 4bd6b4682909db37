package ru.pelraro.games.activity;

/**
 * Callback for a tap on a share action. Implementers decide what sharing does.
 */
public interface ShareListener {
	public void onShareClicked();
}
