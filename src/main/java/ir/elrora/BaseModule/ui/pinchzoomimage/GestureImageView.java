/*
 * Shows an image through an image Matrix that fitImage resets to a centred fit whenever the
 * drawable or view size changes. onTouchEvent feeds every event to a ScaleGestureDetector, whose
 * ScaleListener scales the matrix around the fingers, and pans it itself while one finger moves.
 * After every change keepInView shifts the matrix so the image stays centred or covers the view
 * before setImageMatrix applies it. zoom is shared between fitting and scaling, so pinch limits
 * are always measured from the fitted size.
 */
package ir.elrora.BaseModule.ui.pinchzoomimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// An ImageView whose image fits the view at first, zooms with two fingers and pans with one.
// The image is placed by an image Matrix (scaleType MATRIX).
public class GestureImageView extends ImageView {

    /**
     * Five times the fitted size is the deepest pinch zoom allowed.
     */
    private static final float MAX_ZOOM = 5f;

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    // Zoom relative to the fitted image, 1..MAX_ZOOM.
    private float zoom = 1f;
    /**
     * Last position of the tracked finger, used to turn each move into a pan delta.
     */
    private float lastX, lastY;
    /**
     * Id of the finger that drives panning; -1 when no finger is down.
     */
    private int activePointerId = -1;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    // Scales the whole image into the view and centres it.
    private void fitImage() {
        if (matrix == null)
            return; // called from ImageView's constructor
        zoom = 1f;
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // With no drawable or no size yet, the matrix is reset and the fit is redone later from
        // onSizeChanged or the next image set.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            matrix.reset();
            setImageMatrix(matrix);
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Fits the whole image: a 1000x500 view and a 2000x2000 image give scale 0.25, a 500x500
        // result moved 250px right and 0 down.
        float scale = Math.min(vw / dw, vh / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        setImageMatrix(matrix);
    }

    // Centres the image along an axis where it is smaller than the view, else keeps the edges out.
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        int vw = getWidth(), vh = getHeight();
        float dx = 0, dy = 0;
        // Example: an image 800px wide in a 1000px view with left 50 is moved by 50 to left 100. A
        // wider image with left 30 is moved back by 30 so no gap shows.
        if (r.width() <= vw)
            dx = (vw - r.width()) / 2f - r.left;
        else if (r.left > 0)
            dx = -r.left;
        else if (r.right < vw)
            dx = vw - r.right;
        if (r.height() <= vh)
            dy = (vh - r.height()) / 2f - r.top;
        else if (r.top > 0)
            dy = -r.top;
        else if (r.bottom < vh)
            dy = vh - r.bottom;
        // Only changes the matrix; callers apply it with setImageMatrix afterwards.
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null)
            return super.onTouchEvent(event);
        // The detector sees every event first, so a pinch is tracked even while the switch below
        // handles panning.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0)
                    break;
                float x = event.getX(index), y = event.getY(index);
                // Panning happens only with one finger and no pinch in progress, so two-finger
                // gestures only zoom.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepInView();
                    setImageMatrix(matrix);
                }
                // The last position is updated even while pinching, so the first pan after a pinch
                // starts without a jump.
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Follows another finger when the tracked one lifts.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // When the lifting finger is index 0 the next one is at index 1, otherwise
                    // index 0 takes over.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        // Every event is consumed so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom is clamped to 1..MAX_ZOOM. At zoom 4 a factor of 1.5 would give 6, so newZoom
            // is 5 and the matrix is scaled by 1.25.
            float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            // Scaling around the focus point keeps the spot between the fingers under them.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInView();
            setImageMatrix(matrix);
            return true;
        }
    }
}
