/*
 * Quaternion that starts as the identity rotation and prints its components in braces. It also
 * creates an auxiliary quaternion and a vector at construction.
 */
package sensors.orientation;

public class RotationQuaternion extends Quaternion {
    private final Quaternion auxiliaryQuaternion;
    private final Vector3 vector;
    private boolean initialized;

    /**
     * Creates a new instance.
     */
    public RotationQuaternion() {
        initialized = false;
        auxiliaryQuaternion = new Quaternion();
        vector = new Vector3();
        // Runs after the fields are assigned, replacing the superclass's all-zero values.
        initialize();
    }

    /**
     * A zero vector part with w = 1 is the no-rotation quaternion, so a fresh instance represents
     * no turn at all.
     */
    private void initialize() {
        initialized = true;
        this.setX(0.0f);
        this.setY(0.0f);
        this.setZ(0.0f);
        this.setW(1.0f);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("X: " + this.getX());
        builder.append(", Y:" + this.getY());
        builder.append(", Z:" + this.getZ());
        builder.append(", W:" + this.getW());
        builder.append("}");
        return builder.toString();
    }
}
