/*
 * Declares an empty package-private class in the orientation package.
 */
package sensors.orientation;

class Vector3 {
}
