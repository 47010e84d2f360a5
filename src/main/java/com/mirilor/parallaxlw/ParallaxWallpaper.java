/*
 * Hosts a live wallpaper whose engine draws a parallax theme with OpenGL ES 2 onto the wallpaper
 * surface. Each engine owns a GLSurfaceView that draws only on request and a ThemeRenderer whose
 * onReady starts a Timer posting RenderTask at the settings' frame cost. Showing the wallpaper
 * resumes drawing, or first loads or rotates the theme, and then restarts the motion sensor.
 * Hiding it stops the timer, pauses the view and stops the sensor. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, reloads the theme or the sensors on request.
 */
package com.mirilor.parallaxlw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import app.parallax.render.ThemeRenderer;
import app.storage.ThemeState;
import sensors.orientation.DeviceSensorCapabilities;
import sensors.orientation.AccelerometerProvider;
import sensors.orientation.GyroscopeProvider;
import sensors.orientation.OrientationProvider;
import sensors.orientation.SensorCapabilities;

import com.mirilor.notifications.RandomThemeTask;
import com.mirilor.wallpaper.ThemeLoadTask;

import java.util.Timer;

public final class ParallaxWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new ParallaxEngine();
	}

	final class ParallaxEngine extends Engine implements ThemeRenderer.ReadyListener {

		/**
		 * Serializes starting and stopping frameTimer, so that two calls cannot leave an extra
		 * timer running.
		 */
		private final Object lock = new Object();
		private OrientationProvider sensorListener;
		Timer frameTimer;

		final int timerStartMode = 0;
		final int timerStopMode = 1;

		/**
		 * Time of the last automatic theme change, set at creation; a new change is tried only
		 * after more than a day has passed since then.
		 */
		long lastAutoChangeTime = 0;

		public final BroadcastReceiver themeReceiver = new ThemeReceiver(this);

		ParallaxGLView glView;
		ThemeRenderer renderer;

		// Outer service, for helper classes that need a Context
		ParallaxWallpaper getWallpaperService() {
			return ParallaxWallpaper.this;
		}

		@Override public void onCreate (SurfaceHolder surfaceHolder) {
			lastAutoChangeTime = System.currentTimeMillis();

			super.onCreate(surfaceHolder);


			registerThemeReceiver();

			renderer = new ThemeRenderer(ParallaxWallpaper.this, ThemeRenderer.wallpaperMode);
			renderer.readyListener = this;

			glView = new ParallaxGLView(ParallaxWallpaper.this);

			// The client version must be set before setRenderer. RENDERMODE_WHEN_DIRTY means
			// frames are drawn only when RenderTask calls requestRender, and the final onPause
			// keeps the GL thread idle until onVisibilityChanged resumes it.
			glView.setEGLContextClientVersion(2);
			glView.setPreserveEGLContextOnPause(true);
			glView.setRenderer(renderer);
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			glView.onPause();

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			setTouchEventsEnabled(false);
			unregisterThemeReceiver();

			// Clearing the listener first keeps a late onReady from starting a timer for this
			// destroyed engine.
			renderer.readyListener = null;

			// Runs GLSurfaceView's detach handling, which ends its GL thread, before the
			// references are dropped.
			glView.detachFromWindow();
			glView = null;
			renderer = null;

			if(sensorListener != null) {
				try {
					sensorListener.stopListening();
					sensorListener = null;
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}




		/**
		 * Stops any running sensor and detaches it from the renderer. It then picks the gyroscope
		 * if one is present, and otherwise the accelerometer; with neither, it returns and the
		 * renderer keeps no sensor source.
		 */
		final void restartSensors() {
			if(sensorListener != null) {
				try {
					sensorListener.stopListening();
					sensorListener = null;
				} catch (Exception e) {
				}
			}

			try {
				if (renderer != null)
					renderer.setSensorSource(null);
			} catch (Exception e) { }

			//start new sensor
			SensorManager mSensorManager;
			SensorCapabilities caps;

			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			caps = new DeviceSensorCapabilities(mSensorManager);

			if (caps.isGyroscopeAvailable()) {
				sensorListener = new GyroscopeProvider(
						(SensorManager) getSystemService(Context.SENSOR_SERVICE),
						getApplicationContext());
				Log.e("onVisibilityChanged", "using gyroscope");
			}
			else if (caps.isAccelerometerAvailable()) {
				sensorListener = new AccelerometerProvider(
						(SensorManager) getSystemService(Context.SENSOR_SERVICE),
						getApplicationContext());
				Log.e("onVisibilityChanged", "using Accelerometer");
			}
			else {
				return;
			}

			try {
				sensorListener.startListening();
				renderer.setSensorSource(sensorListener);
			} catch (Exception e) { }
		}

		/**
		 * When the wallpaper is shown outside preview with a theme already chosen, a random theme
		 * change starts if auto change is on and more than 86,400,000 ms have passed; otherwise
		 * the GL view simply resumes. In preview or without a theme, drawing pauses and the theme
		 * loads from settings, and ThemeChangeCallback resumes the view afterward. The sensors
		 * restart in both cases.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			if (visible == true) {

				if(ThemeState.settings.getCurrentTheme() != null && !this.isPreview()) {
					// RandomThemeCallback resets lastAutoChangeTime when the change finishes.
					if(ThemeState.settings.isAutoChange() && System.currentTimeMillis() - lastAutoChangeTime > DateUtils.DAY_IN_MILLIS) {
						new RandomThemeTask(getApplicationContext(), new RandomThemeCallback(this)).execute();
					} else {
						if (glView != null) {
							glView.onResume();
						}
					}
				} else {
					updateFrameTimer(timerStopMode);
					if (glView != null) glView.onPause();
					new ThemeLoadTask(getApplicationContext(), new ThemeChangeCallback(this)).execute(ThemeState.settings);
				}

				restartSensors();
			} else {
				updateFrameTimer(timerStopMode);
				if(glView != null) glView.onPause();

				// When no sensor is running, the first call throws and the catch skips the
				// remaining steps.
				try {
					sensorListener.stopListening();
					renderer.setSensorSource(null);
					sensorListener = null;
				} catch (Exception e) { }
			}
		}

		public void registerThemeReceiver() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mirilor.wallpaper.change.theme");
			intentFilter.addAction("com.mirilor.wallpaper.change.settings");
			intentFilter.addAction("com.mirilor.wallpaper.change.quality");
			intentFilter.addAction("com.mirilor.wallpaper.change.orientation.limits");

			getApplicationContext().registerReceiver(themeReceiver, intentFilter);
		}

		public void unregisterThemeReceiver() {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, and that exception is ignored here.
				getApplicationContext().unregisterReceiver(themeReceiver);
			} catch (Exception ignored) {
			}
		}




		@Override
		public void onReady() {
			Log.e("RENDERER INTERFACE:", "themeReady()");

			updateFrameTimer(timerStartMode);
		}






		/**
		 * @param timerMode if timerMode is 0 the frameTimer task is started
		 * if timerMode is 1 the frameTimer task is stopped
		 */
		final void updateFrameTimer(int timerMode) {
			synchronized (lock) {
				// Any old timer is cancelled first, so only one runs. The new timer fires at once
				// and then every getFrameCost() milliseconds, and that value must be positive or
				// scheduleAtFixedRate throws.
				if(timerMode == timerStartMode) {

					try {
						if(frameTimer != null)
							frameTimer.cancel();
					} catch (Exception ignored) {}

					frameTimer = new Timer();

					frameTimer.scheduleAtFixedRate(new RenderTask(this), 0, ThemeState.settings.getFrameCost());
				} else if(timerMode == timerStopMode) {

					if(frameTimer != null) {
						frameTimer.cancel();
						frameTimer = null;
					}
				}
			}
		}

		/**
		 * GLSurfaceView that draws onto the wallpaper engine's surface rather than its own,
		 * through the getHolder override.
		 */
		final class ParallaxGLView extends GLSurfaceView {
			public ParallaxGLView(Context context) {
				super(context);
			}

			public void detachFromWindow() {
				super.onDetachedFromWindow();
			}


			/****************************************************/
			/********       GLSurfaceView overrides      ********/
			/****************************************************/

			@Override
			public SurfaceHolder getHolder() {
				return ParallaxEngine.this.getSurfaceHolder();
			}

			@Override
			public void onPause() {
				super.onPause();
			}

			@Override
			public void onResume() {
				super.onResume();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int w,
					int h) {
				super.surfaceChanged(holder, format, w, h);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				super.surfaceCreated(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				super.surfaceDestroyed(holder);
			}
		}
	}
}
