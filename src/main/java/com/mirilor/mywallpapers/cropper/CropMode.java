/*
 * Crop modes for CropFragment; the cropper screen uses RECT.
 */
package com.mirilor.mywallpapers.cropper;

enum CropMode {
    RECT, CIRCULAR, CUSTOMIZED_OVERLAY, MIN_MAX_OVERRIDE, SCALE_CENTER_INSIDE, CUSTOM
}
