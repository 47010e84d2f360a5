/*
 * Turns gyroscope angular-rate events into a rotation quaternion and then a 4x4 rotation matrix,
 * which the GYRO branch of getOrientationAngles reads. Each event after the first uses the time
 * since the previous event to build the rotation for that interval, stores it in the inherited
 * quaternionValues and rebuilds rotationMatrix under the shared lock.
 */
package sensors.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class GyroscopeProvider extends OrientationProvider {

    double accumulatedAngle;
    // Gyroscope
    private final RotationQuaternion deltaQuaternion;
    private final RotationQuaternion integratedRotation;
    private long lastTimestamp;

    public GyroscopeProvider(SensorManager sensorManager, Context context) {
        super(sensorManager, context, SensorMode.GYRO);

        deltaQuaternion = new RotationQuaternion();
        accumulatedAngle = 0;

        integratedRotation = new RotationQuaternion();

        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));

    }

    /**
     * Update the orientation in accordance to the sensor event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // The first event only records its timestamp, since there is no earlier one to measure an
        // interval from; quaternionValues then keeps its initial zeros.
        if (lastTimestamp != 0) {
            // Event timestamps are in nanoseconds, so multiplying by 1e-9 gives seconds; e.g.
            // events 20,000,000 ns apart give dT = 0.02 s.
            float dT = (event.timestamp - lastTimestamp) * 0.000000001f;

            float wX = event.values[0];
            float wY = event.values[1];
            float wZ = event.values[2];

            float epsilon = 0.1f;
            float magnitude = (float) Math.sqrt(wX * wX + wY * wY + wZ * wZ);
            // The axis is scaled to unit length only when the rate exceeds 0.1 rad/s, avoiding
            // division by a near-zero magnitude; below that the raw components are used as the
            // axis.
            if (magnitude > epsilon) {
                wX /= magnitude;
                wY /= magnitude;
                wZ /= magnitude;
            }

            // Half the angle turned during dT; e.g. a magnitude of 2 rad/s over 0.02 s gives
            // theta/2 = 0.02 rad.
            double thetaOverTwo = magnitude * dT / 2.0f;
            double sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
            double cosThetaOverTwo = (float) Math.cos(thetaOverTwo);

            // Written in x, y, z, w order, the layout getRotationMatrixFromVector reads for a
            // four-value rotation vector.
            quaternionValues[0] = (float) (sinThetaOverTwo * wX);
            quaternionValues[1] = (float) (sinThetaOverTwo * wY);
            quaternionValues[2] = (float) (sinThetaOverTwo * wZ);
            quaternionValues[3] = (float) cosThetaOverTwo;

        }

        lastTimestamp = event.timestamp;
        // A fresh 16-element array makes getRotationMatrixFromVector write a full 4x4 matrix; a
        // reader still holding the old reference keeps the previous matrix.
        rotationMatrix = new float[16];
        synchronized (lock) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, quaternionValues);
        }
    }
}
