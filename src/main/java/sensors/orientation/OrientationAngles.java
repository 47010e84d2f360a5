package sensors.orientation;

/**
 * This class represents an orientation in 3d space.
 */
public class OrientationAngles {

    private float azimuth=0;
    private float pitch=0;
    private float roll=0;
    /**
     * Wall-clock milliseconds at construction. None of the setters change it.
     */
    private long timestamp;

    public OrientationAngles(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * True more than 15 ms after construction. The timestamp is never refreshed, so once an
     * instance turns stale it stays stale.
     */
    public boolean isStale(long timestampNow) {
        return (timestampNow - timestamp) > 15;
    }

    /**
     * Set angles from radian values, stored as degrees clamped to [-45, 45].
     *
     * @param azimuth azimuth
     * @param pitch pitch
     * @param roll roll
     */
    public void setDegreeAngles(float azimuth, float pitch, float roll) {
        this.azimuth = clampDegrees(azimuth);
        this.pitch = clampDegrees(pitch);
        this.roll = clampDegrees(roll);
    }

    /**
     * Get the roll.
     *
     * @return a value between -45 and 45
     */
    public float getRoll() {
        return roll;
    }

    @Override
    public String toString() {
        return "NormalizedTranslations{" +
                "azimuth=" + azimuth +
                ", pitch=" + pitch +
                ", roll=" + roll +
                '}';
    }


    /**
     * Set angles from radian values, stored as degrees divided by 6 and clamped to [-45, 45].
     *
     * @param azimuth azimuth
     * @param pitch pitch
     * @param roll roll
     */
    public void setNormalizedAngles(float azimuth, float pitch, float roll) {
        this.azimuth = normalizeDegrees(azimuth);
        this.pitch = normalizeDegrees(pitch);
        this.roll = normalizeDegrees(roll);
    }

    /**
     * Convert to degrees, divide by 6 and clamp.
     *
     * @param angleRad angle in radians
     * @return a value between -45 and 45
     */
    private float normalizeDegrees(float angleRad) {
        if (angleRad == 0f) {
            return angleRad;
        }

        float degrees = (float) Math.toDegrees(angleRad);

        // Dividing by 6 widens the range before clamping. For example, 90 degrees gives 15, and
        // the limit of 45 is reached only at 270 degrees (about 4.712 rad).
        float normalized = degrees / 6f;
        float atMostLimit = Math.min(45f, normalized);
        // The clamps yield exactly 45f or -45f at the limits. OrientationProvider compares the
        // getters with == 45 to detect that.
        float clamped = Math.max(-45f, atMostLimit);
        return clamped;
    }

    /**
     * Convert to degrees and clamp.
     *
     * @param angleRad angle in radians
     * @return a value between [-45, 45]
     */
    private float clampDegrees(float angleRad) {
        if (angleRad == 0f) {
            return angleRad;
        }

        float degrees = (float) Math.toDegrees(angleRad);

        // Clamp without scaling: 1 rad (about 57.3 degrees) comes back as 45.
        float atMostLimit = Math.min(45f, degrees);
        float clamped = Math.max(-45f, atMostLimit);
        return clamped;
    }

    /**
     * Get the pitch.
     *
     * @return the pitch [-45..45]
     */
    public float getPitch() {
        return pitch;
    }


    /**
     * Get the azimuth.
     *
     * @return azimuth [-45..45]
     */
    public float getAzimuth() {
        return azimuth;
    }
}
