/*
 * Empty package-private class with no members or behavior.
 */
package com.mirilor.parallaxlw;

class PlaceholderStub {
}
