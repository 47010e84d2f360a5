/*
 * Column-major 4x4 float matrix helpers used by the gyroscope branch of OrientationProvider, with
 * offsets so a matrix can sit anywhere in a larger array. rotateM builds a rotation in the first
 * 16 slots of a static scratch array, multiplies the caller's matrix by it into the second 16
 * slots and copies the product back. All of that happens inside a lock on the scratch array, so
 * concurrent callers cannot overwrite each other's intermediate values.
 */
package sensors.orientation;

class MatrixMath {

    /**
     * Scratch space for rotateM: slots 0 to 15 hold the rotation and slots 16 to 31 the product;
     * being static, it is shared by every caller, which is why rotateM locks on it.
     */
    private static final float[] tempMatrix = new float[16 * 2];

    /**
     * Computes destination = left x right for column-major matrices, where row r and column c sit
     * at index 4c + r, so each output is left's row r (indices r, r+4, r+8, r+12) dotted with
     * right's column c (indices 4c to 4c+3). The destination range must not overlap either input,
     * because inputs are still read after earlier outputs are written.
     */
    private static void multiplyMatrices(float[] destinationMatrix,
            int destinationOffset, float[] leftMatrix, int leftMOffset,
            float[] rightMatrix, int rightMOffset) {
        // Column 0 of the result, built from right's indices 0 to 3.
        destinationMatrix[destinationOffset + 0] = leftMatrix[leftMOffset + 0]
                * rightMatrix[rightMOffset + 0] + leftMatrix[leftMOffset + 4]
                * rightMatrix[rightMOffset + 1] + leftMatrix[leftMOffset + 8]
                * rightMatrix[rightMOffset + 2] + leftMatrix[leftMOffset + 12]
                * rightMatrix[rightMOffset + 3];
        destinationMatrix[destinationOffset + 1] = leftMatrix[leftMOffset + 1]
                * rightMatrix[rightMOffset + 0] + leftMatrix[leftMOffset + 5]
                * rightMatrix[rightMOffset + 1] + leftMatrix[leftMOffset + 9]
                * rightMatrix[rightMOffset + 2] + leftMatrix[leftMOffset + 13]
                * rightMatrix[rightMOffset + 3];
        destinationMatrix[destinationOffset + 2] = leftMatrix[leftMOffset + 2]
                * rightMatrix[rightMOffset + 0] + leftMatrix[leftMOffset + 6]
                * rightMatrix[rightMOffset + 1] + leftMatrix[leftMOffset + 10]
                * rightMatrix[rightMOffset + 2] + leftMatrix[leftMOffset + 14]
                * rightMatrix[rightMOffset + 3];
        destinationMatrix[destinationOffset + 3] = leftMatrix[leftMOffset + 3]
                * rightMatrix[rightMOffset + 0] + leftMatrix[leftMOffset + 7]
                * rightMatrix[rightMOffset + 1] + leftMatrix[leftMOffset + 11]
                * rightMatrix[rightMOffset + 2] + leftMatrix[leftMOffset + 15]
                * rightMatrix[rightMOffset + 3];

        // Column 1 of the result, built from right's indices 4 to 7.
        destinationMatrix[destinationOffset + 4] = leftMatrix[leftMOffset + 0]
                * rightMatrix[rightMOffset + 4] + leftMatrix[leftMOffset + 4]
                * rightMatrix[rightMOffset + 5] + leftMatrix[leftMOffset + 8]
                * rightMatrix[rightMOffset + 6] + leftMatrix[leftMOffset + 12]
                * rightMatrix[rightMOffset + 7];
        destinationMatrix[destinationOffset + 5] = leftMatrix[leftMOffset + 1]
                * rightMatrix[rightMOffset + 4] + leftMatrix[leftMOffset + 5]
                * rightMatrix[rightMOffset + 5] + leftMatrix[leftMOffset + 9]
                * rightMatrix[rightMOffset + 6] + leftMatrix[leftMOffset + 13]
                * rightMatrix[rightMOffset + 7];
        destinationMatrix[destinationOffset + 6] = leftMatrix[leftMOffset + 2]
                * rightMatrix[rightMOffset + 4] + leftMatrix[leftMOffset + 6]
                * rightMatrix[rightMOffset + 5] + leftMatrix[leftMOffset + 10]
                * rightMatrix[rightMOffset + 6] + leftMatrix[leftMOffset + 14]
                * rightMatrix[rightMOffset + 7];
        destinationMatrix[destinationOffset + 7] = leftMatrix[leftMOffset + 3]
                * rightMatrix[rightMOffset + 4] + leftMatrix[leftMOffset + 7]
                * rightMatrix[rightMOffset + 5] + leftMatrix[leftMOffset + 11]
                * rightMatrix[rightMOffset + 6] + leftMatrix[leftMOffset + 15]
                * rightMatrix[rightMOffset + 7];

        // Column 2 of the result, built from right's indices 8 to 11.
        destinationMatrix[destinationOffset + 8] = leftMatrix[leftMOffset + 0]
                * rightMatrix[rightMOffset + 8] + leftMatrix[leftMOffset + 4]
                * rightMatrix[rightMOffset + 9] + leftMatrix[leftMOffset + 8]
                * rightMatrix[rightMOffset + 10] + leftMatrix[leftMOffset + 12]
                * rightMatrix[rightMOffset + 11];
        destinationMatrix[destinationOffset + 9] = leftMatrix[leftMOffset + 1]
                * rightMatrix[rightMOffset + 8] + leftMatrix[leftMOffset + 5]
                * rightMatrix[rightMOffset + 9] + leftMatrix[leftMOffset + 9]
                * rightMatrix[rightMOffset + 10] + leftMatrix[leftMOffset + 13]
                * rightMatrix[rightMOffset + 11];
        destinationMatrix[destinationOffset + 10] = leftMatrix[leftMOffset + 2]
                * rightMatrix[rightMOffset + 8] + leftMatrix[leftMOffset + 6]
                * rightMatrix[rightMOffset + 9] + leftMatrix[leftMOffset + 10]
                * rightMatrix[rightMOffset + 10] + leftMatrix[leftMOffset + 14]
                * rightMatrix[rightMOffset + 11];
        destinationMatrix[destinationOffset + 11] = leftMatrix[leftMOffset + 3]
                * rightMatrix[rightMOffset + 8] + leftMatrix[leftMOffset + 7]
                * rightMatrix[rightMOffset + 9] + leftMatrix[leftMOffset + 11]
                * rightMatrix[rightMOffset + 10] + leftMatrix[leftMOffset + 15]
                * rightMatrix[rightMOffset + 11];

        // Column 3 of the result, built from right's indices 12 to 15; when right's last column is
        // (0, 0, 0, 1), as setRotateM leaves it, this copies left's column 3 unchanged.
        destinationMatrix[destinationOffset + 12] = leftMatrix[leftMOffset + 0]
                * rightMatrix[rightMOffset + 12] + leftMatrix[leftMOffset + 4]
                * rightMatrix[rightMOffset + 13] + leftMatrix[leftMOffset + 8]
                * rightMatrix[rightMOffset + 14] + leftMatrix[leftMOffset + 12]
                * rightMatrix[rightMOffset + 15];
        destinationMatrix[destinationOffset + 13] = leftMatrix[leftMOffset + 1]
                * rightMatrix[rightMOffset + 12] + leftMatrix[leftMOffset + 5]
                * rightMatrix[rightMOffset + 13] + leftMatrix[leftMOffset + 9]
                * rightMatrix[rightMOffset + 14] + leftMatrix[leftMOffset + 13]
                * rightMatrix[rightMOffset + 15];
        destinationMatrix[destinationOffset + 14] = leftMatrix[leftMOffset + 2]
                * rightMatrix[rightMOffset + 12] + leftMatrix[leftMOffset + 6]
                * rightMatrix[rightMOffset + 13] + leftMatrix[leftMOffset + 10]
                * rightMatrix[rightMOffset + 14] + leftMatrix[leftMOffset + 14]
                * rightMatrix[rightMOffset + 15];
        destinationMatrix[destinationOffset + 15] = leftMatrix[leftMOffset + 3]
                * rightMatrix[rightMOffset + 12] + leftMatrix[leftMOffset + 7]
                * rightMatrix[rightMOffset + 13] + leftMatrix[leftMOffset + 11]
                * rightMatrix[rightMOffset + 14] + leftMatrix[leftMOffset + 15]
                * rightMatrix[rightMOffset + 15];
    }

    /**
     * Overwrites the 16 entries at offset with a rotation of angle degrees about the axis (x, y,
     * z) in the same column-major layout; previous contents are replaced, not combined.
     */
    private static void setRotateM(float[] existingMatrix, int offset,
                                   float angle, float x, float y, float z) {

        // The fourth row and column are set to identity values first, so every branch below only
        // has to fill the upper 3x3 block.
        existingMatrix[3 + offset] = 0.0F;
        existingMatrix[7 + offset] = 0.0F;
        existingMatrix[11 + offset] = 0.0F;
        existingMatrix[12 + offset] = 0.0F;
        existingMatrix[13 + offset] = 0.0F;
        existingMatrix[14 + offset] = 0.0F;
        existingMatrix[15 + offset] = 1.0F;
        // Converts degrees to radians with pi/180; e.g. 90 degrees becomes about 1.5708.
        double realAngle = (angle * 0.017453292F);

        float sin = (float) Math.sin(realAngle);
        float cos = (float) Math.cos(realAngle);

        // Exact unit axes take shortcut branches that fill the 3x3 block directly; e.g. -180
        // degrees about (1, 0, 0) gives cos = -1 and sin near 0, so entries 5 and 10 become -1
        // while entry 0 stays 1, flipping the Y and Z axes.
        if ((1.0F == x) && (0.0F == y) && (0.0F == z)) {
            existingMatrix[5 + offset] = cos;
            existingMatrix[10 + offset] = cos;
            existingMatrix[6 + offset] = sin;
            existingMatrix[9 + offset] = -sin;
            existingMatrix[1 + offset] = 0.0F;
            existingMatrix[2 + offset] = 0.0F;
            existingMatrix[4 + offset] = 0.0F;
            existingMatrix[8 + offset] = 0.0F;
            existingMatrix[0 + offset] = 1.0F;
        } else if ((0.0F == x) && (1.0F == y) && (0.0F == z)) {
            existingMatrix[0 + offset] = cos;
            existingMatrix[10 + offset] = cos;
            existingMatrix[8 + offset] = sin;
            existingMatrix[2 + offset] = -sin;
            existingMatrix[1 + offset] = 0.0F;
            existingMatrix[4 + offset] = 0.0F;
            existingMatrix[6 + offset] = 0.0F;
            existingMatrix[9 + offset] = 0.0F;
            existingMatrix[5 + offset] = 1.0F;
        } else if ((0.0F == x) && (0.0F == y) && (1.0F == z)) {
            existingMatrix[0 + offset] = cos;
            existingMatrix[5 + offset] = cos;
            existingMatrix[1 + offset] = sin;
            existingMatrix[4 + offset] = -sin;
            existingMatrix[2 + offset] = 0.0F;
            existingMatrix[6 + offset] = 0.0F;
            existingMatrix[8 + offset] = 0.0F;
            existingMatrix[9 + offset] = 0.0F;
            existingMatrix[10 + offset] = 1.0F;
        } else {
            // Any other axis uses the general axis-angle form after scaling the axis to unit
            // length; a zero axis gives length 0, a reciprocal of infinity and NaN components.
            float len = vectorLength(x, y, z);
            if (1.0F != len) {
                float recipLen = 1.0F / len;
                x *= recipLen;
                y *= recipLen;
                z *= recipLen;
            }
            // nc is 1 - cos, the factor on the axis products; e.g. 90 degrees about (0, 0, 2)
            // normalises to z = 1 with nc = 1 and sin = 1, giving entry 1 = 1 and entry 4 = -1,
            // the same as the Z shortcut.
            float nc = 1.0F - cos;
            float xy = x * y;
            float yz = y * z;
            float zx = z * x;
            float xs = x * sin;
            float ys = y * sin;
            float zs = z * sin;
            existingMatrix[offset + 0] = (x * x * nc + cos);
            existingMatrix[offset + 4] = (xy * nc - zs);
            existingMatrix[offset + 8] = (zx * nc + ys);
            existingMatrix[offset + 1] = (xy * nc + zs);
            existingMatrix[offset + 5] = (y * y * nc + cos);
            existingMatrix[offset + 9] = (yz * nc - xs);
            existingMatrix[offset + 2] = (zx * nc - ys);
            existingMatrix[offset + 6] = (yz * nc + xs);
            existingMatrix[offset + 10] = (z * z * nc + cos);
        }
    }

    private static float vectorLength(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Clears all 16 entries at offset, then writes 1 at indices 0, 5, 10 and 15; each step of 5
     * moves one column right and one row down, so these are the diagonal.
     */
    public static void setIdentityM(float[] m, int offset) {
        for (int i = 0; i < 16; i++) {
            m[(offset + i)] = 0.0F;
        }
        for (int i = 0; i < 16; i += 5) {
            m[(offset + i)] = 1.0F;
        }
    }

    /**
     * Post-multiplies m in place by a rotation of a degrees about (x, y, z), so m becomes m x R.
     */
    public static void rotateM(float[] m, int mOffset, float a, float x,
                               float y, float z) {
        synchronized (tempMatrix) {
            setRotateM(tempMatrix, 0, a, x, y, z);
            // The product goes to slots 16 to 31 rather than straight into m, because
            // multiplyMatrices still reads m while writing; the copy back then replaces m's 16
            // entries at mOffset.
            multiplyMatrices(tempMatrix, 16, m, mOffset, tempMatrix, 0);
            System.arraycopy(tempMatrix, 16, m, mOffset, 16);
        }
    }
}
