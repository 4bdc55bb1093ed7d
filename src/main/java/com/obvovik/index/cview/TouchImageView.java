/*
 * Lets a pinch scale the image through its own Matrix, feeding zoomBy from a ScaleGestureDetector.
 * Single-finger touches go to the normal ImageView handling. zoom tracks the current scale, so
 * each step applies only the ratio between the new and old zoom.
 */
package com.obvovik.index.cview;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that a pinch zooms, between 1x and the maximum zoom, about the fingers' focus. A tap
 * still reaches the click listener.
 */
public class TouchImageView extends ImageView {

    private float maxZoom = 3f;
    private float zoom = 1f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    /**
     * Scales by factor about (x, y), clamped so that the zoom stays within 1x and the maximum.
     */
    private void zoomBy(float factor, float x, float y) {
        // At zoom 2.5, a factor of 1.5 asks for 3.75, which is clamped to 3, so the matrix scales
        // by 3 / 2.5 = 1.2. A maximum below 1 pins the zoom at 1.
        float next = Math.max(1f, Math.min(maxZoom, zoom * factor));
        if (zoom == 1f) {
            // At 1x the image's current matrix, which comes from its scale type, is copied first.
            // Zooming then starts from what is on screen before the scale type becomes MATRIX.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        matrix.postScale(next / zoom, next / zoom, x, y);
        zoom = next;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Scaling and multi-finger events are consumed so that a pinch never ends as a click.
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
