/*
 * Mutable quaternion held as a four-float array in x, y, z, w order, with the scalar w last.
 * Getters and setters index straight into that array, and toString prints the components in the
 * same order.
 */
package sensors.orientation;

class Quaternion {
    final float[] values;

    Quaternion() {
        // Starts as all zeros, which is not a rotation; RotationQuaternion overwrites these with
        // the identity.
        values = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        this.values[0] = 0.0f;
        this.values[1] = 0.0f;
        this.values[2] = 0.0f;
        this.values[3] = 0.0f;
    }

    float getW() {
        return this.values[3];
    }

    float getX() {
        return this.values[0];
    }

    float getY() {
        return this.values[1];
    }

    float getZ() {
        return this.values[2];
    }

    @Override
    public String toString() {
        return "X:" + values[0] + " Y:" + values[1] + " Z:" + values[2] + " W:" + values[3];
    }


    public void setW(float w) {
        this.values[3] = w;
    }

    public void setX(float x) {
        this.values[0] = x;
    }

    public void setY(float y) {
        this.values[1] = y;
    }

    public void setZ(float z) {
        this.values[2] = z;
    }
}
