package com.mirilor.special.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A centred quad of side 1 with corners at ±0.5, stored as direct native-order buffers.
 */
class QuadGeometry {
    private static final float[] quadVertices = new float[]{
            -0.5f, 0.5f, 0.0f, // top-left
            -0.5f, -0.5f, 0.0f, // bottom-left
            0.5f, -0.5f, 0.0f, // bottom-right
            0.5f, 0.5f, 0.0f // top-right
    };

    public QuadGeometry() {
        // Setup vertex array buffer. Vertices in float. A float has 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(quadVertices);
        vertexBuffer.position(0);

        // Setup index buffer. Indices in short. A short has 2 bytes.
        short[] quadIndices = {
                0, 1, 2, 0, 2, 3
        };
        // 6 indices x 2 bytes = 12 bytes. 0,1,2 and 0,2,3 split the quad into two triangles along
        // the top-left to bottom-right diagonal.
        ByteBuffer ibb = ByteBuffer.allocateDirect(quadIndices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(quadIndices);
        indexBuffer.position(0);
    }
}
