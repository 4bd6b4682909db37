/*
 * Drives the picture with one Matrix under ScaleType.MATRIX. fitImage sets the base fit, pinch
 * gestures post scales around the fingers, and single-finger moves post translations; every change
 * is clamped by fixTranslation before setImageMatrix applies it. currentScale tracks zoom relative
 * to the fit, while the matrix holds the total scale, so the two must be reset together. fitImage
 * does that on a new drawable or a size change, which discards any zoom.
 */
package ru.pelraro.games.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view for full-screen photos: the picture is fitted into the view, two fingers zoom it
 * (up to {@link #MAX_SCALE} times the fitted size) and one finger moves a zoomed picture within its
 * edges. A tap is a click. While a zoomed picture can still move sideways, a surrounding pager
 * leaves the horizontal drag to it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private Matrix matrix;

    /**
     * A reused buffer for Matrix.getValues, so reading the matrix allocates nothing during
     * gestures.
     */
    private final float[] values = new float[9];

    /**
     * Zoom relative to the fitted picture: 1 is fitted.
     */
    private float currentScale = 1f;

    /**
     * The last touch point, used to turn each move into a delta.
     */
    private float lastX;
    private float lastY;

    private ScaleGestureDetector scaleDetector;

    private GestureDetector tapDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // The MATRIX scale type makes ImageView draw through the matrix set with setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at 2.5 with a factor of 1.5, the product 3.75 is clamped to 3, so the
                // applied factor becomes 3 / 2.5 = 1.2.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, currentScale * factor));
                factor = newScale / currentScale;
                currentScale = newScale;
                // Scaling about the focus point keeps the spot between the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // onTouchEvent always returns true, so this is the only way click listeners are
                // reached.
                performClick();
                return true;
            }
        });
        // During construction the view has no size yet, so this only resets to an identity matrix.
        // onSizeChanged fits the picture later.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may set a drawable before this view's fields exist.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture and discards any zoom.
        fitImage();
    }

    /**
     * Scales the picture to fit the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        currentScale = 1f;
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // Example: a 2000 x 1000 picture in a 1080 x 1920 view gives min(0.54, 1.92) = 0.54.
            // It is drawn at 1080 x 540 and moved down by (1920 - 540) / 2 = 690.
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                    (float) viewHeight / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - scale * drawable.getIntrinsicWidth()) / 2f,
                    (viewHeight - scale * drawable.getIntrinsicHeight()) / 2f);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the switch, so pinches and taps are recognised
        // whatever the panning below does.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers zoom this picture, not page the pager.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed. At scale 1 the picture fits the view, and the drag is
                // left to the pager.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && currentScale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                // Updated on every move, even when not panning, so the next pan starts from the
                // current finger position without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view goes on moving the picture from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // With two fingers, lifting the one at index 0 leaves index 1, and lifting any
                // other leaves index 0.
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * A picture smaller than the view on an axis is centred on it; a larger one may not leave a
     * gap at its edges.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        // The matrix scale is the fit scale times currentScale, so this is the picture's drawn
        // size.
        float fixX = fixTranslation(transX, getWidth(), drawable.getIntrinsicWidth() * scale);
        float fixY = fixTranslation(transY, getHeight(), drawable.getIntrinsicHeight() * scale);
        // Moves only by the difference, leaving the scale untouched.
        matrix.postTranslate(fixX - transX, fixY - transY);
    }

    private static float fixTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f;
        }
        // Clamps trans to the range [viewSize - contentSize, 0]. For a 2000 px picture in a 1000
        // px view, 100 becomes 0 and -1200 becomes -1000.
        return Math.max(viewSize - contentSize, Math.min(0f, trans));
    }

    /**
     * True while a zoomed picture has more of itself beyond the given side.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null || currentScale <= 1f) {
            return false;
        }
        matrix.getValues(values);
        // The same drawn width as in fixTranslation.
        float contentWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        if (contentWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            // A negative direction asks about the left side, where part of the picture is hidden
            // when transX is below 0. The 1 px margin absorbs float error.
            return transX < -1f;
        }
        // Example: a 2000 px wide picture in a 1000 px view at transX -500 ends at 1500, which is
        // more than 1001, so it can still scroll right.
        return transX + contentWidth > getWidth() + 1f;
    }
}
