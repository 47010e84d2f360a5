package sensors.orientation;

/**
 * Availability of the two sensor types the providers here register.
 */
public interface SensorCapabilities {

    /**
     * Is the gyroscope sensor available?
     *
     * @return true if available, false otherwise
     */
    boolean isGyroscopeAvailable();

    /**
     * Is the accelerometer sensor available?
     *
     * @return true if available
     */
    boolean isAccelerometerAvailable();

}
