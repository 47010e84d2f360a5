/*
 * Loads one theme synchronously, first its RenderObject through ThemeStorage and then each of its
 * three layer files, decoded at a sample size set by quality. The theme file's extension picks
 * both the loader and the layer naming. ThemeRenderer calls it from loadLayers and draws the
 * ImageSource it returns.
 */
package com.mirilor.special;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.storage.ThemeStorage;
import com.mirilor.objects.RenderObject;

/**
 * Reads the stored layers of one theme. A list theme "sky.rno" has sky_back.webp, sky_middle.webp
 * and sky_front.webp; an own theme "sky.rnm" has sky.back, sky.middle and sky.front.
 */
public class PreviewLoader {

    public interface LoadListener {
        void onLoaded(ImageSource source);
    }

    /**
     * The loaded layers (back, middle, front) and RenderObject of one theme. A layer that is
     * missing or cannot be decoded stays null, and so does renderObject when it cannot be read.
     */
    public static class ImageSource {
        public final Bitmap[] layers;
        public final RenderObject renderObject;

        public ImageSource(Bitmap[] layers, RenderObject renderObject) {
            this.layers = layers;
            this.renderObject = renderObject;
        }
    }

    /**
     * Quality 2 (high) keeps full size, 1 halves and 0 quarters each side.
     */
    public static ImageSource load(Context context, String themeFile, int quality) {
        // Only the .rnm extension marks an own theme; every other name is treated as a list theme.
        boolean own = themeFile.endsWith(".rnm");
        // Loading the object first also writes out layers still embedded in it as Base64.
        RenderObject renderObject = own ? ThemeStorage.loadThemeObject(context, themeFile)
                : ThemeStorage.loadRenderObject(context, themeFile);
        String[] names = own
                ? new String[]{".back", ".middle", ".front"}
                : new String[]{"_back.webp", "_middle.webp", "_front.webp"};
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Quality 2 gives 1 << 0 = 1, quality 1 gives 2 and quality 0 gives 4; values out of range
        // are clamped, so 5 acts as 2 and -1 as 0.
        options.inSampleSize = 1 << Math.max(0, Math.min(2, 2 - quality));
        Bitmap[] layers = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            // Each layer's name is the theme name with its extension replaced by that layer's
            // suffix.
            byte[] bytes = ThemeStorage.loadBytes(context, themeFile.replace(own ? ".rnm" : ".rno", names[i]));
            // Missing bytes, or a decode that returns null, leave that slot null, and
            // ThemeRenderer then skips the layer.
            if (bytes != null)
                layers[i] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        return new ImageSource(layers, renderObject);
    }
}
