package sensors.orientation;

/**
 * Three float components, all zero when created.
 */
class Vector3 {
    float x;
    float y;
    float z;

    Vector3() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
    }
}
