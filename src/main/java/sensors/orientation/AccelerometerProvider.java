/*
 * Feeds accelerometer readings into the shared orientation pipeline. The constructor adds the
 * default accelerometer to the inherited sensor list, and each event copies three values into the
 * inherited angles array, which the ACCELEROMETER branch of getOrientationAngles later thresholds,
 * smooths and maps to pitch and roll.
 */
package sensors.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class AccelerometerProvider extends OrientationProvider {

    private final float[] gravityBuffer;
    private final float[] accelerationBuffer;
    final float[] rotationMatrix2;

    public AccelerometerProvider(SensorManager sensorManager, Context context) {
        super(sensorManager, context, SensorMode.ACCELEROMETER);

        gravityBuffer = new float[3];
        accelerationBuffer = new float[3];


        rotationMatrix2 = new float[16];

        // startListening registers every sensor in this list, so this is what makes the provider
        // receive accelerometer events.
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));

    }


    /**
     * Update the orientation in accordance to the sensor event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Records the sensor's maximum range on every event.
        maxRange = event.sensor.getMaximumRange();

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                // Copies angles.length values, which is three, replacing the whole array on each
                // event.
                System.arraycopy(event.values, 0, angles, 0, angles.length);
                break;
        }
    }
}
