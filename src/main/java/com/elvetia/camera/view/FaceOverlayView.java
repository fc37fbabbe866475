/*
 * Draws a face rectangle as an outline over the camera preview. setFaceRect shares the rectangle
 * with onDraw under a private lock. A Handler loop re-posts run every 100 ms to invalidate the
 * view while the rectangle is shown and animation is on.
 */
package com.elvetia.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.elvetia.comm.util.FOSAWLogger;

class FaceOverlayView extends View implements Runnable {
    private final byte[] lock = new byte[0];
    private FaceRect faceRect;
    private float strokeWidth = 2.0f;
    private Paint paint;
    private boolean showRect;
    private boolean forceDraw;
    private Handler handler;
    private boolean animating;

    public FaceOverlayView(Context context) {
        super(context);
        showRect = false;
        forceDraw = false;
        paint = new Paint();
        handler = new Handler();
        animating = true;
        // Converts 2 dp to pixels; e.g. density 3 gives a 6 px stroke.
        strokeWidth *= getResources().getDisplayMetrics().density;
        // Starts the redraw loop; animating begins true.
        handler.postDelayed(this, 100);
    }

    public void resumeAnimation() {
        animating = true;
        handler.postDelayed(this, 100);
    }

    public void setFaceRect(FaceRect faceRect) {
        synchronized (lock) {
            this.faceRect = faceRect;
        }
    }

    public void setShowRect(boolean showRect) {
        this.showRect = showRect;
    }

    public void stopAnimation() {
        animating = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (lock) {
            if (showRect && faceRect != null) {
                FOSAWLogger.v(" onDraw() " + faceRect);
                paint.setColor(0xffff7f00);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                canvas.drawRect(faceRect.left, faceRect.top, faceRect.right, faceRect.bottom, paint);
            }
        }
    }

    @Override
    public void run() {
        // The loop ends once showRect (forceDraw stays false here) or animating is false when it
        // fires; resumeAnimation restarts it.
        if (showRect | forceDraw) {
            if (animating) {
                invalidate();
                handler.postDelayed(this, 100);
            }
        }
    }
}
