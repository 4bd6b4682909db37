/*
 * Image view that tells a tap from a horizontal swipe by comparing the x positions at touch-down
 * and touch-up. A swipe goes to the SwipeCallback if one is set, and a tap opens FullPhotoActivity
 * with the stored url. Every touch event is consumed.
 */
package ru.pelraro.games.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import ru.pelraro.games.activity.FullPhotoActivity;

public class MyImageView extends ImageView {

    private float x;
    private String url;
    private SwipeCallback callback;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Records where the finger went down; moves in between are ignored.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            x = event.getX();
        if(event.getAction() == MotionEvent.ACTION_UP){
            // A positive value means the finger moved left, e.g. down at 100 and up at 40 gives
            // 60, a left swipe.
            float xdiff = x - event.getX();
            Log.d("MyImageView","xdiff: "+xdiff);
            // Movement of 15 pixels or less counts as a tap.
            if(Math.abs(xdiff)>15){
                if(xdiff<0){
                    Log.d("DEBUG", "right swipe");
                    if(callback != null) {
                        callback.onRightSwipe();

                        return true;
                    }
                }
                else
                if(xdiff >= 0) {
                    Log.d("DEBUG", "left swipe");
                    if(callback != null) {
                        callback.onLeftSwipe();

                        return true;
                    }
                }

                // Reached only when no callback is set, in which case the swipe is dropped without
                // opening the photo.
                x = event.getX();
            }
            else
            {
               FullPhotoActivity.startFullPhotoActivityWithDrawable(getContext(), url);
            }

        }


        return true;
    }

    public void setCallback(SwipeCallback callback) {
        this.callback = callback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public interface SwipeCallback {
        void onRightSwipe();
        void onLeftSwipe();
    }
}
