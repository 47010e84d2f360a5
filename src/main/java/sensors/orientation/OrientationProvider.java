/*
 * Base class that listens to sensors and turns their latest readings into clamped orientation
 * angles measured from a recalibrated zero. Subclasses add their sensors to the list and, from
 * onSensorChanged, write either rotationMatrix (gyroscope mode) or angles (accelerometer mode).
 * startListening registers the sensors and stopListening unregisters them, both clearing the
 * calibration. getOrientationAngles, under the shared lock, remaps axes for the display rotation,
 * subtracts the reference angles and shifts the reference whenever an output reaches the 45 clamp,
 * so further motion past the limit moves the zero instead of the output.
 */
package sensors.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public abstract class OrientationProvider implements SensorEventListener {

    /**
     * Guards the calibration arrays, the axis remap and the output angles; the gyroscope subclass
     * also takes it while rebuilding rotationMatrix.
     */
    final Object lock=new Object();

    private final SensorMode sensorMode;
    private final Context context;
    private final SensorManager sensorManager;
    final Vector3 vector;
    final RotationQuaternion rotationQuaternion;
    /**
     * Filled by subclass constructors; startListening registers every entry at the game delay
     * rate.
     */
    final List<Sensor> sensors = new ArrayList<Sensor>();
    public float[] rotationMatrix ;
    final float[] quaternionValues;
    private boolean stopped;
    private float[] initialAngles = null;
    /**
     * The zero point subtracted from the current angles; null means the next getOrientationAngles
     * call captures the current angles as the new zero.
     */
    private float[] referenceAngles = null;
    private final float[] remappedMatrix;
    float[] angles ;
    float[] previousAngles;
    /**
     * Accelerometer mode only: the last per-axis readings that moved more than changeThreshold,
     * which the smoothing then follows.
     */
    private final float[] stableAngles;
    /**
     * Accelerometer mode only: the exponentially smoothed copy of stableAngles that the outputs
     * are computed from.
     */
    private final float[] smoothedAngles ;
    float maxRange;
    private int[] axisRemap;
    private float smoothingFactor;
    private float rollAngle;
    private float changeThreshold;
    private long updateIntervalMs;
    long lastUpdateTime;
    private long lastChangeTime = 0;
    private float degreesToRadians;
    OrientationAngles orientationAngles;

    OrientationProvider(SensorManager sensorManager, Context context, SensorMode sensorMode) {


        remappedMatrix = new float[16];
        rotationMatrix = new float[16];
        quaternionValues = new float[4];

        angles = new float[3];
        previousAngles = new float[3];


        stableAngles = new float[]{0f, 0f, 0f};
        smoothedAngles = new float[]{0f, 0f, 0f};
        maxRange = 0;
        axisRemap = null;
        // Each query moves a smoothed value 20% of the way to its stable value; e.g. smoothed 0
        // and stable 1 give 0.2, then 0.36.
        smoothingFactor = 0.2f;
        // Degrees of the extra rotation about X applied in the gyroscope branch for the two remaps
        // it tests.
        rollAngle = -180.0f;
        // Minimum per-axis change before a reading becomes stable; since accepting an axis sets
        // lastChangeTime to now, another axis is accepted only once more than updateIntervalMs (10
        // ms) has passed.
        changeThreshold = 0.15f;
        updateIntervalMs = 10;
        lastUpdateTime = System.currentTimeMillis();
        degreesToRadians = (float) (Math.PI / 180);
        orientationAngles = new OrientationAngles(System.currentTimeMillis());

        this.sensorMode = sensorMode;
        this.context = context;
        this.sensorManager = sensorManager;
        vector = new Vector3();
        rotationQuaternion = new RotationQuaternion();
        // Nothing is registered until startListening.
        stopped = true;
    }

    /**
     * @return integer array with the axis remap modes
     */
    private int[] computeAxisRemap() {
        // Remap the matrix based on current device/activity rotation.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
@SuppressWarnings("deprecation")
        int rotation = windowManager.getDefaultDisplay()
                .getRotation();

        int[] axis;
        // Maps the display rotation to the axis pair passed to remapCoordinateSystem; e.g.
        // ROTATION_90 gives (-Y, X), and any unrecognised value takes the ROTATION_270 pair.
        switch (rotation) {
            case Surface.ROTATION_0:
                axis = new int[]{SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y};
                break;
            case Surface.ROTATION_90:
                axis = new int[]{SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X};
                break;
            case Surface.ROTATION_180:
                axis = new int[]{SensorManager.AXIS_X, SensorManager.AXIS_Y};
                break;
            case Surface.ROTATION_270:
            default:
                axis = new int[]{SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X};
                break;
        }

        return axis;
    }


    /**
     * Recomputes the remap under the lock; call it after the display rotates, since
     * getOrientationAngles only computes one when none is cached.
     */
    public void updateAxisRemap() {
        synchronized (lock) {
            axisRemap = computeAxisRemap();
        }
    }


    /**
     * Start listening to the sensors.
     */
    public void startListening() {
        // Reset calibration
        synchronized (lock) {
            // Clearing both makes the first query after starting capture the current pose as zero.
            initialAngles = null;
            referenceAngles = null;
        }
        stopped=false;
        for (Sensor sensor : sensors) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        Log.e("OrientationProvider","START");
    }

    public void stopListening() {

        for (Sensor sensor : sensors) {
            sensorManager.unregisterListener(this, sensor);
        }
        synchronized (lock) {
            initialAngles = null;
            referenceAngles = null;
        }
        stopped= true;
        Log.e("OrientationProvider","STOP");
    }

    /**
     * Synchronized.
     *
     * @param forceRecalibration reset the initial angles
     * @param usePrevious return the previous values while they are not stale
     * @return OrientationAngles
     */
    public OrientationAngles getOrientationAngles(boolean forceRecalibration, boolean usePrevious) {

        // The same OrientationAngles object is returned and updated in place on every call, so a
        // caller holding it sees later changes.
        synchronized (lock) {
            long now = System.currentTimeMillis();
            // With usePrevious, the existing object is returned untouched while isStale reports it
            // within 15 ms of its stored timestamp.
            if(orientationAngles ==null){
                orientationAngles = new OrientationAngles(now);
            }else if (usePrevious && !orientationAngles.isStale(now)) {
                // Re-use previous value.
                return orientationAngles;
            }

            // Clears both, so this call takes the current angles as the new zero.
            if (forceRecalibration) {
                initialAngles = null;
                referenceAngles = null;
            }
            try {

                // Computed lazily once; later display rotations need updateAxisRemap.
                if (this.axisRemap == null) {
                    this.axisRemap = computeAxisRemap();
                }

                switch (sensorMode) {
                    case GYRO:

                        // Resets the output matrix, then remapCoordinateSystem writes
                        // rotationMatrix into it with axes swapped for the display rotation.
                        MatrixMath.setIdentityM(remappedMatrix, 0);
                        SensorManager.remapCoordinateSystem(rotationMatrix, axisRemap[0],
                                axisRemap[1], remappedMatrix);
                        // For the (X, -Y) and (-X, Y) remaps the matrix is also rotated rollAngle
                        // degrees about X, flipping its Y and Z axes.
                        if ((axisRemap[0] == SensorManager.AXIS_X &&
                                axisRemap[1] == SensorManager.AXIS_MINUS_Y) ||
                                (axisRemap[0] == SensorManager.AXIS_MINUS_X &&
                                        axisRemap[1] == SensorManager.AXIS_Y)) {
                            MatrixMath.rotateM(remappedMatrix, 0, rollAngle,
                                    1, 0, 0);
                        }


                        // getOrientation writes azimuth, pitch and roll in radians into angles.
                        SensorManager.getOrientation(remappedMatrix, this.angles);
                        // Adds the angles kept from the previous query, so each result builds on
                        // the last one.
                        this.angles[0] += this.previousAngles[0];
                        this.angles[1] += this.previousAngles[1];
                        this.angles[2] += this.previousAngles[2];

                        if (initialAngles == null) {
                            // If the three angles sum to exactly zero, e.g. (0.1, -0.1, 0), zeros
                            // are stored instead of a copy of angles.
                            if ((angles[0] + angles[1] + angles[2]) != 0) {
                                initialAngles = angles.clone();

                            } else {
                                initialAngles = new float[]{0f, 0f, 0f};

                            }

                        }

                        // Reference angle
                        if (referenceAngles == null) {
                            if ((angles[0] + angles[1] + angles[2]) != 0) {
                                referenceAngles = angles.clone();
                            } else {
                                referenceAngles = new float[]{0f, 0f, 0f};
                            }
                        }


                        // setDegreeAngles converts each radian offset to degrees and clamps it to
                        // [-45, 45].
                        orientationAngles.setDegreeAngles(
                                angles[0] - referenceAngles[0],
                                angles[1] - referenceAngles[1],
                                angles[2] - referenceAngles[2]);

                        // If an angle reached its limit, update the reference angle
                        if (Math.abs(orientationAngles.getAzimuth()) == 45) {
                            // At the clamp the reference moves so the offset equals the clamped
                            // value exactly; e.g. angle 1.0 rad with reference 0 gives 57.3
                            // degrees, clamped to 45, so the reference becomes 1.0 - 0.785 = 0.215
                            // and turning back lowers the output at once.
                            referenceAngles[0] = angles[0] - degreesToRadians * orientationAngles.getAzimuth();
                        }
                        if (Math.abs(orientationAngles.getPitch()) == 45) {
                            referenceAngles[1] = angles[1] - degreesToRadians * orientationAngles.getPitch();
                        }
                        if (Math.abs(orientationAngles.getRoll()) == 45) {
                            referenceAngles[2] = angles[2] - degreesToRadians * orientationAngles.getRoll();
                        }

                        // Keeps this query's angles for the next query to add on.
                        this.previousAngles = this.angles.clone();

                        break;
                    case ACCELEROMETER:

                        if (initialAngles == null) {

                            if (((angles[0] + angles[1] + angles[2])) != 0) {
                                initialAngles = angles.clone();
                            } else {
                                initialAngles = new float[]{0f, 0f, 0f};
                            }
                        }

                        // Reference angle
                        if (referenceAngles == null) {
                            if ((angles[0] + angles[1] + angles[2]) != 0) {
                                referenceAngles = angles.clone();
                            } else {
                                referenceAngles = new float[]{0f, 0f, 0f};
                            }
                        }

                        // Only update if exceeds the threshold
                        for (int i = 0; i < 3; i++) {

                            // An axis counts as moved only when it differs from its stable value
                            // by more than 0.15; e.g. stable 0 with reading 0.2 passes, 0.1 does
                            // not.
                            if (Math.abs(angles[i] - stableAngles[i]) > changeThreshold) {
                                lastUpdateTime = System.currentTimeMillis();
                                if ((lastUpdateTime - lastChangeTime) > updateIntervalMs) {
                                    lastChangeTime = lastUpdateTime;
                                    stableAngles[i] = angles[i];
                                }
                            }

                        }


                        // Smooth the changes
                        for (int i = 0; i < 3; i++) {
                            // Exponential smoothing: the gap shrinks by a fifth per query, so
                            // convergence depends on how often this method is called.
                            float change = stableAngles[i] - smoothedAngles[i];
                            smoothedAngles[i] = smoothedAngles[i] + smoothingFactor * change;
                        }

                        // Each display rotation maps smoothed axes 0 and 1 onto pitch and roll
                        // with its own signs, and azimuth is passed as 0; setNormalizedAngles
                        // divides the degrees by 6, so 45 is reached at 270 degrees, about 4.712
                        // in the same units.
                        if (this.axisRemap[0] == SensorManager.AXIS_MINUS_X &&
                                this.axisRemap[1] == SensorManager.AXIS_MINUS_Y) {
                            this.orientationAngles.setNormalizedAngles(0,
                                    smoothedAngles[1] - referenceAngles[1],
                                    smoothedAngles[0] - referenceAngles[0]
                            );
                        } else if (this.axisRemap[0] == SensorManager.AXIS_MINUS_Y &&
                                this.axisRemap[1] == SensorManager.AXIS_X) {
                            this.orientationAngles.setNormalizedAngles(0,
                                    (smoothedAngles[0] - referenceAngles[0]),
                                    (smoothedAngles[1] - referenceAngles[1]) * -1
                            );
                        } else if (this.axisRemap[0] == SensorManager.AXIS_X &&
                                this.axisRemap[1] == SensorManager.AXIS_Y) {
                            this.orientationAngles.setNormalizedAngles(0,
                                    (smoothedAngles[1] - referenceAngles[1]) * -1,
                                    (smoothedAngles[0] - referenceAngles[0]) * -1
                            );
                        } else if (this.axisRemap[0] == SensorManager.AXIS_Y &&
                                this.axisRemap[1] == SensorManager.AXIS_MINUS_X) {
                            this.orientationAngles.setNormalizedAngles(0,
                                    (smoothedAngles[0] - referenceAngles[0]) * -1,
                                    (smoothedAngles[1] - referenceAngles[1])
                            );
                        }


                        // If an angle reached its limit, update the reference angle
                        if (Math.abs(orientationAngles.getAzimuth()) == 45) {
                            // Converts the clamped output back to the raw scale with
                            // degreesToRadians * 6 (45 gives about 4.712) and subtracts it from
                            // the smoothed value; e.g. smoothed 5 gives a reference of about
                            // 0.288.
                            referenceAngles[0] = smoothedAngles[0] - degreesToRadians * 6f * orientationAngles.getAzimuth();
                        }

                        if (Math.abs(orientationAngles.getPitch()) == 45) {
                            referenceAngles[1] = smoothedAngles[1] - degreesToRadians * 6f * orientationAngles.getPitch();
                        }

                        if (Math.abs(orientationAngles.getRoll()) == 45) {
                            referenceAngles[2] = smoothedAngles[2] - degreesToRadians * 6f * orientationAngles.getRoll();
                        }


                        break;
                    default:
                        break;
                }


            } catch (Exception e) {
                // Any exception during the calculation returns the current object without further
                // changes.
                return orientationAngles;
            }
        }


        return orientationAngles;
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Selects the branch in getOrientationAngles; GAME and UNSUPPORTED reach the default branch,
     * which leaves the angles unchanged.
     */
    enum SensorMode {
        GYRO,
        ACCELEROMETER,
        GAME,
        UNSUPPORTED

    }

}
