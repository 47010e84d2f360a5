/*
 * Probes the SensorManager once, at construction, for five sensor types and caches whether each
 * has at least one sensor. Only the gyroscope and accelerometer flags are exposed through the
 * SensorCapabilities interface; the rest are kept but not returned.
 */
package sensors.orientation;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class DeviceSensorCapabilities implements SensorCapabilities {

    private boolean gyroscopeAvailable;
    private boolean accelerometerAvailable;
    private boolean rotationVectorAvailable;
    private boolean gravityAvailable;
    private boolean magneticAvailable;

    public DeviceSensorCapabilities(SensorManager sensorManager) {

        // Each flag starts false and is only ever set true below, so a type the manager lists no
        // sensor for stays false.
        gyroscopeAvailable = false;
        accelerometerAvailable = false;
        rotationVectorAvailable = false;
        gravityAvailable = false;
        magneticAvailable = false;


        // getSensorList returns every sensor of that type; any non-empty list counts as available,
        // so two gyroscopes report the same as one.
        if (sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size() > 0) {
            gyroscopeAvailable = true;
        }
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
            accelerometerAvailable = true;
        }
        if (sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() > 0) {
            rotationVectorAvailable = true;
        }
        if (sensorManager.getSensorList(Sensor.TYPE_GRAVITY).size() > 0) {
            gravityAvailable = true;
        }
        if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
            magneticAvailable = true;
        }
    }

    @Override
    public boolean isAccelerometerAvailable() {
        return accelerometerAvailable;
    }

    @Override
    public boolean isGyroscopeAvailable() {
        return gyroscopeAvailable;
    }
}
