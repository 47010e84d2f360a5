/*
 * Custom view that draws a theme preview as one or three bitmaps. Each bitmap is scaled to cover
 * the view with a margin, then offset by the device tilt times a per-layer factor. showPreview and
 * clear set the layers, factors and provider. onDraw copies them to locals, draws them in array
 * order, and keeps scheduling frames while a provider is set and the view is shown.
 */
package com.mirilor.special;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mirilor.objects.PreviewData;
import com.mirilor.objects.RenderObject;
import com.mirilor.objects.ThemesListObject;

import sensors.orientation.OrientationAngles;
import sensors.orientation.OrientationProvider;

/**
 * A row's theme preview: one flat image, or the back, middle and front layers drawn over each
 * other. While an OrientationProvider is set, each layer is shifted by the provider's roll and
 * pitch, so the preview tilts with the phone.
 */
public class View3D extends View {

    /**
     * Each image is drawn this much larger than the view on every side, which is the room it may
     * move into at the 45 degree limit.
     */
    private static final float MAX_SHIFT = 0.1f;

    /**
     * Bitmap filtering and anti-aliasing smooth the scaled images and their fractional offsets.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF dest = new RectF();
    private Bitmap[] layers;
    /**
     * One factor per layer, in the same order as layers; onDraw treats a missing entry as 1 and
     * caps its magnitude at 1.
     */
    private float[] factors;
    /**
     * Non-null only while motion is wanted; it also keeps the redraw loop alive.
     */
    private OrientationProvider provider;

    public View3D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A 3D preview moves its layers by the theme's gyro factors (back, middle, front); a flat one
     * moves as a whole. A null preview clears the view.
     */
    public void showPreview(ThemesListObject theme, PreviewData data, OrientationProvider provider) {
        if (data == null) {
            clear();
            return;
        }
        if (data.is3D) {
            layers = new Bitmap[]{data.back, data.middle, data.front};
            // A 3D preview without a RenderObject takes its factors from a new RenderObject's
            // gyro.
            factors = (data.renderObject != null ? data.renderObject : new RenderObject()).gyro;
        } else {
            layers = new Bitmap[]{data.flat};
            // A flat image moves by the full tilt.
            factors = new float[]{1f};
        }
        this.provider = provider;
        invalidate();
    }

    /**
     * Drops the images and the provider; the bitmaps stay with their owner (the adapter's cache).
     */
    public void clear() {
        layers = null;
        factors = null;
        provider = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Copied once, so the whole frame uses one consistent set even if showPreview or clear
        // runs later.
        Bitmap[] images = layers;
        float[] moves = factors;
        int width = getWidth(), height = getHeight();
        // Nothing is drawn until layout gives the view a size.
        if (images == null || width == 0 || height == 0) {
            return;
        }
        float roll = 0, pitch = 0;
        OrientationProvider source = provider;
        if (source != null) {
            // Without a provider, both angles stay 0 and every layer sits centred.
            OrientationAngles angles = source.getOrientationAngles(false, true);
            roll = angles.getRoll();
            pitch = angles.getPitch();
        }
        // Index order is draw order, so in 3D the back layer is drawn first and the front layer
        // lands on top.
        for (int i = 0; i < images.length; i++) {
            Bitmap image = images[i];
            // A missing layer is skipped while the others still draw.
            if (image == null) {
                continue;
            }
            // Centre-crop scale, enlarged by the move room on both sides.
            float scale = Math.max(width / (float) image.getWidth(), height / (float) image.getHeight())
                    * (1 + 2 * MAX_SHIFT);
            // Sign is dropped and the value capped: gyro 0.4 or -0.4 gives 0.4, and 2.5 gives 1.
            float factor = Math.min(1f, Math.abs(i < moves.length ? moves[i] : 1f));
            // At roll 45 with factor 1 on a 1000 px wide view, dx = 45/45 * 1 * 0.1 * 1000 = 100
            // px, the margin the scale added on that side.
            float dx = roll / 45f * factor * MAX_SHIFT * width;
            float dy = pitch / 45f * factor * MAX_SHIFT * height;
            float drawnWidth = image.getWidth() * scale, drawnHeight = image.getHeight() * scale;
            // Centred first, then shifted; since the drawn size exceeds the view, left and top are
            // usually negative.
            float left = (width - drawnWidth) / 2 + dx, top = (height - drawnHeight) / 2 + dy;
            dest.set(left, top, left + drawnWidth, top + drawnHeight);
            // A null source rect draws the whole bitmap scaled into dest.
            canvas.drawBitmap(image, null, dest, paint);
        }
        // Redrawn on the next frame for as long as the sensors drive it and the row is on screen.
        if (source != null && isShown()) {
            // Schedules the next frame at display refresh; after clear sets provider to null, the
            // loop stops at the next draw.
            postInvalidateOnAnimation();
        }
    }
}
