/*
 * A screen with no layout of its own: it builds a watch link from the video id, hands it to
 * FullVideoActivity, and closes.
 */
package ru.pelraro.games.activity.youtube;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.games.activity.FullVideoActivity;

/**
 * Plays the YouTube video whose id comes in EXTRA_VIDEO_ID. The id goes on to FullVideoActivity
 * as a watch link, which resolves it to a stream and plays it, and this screen finishes.
 */
public class PlayerViewActivity extends Activity {

    public static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which string concatenation turns into the text "null" at the
        // end of the link.
        FullVideoActivity.startFullVideoActivityWithVideoURL(this,
                "http://www.youtube.com/watch?v=" + getIntent().getStringExtra(EXTRA_VIDEO_ID));
        // Finishing at once takes this screen off the back stack, so Back from the player skips
        // it.
        finish();
    }
}
