/*
 * Draws up to three image layers and a fixed mask with OpenGL ES 2.0, each as a full-view textured
 * quad with its own offset, rotation, scale, brightness, contrast and saturation, all set from
 * outside through setters. onSurfaceCreated sets the blend and cull state and then calls setupGl,
 * which loads the textures and builds the one shader program. onSurfaceChanged records the view
 * size and fixes the offscreen size at 2048. Normally onDrawFrame draws the enabled layers and
 * then the mask. After requestCapture it instead renders each layer offscreen and saves it as a
 * bitmap, then stores a Base64 PNG thumbnail in ThemeState.currentTheme, restores the screen
 * target and tells the static listener.
 */
package com.mirilor.special.opengl;

import static android.opengl.GLES20.*;
import static android.opengl.GLUtils.texImage2D;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Base64;
import android.util.Log;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

import com.mirilor.mywallpapers.cropper.SaveImageTask;
import com.mirilor.parallaxlw.R;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ParallaxRenderer implements GLSurfaceView.Renderer {

    /**
     * The program handle and its locations are static, filled by setupGl and shared by every
     * instance.
     */
    private static int program;
    private static int positionAttrib;
    private static int texCoordAttrib;
    private static int mvpMatrixUniform;
    private static int textureUniform;
    private static int alphaUniform;
    private static int brightnessUniform;
    private static int contrastUniform;
    private static int saturationUniform;
    /**
     * Four texture names: 0 back, 1 middle, 2 front, 3 mask, the same indices used by the
     * per-layer arrays and layerMatrices.
     */
    private static int[] textureIds;
    final float[] translation = {0, 0, 0};
    private final Context context;
    /**
     * Each layer's model matrix is rebuilt from scratch on every draw, so nothing accumulates
     * between frames.
     */
    private final float[] matrixBack = new float[16];
    private final float[] matrixMiddle = new float[16];
    private final float[] matrixFront = new float[16];
    private final float[] matrixMask = new float[16];
    /**
     * Per-layer values for indices 0 to 2. A value of 1 leaves the colour as sampled; the mask at
     * index 3 always uses constants in renderPlain.
     */
    private final float[] brightness = new float[]{1, 1, 1};
    private final float[][] layerMatrices = {
            matrixBack,
            matrixMiddle,
            matrixFront,
            matrixMask
    };
    /**
     * These flags decide which layer textures setupGl loads and which layers onDrawFrame draws.
     */
    private static boolean hasBack;
    private static boolean hasMiddle;
    private static boolean hasFront;
    /**
     * Five floats per vertex (20-byte stride) form two counter-clockwise triangles over clip space
     * -1..1. V is 0 at y = 1, so the bitmap's top row appears at the top of the view.
     */
    private final float[] quadVertices = {
            // X, Y, Z, U, V
            -1, 1, 0, 0, 0,
            -1, -1, 0, 0, 1,
            1, 1, 0, 1, 0,
            -1, -1, 0, 0, 1,
            1, -1, 0, 1, 1,
            1, 1, 0, 1, 0
    };
    QuadGeometry quadBack;
    QuadGeometry quadMiddle;
    QuadGeometry quadFront;
    float[] projectionMatrix = new float[16];
    /**
     * A direct, native-order buffer so GL can read the vertices; it is filled in setupGl.
     */
    private FloatBuffer vertexBuffer;
    private final float[] contrast = new float[]{1, 1, 1};
    private final float[] saturation = new float[]{1, 1, 1};
    /**
     * Capture objects are recreated for each capture and freed by deleteCaptureBuffers.
     */
    private int[] renderTextures;
    private int[] framebuffers;
    private int[] renderbuffers;
    private IntBuffer pixelBuffer;
    /**
     * Size of the offscreen capture target, set to 2048 by 2048 in onSurfaceChanged; the view size
     * below is what onDrawFrame restores afterwards.
     */
    private int surfaceHeight;
    private int surfaceWidth;
    private int viewHeight;
    private int viewWidth;
    private static ReadyListener listener;
    /**
     * Consumed by the next onDrawFrame, which runs the whole capture and then clears it.
     */
    private boolean pendingCapture = false;

    /**
     * Per-layer scale and offsets. An offset of 1 moves a layer by half the viewport, since the
     * matrix goes straight to clip space with no projection.
     */
    final float[] scale = new float[]{1, 1, 1};
    private final float[] rotation = {0, 0, 0};
    final float[] offsetX = {0, 0, 0};
    final float[] offsetY = {0, 0, 0};
    float pinchScale = 1.0f;
    TextureSide side;

    public ParallaxRenderer(Context context) {
        this.context = context;
    }

    /**
     * Flags set after the surface exists change what is drawn, but textures for newly enabled
     * layers load only at the next onSurfaceCreated.
     */
    public static void setLayerFlags(boolean back, boolean middle, boolean front) {
        hasBack = back;
        hasMiddle = middle;
        hasFront = front;
    }

    /**
     * The matrix is T·R·S, so each vertex is scaled, then rotated about the quad centre, then
     * moved. Example: scale 0.5, rotation 90, offsetX 0.2 sends corner (1,1) to (0.5,0.5), then to
     * (-0.5,0.5), then to (-0.3,0.5).
     */
    private void renderLayer(int layerIndex) {
        Matrix.setIdentityM(layerMatrices[layerIndex], 0);
        // Y is negated so that a positive offsetY moves the layer down.
        Matrix.translateM(layerMatrices[layerIndex], 0, offsetX[layerIndex], -offsetY[layerIndex], 0);
        Matrix.rotateM(layerMatrices[layerIndex], 0, rotation[layerIndex], 0, 0, 1);
        Matrix.scaleM(layerMatrices[layerIndex], 0, scale[layerIndex], scale[layerIndex], 1);
        glUseProgram(program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureIds[layerIndex]);

        // The position of the client-side buffer chooses the first float each attribute reads: 0
        // for XYZ and 3 for UV, with 20 bytes between vertices.
        vertexBuffer.position(0);
        glVertexAttribPointer(positionAttrib, 3, GL_FLOAT,
                false, 20, vertexBuffer);
        glEnableVertexAttribArray(positionAttrib);

        vertexBuffer.position(3);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT,
                false, 20, vertexBuffer);
        glEnableVertexAttribArray(texCoordAttrib);

        glUniformMatrix4fv(mvpMatrixUniform, 1, false, layerMatrices[layerIndex], 0);
        glUniform1f(alphaUniform, 1);
        glUniform1f(brightnessUniform, brightness[layerIndex]);
        glUniform1f(contrastUniform, contrast[layerIndex]);
        glUniform1f(saturationUniform, saturation[layerIndex]);
        // Sampler unit 0 matches the glActiveTexture(GL_TEXTURE0) call above.
        glUniform1i(textureUniform, 0);

        glDrawArrays(GL_TRIANGLES, 0, 6);
        // Only the texture-coordinate array is disabled; the position array stays enabled across
        // draws.
        glDisableVertexAttribArray(texCoordAttrib);
    }

    /**
     * Draws with an identity matrix and neutral uniforms, so the mask covers the whole view
     * unchanged on top of the layers.
     */
    private void renderPlain(int layerIndex) {
        Matrix.setIdentityM(layerMatrices[layerIndex], 0);
        glUseProgram(program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureIds[layerIndex]);

        vertexBuffer.position(0);
        glVertexAttribPointer(positionAttrib, 3, GL_FLOAT,
                false, 20, vertexBuffer);
        glEnableVertexAttribArray(positionAttrib);

        vertexBuffer.position(3);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT,
                false, 20, vertexBuffer);
        glEnableVertexAttribArray(texCoordAttrib);

        glUniformMatrix4fv(mvpMatrixUniform, 1, false, layerMatrices[layerIndex], 0);
        glUniform1f(alphaUniform, 1);
        glUniform1f(brightnessUniform, 1);
        glUniform1f(contrastUniform, 1);
        glUniform1f(saturationUniform, 1);
        glUniform1i(textureUniform, 0);

        glDrawArrays(GL_TRIANGLES, 0, 6);
        glDisableVertexAttribArray(texCoordAttrib);
    }

    /**
     * Renders one layer alone into a new texture-backed framebuffer the size of the capture
     * target, reads it back, flips it and saves it under that layer's file name.
     */
    private void captureLayer(int layerIndex) {
        glViewport(0, 0, surfaceWidth, surfaceHeight);
        framebuffers = new int[1];
        renderbuffers = new int[1];
        renderTextures = new int[1];
        glGenFramebuffers(1, framebuffers, 0);
        glGenRenderbuffers(1, renderbuffers, 0);
        glGenTextures(1, renderTextures, 0);

        glBindTexture(GL_TEXTURE_2D, renderTextures[0]);
        glTexParameterf(
                GL_TEXTURE_2D,
                GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(
                GL_TEXTURE_2D,
                GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        glTexParameteri(
                GL_TEXTURE_2D,
                GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(
                GL_TEXTURE_2D,
                GL_TEXTURE_WRAP_T, GL_REPEAT);

        // The array only supplies the length. At 2048 by 2048 the direct buffer holds 4,194,304
        // ints, which is 16 MiB.
        int[] pixels = new int[surfaceWidth * surfaceHeight];

        pixelBuffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();

        // This gives the colour attachment its storage at the capture size, using the new buffer's
        // contents as the initial data.
        glTexImage2D(
                GL_TEXTURE_2D,
                0, GL_RGBA,
                surfaceWidth, surfaceHeight,
                0, GL_RGBA,
                GL_UNSIGNED_BYTE,
                pixelBuffer
        );

        glBindRenderbuffer(GL_RENDERBUFFER, renderbuffers[0]);
        glRenderbufferStorage(
                GL_RENDERBUFFER,
                GL_DEPTH_COMPONENT16,
                surfaceWidth,
                surfaceHeight);

        glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);
        glFramebufferTexture2D(
                GL_FRAMEBUFFER,
                GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D,
                renderTextures[0],
                0);
        glFramebufferRenderbuffer(
                GL_FRAMEBUFFER,
                GL_DEPTH_ATTACHMENT,
                GL_RENDERBUFFER,
                renderbuffers[0]);

        // An incomplete status is only logged, and the capture goes on.
        int frameBufferStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (frameBufferStatus != GL_FRAMEBUFFER_COMPLETE) {
            Log.e("GL_FRAMEBUFFER_COMPLETE", "" + frameBufferStatus);
        }

        // A transparent clear leaves alpha 0 wherever the layer does not cover, and that alpha is
        // kept in the saved bitmap.
        GLES20.glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        renderLayer(layerIndex);
        pixelBuffer.rewind();
        // This reads RGBA bytes, and copyPixelsFromBuffer copies them into the ARGB_8888 bitmap as
        // they are.
        glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // The GL objects can be freed here because the pixels are already in pixelBuffer.
        deleteCaptureBuffers();

        try {
            Bitmap bmp =
                    Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
            pixelBuffer.rewind();
            bmp.copyPixelsFromBuffer(pixelBuffer);
            // GL rows start at the bottom, so flip the image vertically
            android.graphics.Matrix m = new android.graphics.Matrix();
            // Scaling by -1 about the centre row mirrors the rows without moving the image out of
            // the bitmap.
            m.postScale(1, -1, bmp.getWidth() / 2, bmp.getHeight() / 2);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
            // Indices 0 to 2 map to the three layer files; any other index saves nothing.
            switch (layerIndex) {
                case 0:
                    saveBitmap(bmp, "my.back");
                    break;
                case 1:
                    saveBitmap(bmp, "my.middle");
                    break;
                case 2:
                    saveBitmap(bmp, "my.front");
                    break;
            }
        } catch (Exception e) {
            // Any failure, including one from the blocking save, is only logged, so the next
            // layer's capture still runs.
            Log.e("renderToTexture", e.toString());
        }
    }

    /**
     * This needs the current GL context. It replaces any old textures, loads only the flagged
     * layers, always loads the mask resource, and then builds the program and the vertex buffer.
     */
    private void setupGl() {
        allocateTextures(4);
        if (hasBack) {
            loadAssetTexture(textureIds[0], "my.back");
            Log.e("create", "back texture ok");
        }
        if (hasMiddle) {
            loadAssetTexture(textureIds[1], "my.middle");
            Log.e("create", "middle texture ok");
        }
        if (hasFront) {
            loadAssetTexture(textureIds[2], "my.front");
            Log.e("create", "front texture ok");
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask);
        loadBitmapTexture(textureIds[3], bitmap);
        Log.e("create", "mask texture ok");
        final String vertexShader = "" +
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = aTextureCoord;\n" +
                "}\n";

        // Per texel, with each step feeding the next: fully transparent texels are discarded; BW
        // mixes from grey luminance (0) to the original (1); Brightness mixes from black; Contrast
        // mixes from mid-grey 0.5. Example: (0.8,0.4,0.2) has luminance of about 0.47, so BW 0
        // gives grey 0.47, and Contrast 2 turns 0.8 into 1.1. The alpha weight in W is 0, so alpha
        // never affects luminance.
        final String fragmentShader = "" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform float uAlpha;\n" +
                "uniform float Brightness;\n" +
                "uniform float Contrast;\n" +
                "uniform float BW;\n" +
                "void main() {\n" +
                "vec4 texColour = texture2D(sTexture, vTextureCoord);\n" +
                "if (texColour.a == 0.0){\n" +
                "discard;\n" +
                "}else{\n" +
                "vec4 W = vec4(0.2125, 0.7154, 0.0721,0.0);\n" +
                "float luminance = dot(texColour, W);\n" +
                "vec4 color0 = vec4(luminance, luminance, luminance,texColour.a);\n" +
                "vec4 color01 = vec4(mix(color0,texColour, BW));\n" +
                "vec4 black = vec4(0.0, 0.0, 0.0,texColour.a);\n" +
                "vec4 target = vec4(0.5, 0.5, 0.5,texColour.a);\n" +
                "vec4 color1 = vec4(mix(black, color01, Brightness));\n" +
                "vec4 color2 = vec4(mix(target, color1, Contrast));\n" +
                "gl_FragColor = color2;\n" +
                "gl_FragColor.a  *= uAlpha;" +
                "}\n" +
                "}\n";

        // If the build fails this returns 0. The lookups below then get -1 and throw, as they do
        // for any name the shader does not use.
        program = createProgram(vertexShader, fragmentShader);
        positionAttrib = getAttribLocation(program, "aPosition");
        texCoordAttrib = getAttribLocation(program, "aTextureCoord");
        mvpMatrixUniform = getUniformLocation(program, "uMVPMatrix");
        textureUniform = getUniformLocation(program, "sTexture");
        alphaUniform = getUniformLocation(program, "uAlpha");
        brightnessUniform = getUniformLocation(program, "Brightness");
        contrastUniform = getUniformLocation(program, "Contrast");
        // The saturation uniform is named "BW" in the shader.
        saturationUniform = getUniformLocation(program, "BW");

        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding after put lets renderLayer set its own positions from a known start.
        vertexBuffer.put(quadVertices).position(0);
    }

    /**
     * Renders all three layers, regardless of the flags and without the mask, into a 100 by 100
     * target, and stores the PNG as a single Base64 line in ThemeState.currentTheme.
     */
    private void captureThumbnail() {
        glViewport(0, 0, 100, 100);
        framebuffers = new int[1];
        renderbuffers = new int[1];
        renderTextures = new int[1];
        glGenFramebuffers(1, framebuffers, 0);
        glGenRenderbuffers(1, renderbuffers, 0);
        glGenTextures(1, renderTextures, 0);

        glBindTexture(GL_TEXTURE_2D, renderTextures[0]);
        glTexParameterf(
                GL_TEXTURE_2D,
                GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(
                GL_TEXTURE_2D,
                GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(
                GL_TEXTURE_2D,
                GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(
                GL_TEXTURE_2D,
                GL_TEXTURE_WRAP_T, GL_REPEAT);

        int[] pixels = new int[surfaceWidth * surfaceHeight];

        pixelBuffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();

        glTexImage2D(
                GL_TEXTURE_2D,
                0, GL_RGB,
                100, 100,
                0, GL_RGB,
                GL_UNSIGNED_SHORT_5_6_5,
                pixelBuffer
        );

        glBindRenderbuffer(GL_RENDERBUFFER, renderbuffers[0]);
        glRenderbufferStorage(
                GL_RENDERBUFFER,
                GL_DEPTH_COMPONENT16,
                100, 100);

        glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);
        glFramebufferTexture2D(
                GL_FRAMEBUFFER,
                GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D,
                renderTextures[0],
                0);
        glFramebufferRenderbuffer(
                GL_FRAMEBUFFER,
                GL_DEPTH_ATTACHMENT,
                GL_RENDERBUFFER,
                renderbuffers[0]);
        int frameBufferStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        // If the framebuffer is incomplete, the capture objects are freed and currentTheme keeps
        // its previous value.
        if (frameBufferStatus != GL_FRAMEBUFFER_COMPLETE) {
            deleteCaptureBuffers();
            return;
        }
        GLES20.glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        // Drawn back to front, so each later layer blends over the earlier ones.
        renderLayer(0);
        renderLayer(1);
        renderLayer(2);
        pixelBuffer.rewind();
        glReadPixels(0, 0, 100, 100, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        deleteCaptureBuffers();
        // Any exception here is swallowed, leaving currentTheme unchanged.
        try {
            Bitmap bmp =
                    Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            pixelBuffer.rewind();
            bmp.copyPixelsFromBuffer(pixelBuffer);
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.postScale(1, -1, bmp.getWidth() / 2, bmp.getHeight() / 2);
            Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            flipped.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            ThemeState.currentTheme = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            bmp.recycle();
            flipped.recycle();

        } catch (Exception e) {

        }

    }

    public void setTranslationBack(float value) {
        translation[0] = value;
    }

    public void setTranslationFront(float value) {
        translation[2] = value;
    }

    /**
     * Only sets a flag; the work happens on the next onDrawFrame.
     */
    public void requestCapture() {
        pendingCapture = true;
    }

    /**
     * The Back, Middle, Front suffixes on these setters select layer indices 0, 1, 2.
     */
    public void setBrightnessBack(float value) {
        brightness[0] = value;
    }

    public void setBrightnessFront(float value) {
        brightness[2] = value;
    }

    public void setBrightnessMiddle(float value) {
        brightness[1] = value;
    }

    public void setContrastMiddle(float value) {
        contrast[1] = value;
    }

    public void setRotationFront(float value) {
        rotation[2] = value;
    }

    public void setRotationMiddle(float value) {
        rotation[1] = value;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // In a capture frame the screen gets only the clear above; all drawing goes to offscreen
        // framebuffers.
        if (pendingCapture) {
            captureLayer(0);
            captureLayer(1);
            captureLayer(2);
            captureThumbnail();
            // Later frames go to the screen again, at the view's size.
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            glViewport(0, 0, viewWidth, viewHeight);
            pendingCapture = false;
            // The listener is static and may be null; this path always passes false.
            if (listener != null)
                listener.onCaptureDone(false);
        } else {
            // Layers are drawn back, middle, front, and then the mask always goes on top.
            if (hasBack)
                renderLayer(0);
            if (hasMiddle)
                renderLayer(1);
            if (hasFront)
                renderLayer(2);
            renderPlain(3);
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;

        // Captures are always 2048 pixels square, whatever the view size.
        surfaceWidth = 2048;
        surfaceHeight = 2048;

        Log.e("onSurfaceChanged", "width: " + width + " height:  " + height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        quadBack = new QuadGeometry();
        quadMiddle = new QuadGeometry();
        quadFront = new QuadGeometry();
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The result is src + dst·(1 − srcAlpha), which expects colour already multiplied by
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Both quad triangles are counter-clockwise, and the layer matrices only translate, rotate
        // and scale both axes by the same factor, so the quads stay front-facing and are not
        // culled.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glFrontFace(GLES20.GL_CCW);
        Log.e("onSurfaceCreated", "onSurfaceCreated");
        setupGl();
    }

    public float getRotationFront() {
        return rotation[2];
    }

    public float getRotationMiddle() {
        return rotation[1];
    }

    public void setTranslationMiddle(float value) {
        translation[1] = value;
    }

    public void setSideBack() {
        side = TextureSide.BACK;
    }

    public void setSideFront() {
        side = TextureSide.FRONT;
    }

    public void setSideMiddle() {
        side = TextureSide.MIDDLE;
    }

    public static void setListener(ReadyListener listener) {
        ParallaxRenderer.listener = listener;
    }

    /**
     * Blocks the GL thread until the save task finishes; any failure from get is thrown to
     * captureLayer's catch.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) throws Exception {
        // Waits for the write: the listener renames these files right after the capture.
        new SaveImageTask(null, context, bitmap, new RendererSaveCallback(this)).execute(fileName).get();
    }

    /** Frees the framebuffer, depth renderbuffer and texture of the last capture. */
    private void deleteCaptureBuffers() {
        glDeleteFramebuffers(1, framebuffers, 0);
        glDeleteRenderbuffers(1, renderbuffers, 0);
        glDeleteTextures(1, renderTextures, 0);
    }

    /**
     * Deletes the previous names first, so calling this again on the same context does not leak
     * textures.
     */
    private void allocateTextures(int count) {
        if (textureIds != null) {
            glDeleteTextures(textureIds.length, textureIds, 0);
        }
        textureIds = new int[count];
        glGenTextures(count, textureIds, 0);
    }

    /**
     * Returns 0 if a shader fails to compile or the program fails to link; otherwise returns the
     * linked program.
     */
    private int createProgram(String vertexShader, String fragmentShader) {
        int vertexShaderId = compileShader(GL_VERTEX_SHADER, vertexShader);
        if (vertexShaderId == 0) {
            return 0;
        }
        int fragmentShaderId = compileShader(GL_FRAGMENT_SHADER, fragmentShader);
        if (fragmentShaderId == 0) {
            return 0;
        }
        int programId = glCreateProgram();
        if (programId != 0) {
            glAttachShader(programId, vertexShaderId);
            checkGlError("glAttachShader");
            glAttachShader(programId, fragmentShaderId);
            checkGlError("glAttachShader");
            glLinkProgram(programId);
            int[] linkStatus = new int[1];
            glGetProgramiv(programId, GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GL_TRUE) {
                glDeleteProgram(programId);
                programId = 0;
            }
        }
        return programId;
    }

    /**
     * Throws when the location is -1, which happens for names the shader compiler dropped as
     * unused.
     */
    private int getUniformLocation(int programId, String uniform) {
        int uniformLocation = glGetUniformLocation(programId, uniform);
        if (uniformLocation == -1) {
            throw new RuntimeException("Could not get attrib location for "
                    + uniform);
        }
        return uniformLocation;

    }

    /**
     * Returns the live array, so a caller's writes to it change the next frame.
     */
    public float[] getBrightness() {
        return brightness;
    }

    private int getAttribLocation(int programId, String attributeName) {
        int attributeLocation =
                glGetAttribLocation(programId, attributeName);
        if (attributeLocation == -1) {
            throw new RuntimeException("Could not get attrib location for "
                    + attributeName);
        }
        return attributeLocation;
    }

    public void setSaturationFront(float value) {
        this.saturation[2] = value;
    }

    /**
     * Exceptions are swallowed, which leaves the texture without an image.
     */
    private void loadBitmapTexture(int textureId, Bitmap bitmap) {
        try {
            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
            texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        } catch (Exception e) {
        }
    }

    public float[] getSaturation() {
        return saturation;
    }

    public void setContrastBack(float value) {
        this.contrast[0] = value;
    }

    public void setSaturationBack(float value) {
        this.saturation[0] = value;
    }

    /**
     * Reads the bytes through ThemeStorage and decodes them. Any exception, such as from an
     * undecodable file, is swallowed, and the texture stays empty.
     */
    private void loadAssetTexture(int textureId, String fileName) {
        try {
            byte[] bytes = ThemeStorage.loadBytes(context, fileName);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
            texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        } catch (Exception e) {

        }
    }

    /**
     * Reads and discards GL errors until glGetError reports none; the step name is not used.
     */
    private void checkGlError(String step) {
        int errorCode;
        // Drain all pending GL errors
        while ((errorCode = glGetError()) != GL_NO_ERROR) {

        }
    }

    /**
     * Returns 0 if the shader cannot be created or fails to compile.
     */
    private int compileShader(int type, String shaderCode) {
        int shaderId = glCreateShader(type);
        if (shaderId != 0) {
            glShaderSource(shaderId, shaderCode);
            glCompileShader(shaderId);
            int[] compileStatus = new int[1];
            glGetShaderiv(shaderId, GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == GL_FALSE) {
                glDeleteShader(shaderId);
                shaderId = 0;
            }
        }
        return shaderId;
    }

    enum TextureSide {
        BACK, MIDDLE, FRONT;
    }

    public float getRotationBack() {
        return rotation[0];
    }

    public void setRotationBack(float value) {
        rotation[0] = value;
    }

    public void setContrastFront(float value) {
        this.contrast[2] = value;
    }

    public interface ReadyListener {
        void onCaptureDone(boolean isAfterCrop);
    }

    public float[] getContrast() {
        return contrast;
    }

    public void setInEditMode(boolean inEditMode) {

    }

    public void setSaturationMiddle(float value) {
        this.saturation[1] = value;
    }
}
