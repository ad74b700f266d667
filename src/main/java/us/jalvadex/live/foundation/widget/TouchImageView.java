/*
 * mMatrix is the only transform the view draws with. fitImage resets it to a centred fit, and
 * mScale to 1, whenever the drawable or the view size changes. The pinch listener multiplies both
 * by the same clamped factor, and the scroll listener translates the matrix while zoomed. Every
 * gesture change goes through applyMatrix, which maps the image bounds through the matrix and
 * shifts it so no coverable edge shows a gap. mScale is relative to the fitted image, so it must
 * be reset together with the matrix.
 */
package us.jalvadex.live.foundation.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image view that zooms with a pinch, between MIN_SCALE and MAX_SCALE of the fitted image, and
 * pans while zoomed. A plain tap still performs the view's click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * This is kept in step with mMatrix by hand, because the matrix's own scale also includes the
     * fit factor.
     */
    private float mScale = MIN_SCALE;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through setImageMatrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp keeps the product within range. At mScale 3, a pinch factor of 2 is
                // cut to 4/3, ending exactly at 4. At mScale 1.2, a factor of 0.5 becomes 1/1.2,
                // ending at 1.
                float factor = Math.max(MIN_SCALE / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                // Scaling about the focus point keeps the spot between the fingers in place.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only once the gesture cannot become a double tap; it
                // then raises the view's click listener.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the image is fitted, so a drag does nothing, though returning true
                // still claims the event.
                if (mScale > MIN_SCALE) {
                    // distanceX and distanceY are the old position minus the new one, hence the
                    // minus signs, which move the image with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The view refits on every new drawable, so a freshly loaded image always starts unzoomed.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout arrives here as well, which covers a drawable that was set before the
        // view had a size.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Both detectors see every event. Returning true keeps the rest of the gesture's events
        // coming to this view.
        return true;
    }

    /**
     * Centres the whole image in the view at scale 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Without a drawable, a size or a positive intrinsic width, there is nothing to fit. A
        // drawable with no intrinsic size reports -1 and is left alone.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        mScale = MIN_SCALE;
        // CENTER scales both sides by one factor to fit and then centres the result, so one axis
        // may keep margins.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the image from leaving a gap at an edge it could cover, then shows the matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            // The correction is worked out per axis from the mapped bounds and applied as one
            // further translation.
            mMatrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float fix(float start, float end, float size) {
        // An image no wider than the view on this axis is centred. Bounds 100..300 in a 400 view
        // give (400-200)/2-100 = 0; bounds 0..200 give 100.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A larger image with a gap at the start is moved back by that gap: a start of 30 gives
        // -30.
        if (start > 0) {
            return -start;
        }
        // A gap at the end is closed the other way: an end of 350 in a 400 view gives 50.
        // Otherwise no shift is needed.
        return end < size ? size - end : 0;
    }
}
