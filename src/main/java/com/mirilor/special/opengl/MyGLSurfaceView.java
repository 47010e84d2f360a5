/*
 * Turns touch input on a square OpenGL ES 2.0 view into per-layer settings for a three-layer
 * ParallaxRenderer and forwards image settings to it. The renderer's side field picks the layer
 * being edited, and index 0, 1 and 2 of every per-layer array belong to back, middle and front.
 * One-finger drags add up into normalized offsets, and pinches set a per-layer scale within fixed
 * bounds. The view renders only when asked, so a Timer started from surfaceChanged drives redraws;
 * it is cancelled on pause and rebuilt on resume. Rotations cross this class as percentages and
 * reach the renderer as degrees.
 */
package com.mirilor.special.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import androidx.core.view.MotionEventCompat;

import java.util.Timer;

public class MyGLSurfaceView extends GLSurfaceView {
    private final ParallaxRenderer renderer;
    private final ScaleGestureDetector scaleDetector;
    private Timer renderTimer;

    /**
     * Id of the finger whose motion drives dragging. It holds INVALID_POINTER_ID between gestures.
     */
    private int activePointer = MotionEvent.INVALID_POINTER_ID;

    /**
     * Each array has one slot per layer. lastTouch holds the last seen point in pixels, and
     * totalDelta holds the drag summed over all gestures since the view was built, also in pixels.
     */
    private final float[] lastTouchX = new float[]{0f, 0f, 0f},
            lastTouchY = new float[]{0f, 0f, 0f},
            totalDeltaX = new float[]{0f, 0f, 0f},
            totalDeltaY = new float[]{0f, 0f, 0f};

    public MyGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // GLSurfaceView needs the client version set before setRenderer and needs setRenderer
        // before setRenderMode, so these three calls keep this order.
        setEGLContextClientVersion(2);
        renderer = new ParallaxRenderer(context);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // The back layer is edited until one of the select methods is called.
        selectBackLayer();
    }

    public MyGLSurfaceView(Context context) {
        // Same setup as the XML-inflation constructor, for views built in code.
        super(context);
        setEGLContextClientVersion(2);
        renderer = new ParallaxRenderer(context);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        selectBackLayer();
    }

    private void restartTimer() {
        // Cancelling in a try and building in finally means a new timer is still scheduled if
        // cancel throws.
        try {
            if (renderTimer != null) {
                renderTimer.cancel();
            }
        } finally {
            // A cancelled Timer accepts no new tasks, so each restart builds a fresh one.
            // Cancelling the old one first keeps a single timer firing.
            renderTimer = new Timer();
            RenderTimerTask task = new RenderTimerTask(this);
            // The task runs every 16 ms, about 62 times a second. It starts from surfaceChanged,
            // and again from onResume, because in RENDERMODE_WHEN_DIRTY nothing redraws by itself.
            renderTimer.scheduleAtFixedRate(task, 0, 16);
        }
    }
    /**
     * The select methods only change renderer.side. Later drags and pinches read it on each event,
     * so switching layers mid-gesture redirects the rest of that gesture.
     */
    public void selectBackLayer() {
        renderer.setSideBack();
    }
    public void selectFrontLayer() {
        renderer.setSideFront();
    }
    public void selectMiddleLayer() {
        renderer.setSideMiddle();
    }
    /**
     * renderTimer is left non-null after cancel, so a later onResume restarts it. Any exception
     * from cancel is ignored.
     */
    public void stopTimer() {
        try {
            if (renderTimer != null) {
                renderTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    // Rotations are exposed as percentages; the renderer works in degrees.
    public float getBackRot() {
        // For example, 180 degrees returns 50. The matching setter multiplies by 3.6, so 50 goes
        // back to 180.
        return renderer.getRotationBack() / 3.6f;
    }

    public float[] getBlackWhite() {
        return renderer.getSaturation();
    }

    public float[] getBlur() {
        // Returns the renderer's translation array itself, so a caller writing into it changes the
        // renderer's values. The setBlur methods write to the same translation.
        return renderer.translation;
    }

    public float[] getBright() {
        return renderer.getBrightness();
    }

    public float[] getContrast() {
        return renderer.getContrast();
    }

    public float getFrontRot() {
        return renderer.getRotationFront() / 3.6f;
    }

    public float getMiddleRot() {
        return renderer.getRotationMiddle() / 3.6f;
    }

    // Keeps the view square, using the measured width for both sides.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a measured width of 1080 gives 1080 by 1080, whatever height the parent
        // offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the timer once surfaceChanged has started it.
        try {
            // The field is not cleared here. onResume uses it being non-null as the sign that the
            // surface has already started a timer.
            if (renderTimer != null) {
                renderTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null timer means surfaceChanged has not run yet, and it will start the timer itself.
        if (renderTimer != null) {
            restartTimer();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(motionEvent);

        // Masking removes the pointer index bits, so a second finger lifting arrives as
        // ACTION_POINTER_UP and not as an unknown code.
        final int action = MotionEventCompat.getActionMasked(motionEvent);

        switch (action) {
            // A new gesture records its start point only in the current layer's slot. The other
            // layers keep their own last points and totals.
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(motionEvent);
                float x = MotionEventCompat.getX(motionEvent, pointerIndex);
                float y = MotionEventCompat.getY(motionEvent, pointerIndex);
                switch (renderer.side) {
                    case BACK:
                        lastTouchX[0] = x;
                        lastTouchY[0] = y;
                        break;
                    case MIDDLE:
                        lastTouchX[1] = x;
                        lastTouchY[1] = y;
                        break;
                    case FRONT:
                        lastTouchX[2] = x;
                        lastTouchY[2] = y;
                        break;
                    default:
                        lastTouchX[0] = x;
                        lastTouchY[0] = y;
                        break;
                }
                // At ACTION_DOWN only one pointer is down, so index 0 is the finger that just
                // touched.
                activePointer = MotionEventCompat.getPointerId(motionEvent, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The index of the active finger can change between events, so it is looked up by
                // id each time.
                final int pointerIndex = MotionEventCompat.findPointerIndex(motionEvent, activePointer);
                float x = MotionEventCompat.getX(motionEvent, pointerIndex);
                float y = MotionEventCompat.getY(motionEvent, pointerIndex);
                switch (renderer.side) {
                    // Any other side value falls through into the back slot, the same as BACK.
                    default:
                    case BACK:
                        float dx = x - lastTouchX[0];
                        float dy = y - lastTouchY[0];
                        totalDeltaX[0] = totalDeltaX[0] + (dx);
                        totalDeltaY[0] = totalDeltaY[0] + (dy);
                        // The total is scaled by the view size, so the offset is a fraction of the
                        // view. For example, width 1000 and a total of 250 pixels give offsetX
                        // 0.25. Totals are never reset, so a new drag continues from where the
                        // last one left off.
                        float offsetX = (1.0f / (float) getWidth()) * totalDeltaX[0];
                        float offsetY = (1.0f / (float) getHeight()) * totalDeltaY[0];
                        renderer.offsetX[0] = offsetX;
                        renderer.offsetY[0] = offsetY;
                        // Storing the current point makes the next move add only its own step and
                        // not the distance from the start.
                        lastTouchX[0] = x;
                        lastTouchY[0] = y;
                        break;
                    case MIDDLE:
                        dx = x - lastTouchX[1];
                        dy = y - lastTouchY[1];
                        totalDeltaX[1] = totalDeltaX[1] + (dx);
                        totalDeltaY[1] = totalDeltaY[1] + (dy);
                        offsetX = (1.0f / (float) getWidth()) * totalDeltaX[1];
                        offsetY = (1.0f / (float) getHeight()) * totalDeltaY[1];
                        renderer.offsetX[1] = offsetX;
                        renderer.offsetY[1] = offsetY;
                        lastTouchX[1] = x;
                        lastTouchY[1] = y;
                        break;
                    case FRONT:
                        dx = x - lastTouchX[2];
                        dy = y - lastTouchY[2];
                        totalDeltaX[2] = totalDeltaX[2] + (dx);
                        totalDeltaY[2] = totalDeltaY[2] + (dy);
                        offsetX = (1.0f / (float) getWidth()) * totalDeltaX[2];
                        offsetY = (1.0f / (float) getHeight()) * totalDeltaY[2];
                        renderer.offsetX[2] = offsetX;
                        renderer.offsetY[2] = offsetY;
                        lastTouchX[2] = x;
                        lastTouchY[2] = y;
                        break;
                }
                // Drag and pinch handle the same events, so during a pinch the active finger's
                // motion also moves the current layer.
                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Only the pointer id is cleared. Offsets and totals stay, so the layer keeps its
                // position.
                activePointer = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointer = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Only a lift of the active finger matters. Lifting any other finger leaves the
                // drag as it is.
                final int pointerIndex = MotionEventCompat.getActionIndex(motionEvent);
                final int pointerId = MotionEventCompat.getPointerId(motionEvent, pointerIndex);

                if (pointerId == activePointer) {
                    // The active pointer went up; continue with the other one.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The remaining finger's position becomes the last point, so the next move
                    // measures from it and the layer does not jump by the gap between the two
                    // fingers.
                    float x, y;
                    switch (renderer.side) {
                        case BACK:
                            x = MotionEventCompat.getX(motionEvent, newPointerIndex);
                            y = MotionEventCompat.getY(motionEvent, newPointerIndex);
                            lastTouchX[0] = x;
                            lastTouchY[0] = y;
                            break;
                        case MIDDLE:
                            x = MotionEventCompat.getX(motionEvent, newPointerIndex);
                            y = MotionEventCompat.getY(motionEvent, newPointerIndex);
                            lastTouchX[1] = x;
                            lastTouchY[1] = y;
                            break;
                        case FRONT:
                            x = MotionEventCompat.getX(motionEvent, newPointerIndex);
                            y = MotionEventCompat.getY(motionEvent, newPointerIndex);
                            lastTouchX[2] = x;
                            lastTouchY[2] = y;
                            break;
                        default:
                            x = MotionEventCompat.getX(motionEvent, newPointerIndex);
                            y = MotionEventCompat.getY(motionEvent, newPointerIndex);
                            lastTouchX[0] = x;
                            lastTouchY[0] = y;
                            break;
                    }
                    activePointer = MotionEventCompat.getPointerId(motionEvent, newPointerIndex);
                }
                break;
            }
        }

        // Consuming every event, including ACTION_DOWN, is what makes the view receive the move
        // and up events that follow.
        return true;
    }

    public void setBackRot(float value) {
        // For example, 25 percent is stored as 90 degrees.
        renderer.setRotationBack(value * 3.6f);
    }

    public void setBlackWhiteB(float value) {
        // Back, middle and front map to the renderer's setters of the same layer.
        renderer.setSaturationBack(value);
    }

    public void setBlackWhiteF(float value) {
        renderer.setSaturationFront(value);
    }

    public void setBlackWhiteM(float value) {
        renderer.setSaturationMiddle(value);
    }

    public void setBlurB(float value) {
        // Back, middle and front map to the renderer's translation of the same layer.
        renderer.setTranslationBack(value);
    }

    public void setBlurF(float value) {
        renderer.setTranslationFront(value);
    }

    public void setBlurM(float value) {
        renderer.setTranslationMiddle(value);
    }

    public void setBrightB(float value) {
        renderer.setBrightnessBack(value);
    }

    public void setBrightF(float value) {
        renderer.setBrightnessFront(value);
    }

    public void setBrightM(float value) {
        renderer.setBrightnessMiddle(value);
    }

    public void setContrastB(float value) {
        renderer.setContrastBack(value);
    }

    public void setContrastF(float value) {
        renderer.setContrastFront(value);
    }

    public void setContrastM(float value) {
        renderer.setContrastMiddle(value);
    }

    public void setFrontRot(float value) {
        renderer.setRotationFront(value * 3.6f);
    }

    /**
     * The flag is passed through unchanged. What it changes is decided in the renderer.
     */
    public void setInEditMode(boolean inEditMode) {
        renderer.setInEditMode(inEditMode);
    }

    public void setMiddleRot(float value) {
        renderer.setRotationMiddle(value * 3.6f);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Called on each size or format change, and each call replaces any running timer with a
        // new one.
        super.surfaceChanged(surfaceHolder, format, width, height);
        Log.e("GLVIEW", "surfaceChanged");
        restartTimer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        super.surfaceCreated(surfaceHolder);
        Log.e("GLVIEW", "onSurfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        super.surfaceDestroyed(surfaceHolder);
    }

    public void requestCapture() {
        // The capture itself is carried out by the renderer.
        renderer.requestCapture();
    }

    public void setOutputCompleteListener(
            OutputCompleteListener outputCompleteListener) {

    }

    public static interface OutputCompleteListener {

    }

    /**
     * Pinches scale only the current layer. The renderer's scale array keeps one value per layer,
     * and pinchScale holds the last value set.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each pinch starts from the current side's own scale; the side's order gives its slot.
            renderer.pinchScale = renderer.scale[renderer.side.ordinal()] * detector.getScaleFactor();
            // Bounds depend on the layer: back stays between 1 and 5, while middle and front may
            // go down to 0.1. For example, scale 1.0 with factor 0.8 gives 0.8. That is raised to
            // 1.0 on the back layer but kept on middle or front.
            switch (renderer.side) {
                case BACK:
                    // Don't let the object get too small or too large.
                    renderer.pinchScale = Math.max(1.0f, Math.min(renderer.pinchScale, 5.0f));
                    // Writing the clamped value back makes the next pinch event multiply from it,
                    // so the scale cannot drift past a bound.
                    renderer.scale[0] = renderer.pinchScale;
                    break;
                case MIDDLE:
                    renderer.pinchScale = Math.max(0.1f, Math.min(renderer.pinchScale, 5.0f));
                    renderer.scale[1] = renderer.pinchScale;
                    break;
                case FRONT:
                    renderer.pinchScale = Math.max(0.1f, Math.min(renderer.pinchScale, 5.0f));
                    renderer.scale[2] = renderer.pinchScale;
                    break;
                default:
                    // Any other side value writes the back slot but uses the 0.1 lower bound.
                    renderer.pinchScale = Math.max(0.1f, Math.min(renderer.pinchScale, 5.0f));
                    renderer.scale[0] = renderer.pinchScale;
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);

        }
    }
}
