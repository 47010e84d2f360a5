/*
 * Builds a GLES 2 preview surface whose ThemeRenderer runs in preview mode and draws the given
 * image source. startSensors and stopSensors keep the renderer's sensor source and the single live
 * orientation provider in step. The constructor and onResume start them, and onPause stops them.
 */
package com.mirilor.wallpaper;

import android.content.Context;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import app.parallax.render.ThemeRenderer;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.special.PreviewLoader;
import sensors.orientation.AccelerometerProvider;
import sensors.orientation.DeviceSensorCapabilities;
import sensors.orientation.GyroscopeProvider;
import sensors.orientation.OrientationProvider;
import sensors.orientation.SensorCapabilities;

/**
 * Preview of one loaded theme, drawn continuously by a ThemeRenderer. The renderer reads the
 * settings every frame, so the effects panel's changes show at once. The layers follow the
 * gyroscope, else the accelerometer, while the view is not paused. The layers in source are those
 * of theme.
 */
public class WallpaperGLView extends GLSurfaceView {

    final ThemeRenderer renderer;
    /**
     * Null while no provider is listening; at most one provider is held at a time.
     */
    private OrientationProvider sensorListener;

    public WallpaperGLView(Context context, ThemesListObject theme, PreviewLoader.ImageSource source) {
        super(context);
        renderer = new ThemeRenderer(context, ThemeRenderer.previewMode);
        renderer.source = source;
        // GLSurfaceView needs the client version set before setRenderer, which also starts the GL
        // thread.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        startSensors();
    }

    private void startSensors() {
        // Stopping first means a second start, as from onResume after the constructor, never
        // leaves an earlier provider still listening.
        stopSensors();
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        SensorCapabilities caps = new DeviceSensorCapabilities(sensorManager);
        if (caps.isGyroscopeAvailable()) {
            sensorListener = new GyroscopeProvider(sensorManager, getContext().getApplicationContext());
        } else if (caps.isAccelerometerAvailable()) {
            sensorListener = new AccelerometerProvider(sensorManager, getContext().getApplicationContext());
        } else {
            // With neither sensor present, the renderer keeps the null source set by stopSensors.
            return;
        }
        sensorListener.startListening();
        renderer.setSensorSource(sensorListener);
    }

    private void stopSensors() {
        // The renderer is detached before its provider stops listening.
        renderer.setSensorSource(null);
        if (sensorListener != null) {
            sensorListener.stopListening();
            sensorListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSensors();
    }

    @Override
    public void onResume() {
        super.onResume();
        startSensors();
    }
}
