/*
 * Renders the live wallpaper and the theme preview with GLES 2 on the GL thread. onSurfaceCreated
 * builds the shader program and three texture names. onSurfaceChanged sets the camera and clears
 * layersLoaded, so the next onDrawFrame uploads the layers once through loadLayers before drawing.
 * Every frame, updateLayerMatrices turns the orientation angles, settings and animation clock into
 * one model matrix per layer, which onDrawFrame multiplies with the camera matrix. layersLoaded
 * and sensorSource are volatile because other threads set them, and ReadyListener hears after the
 * first frame drawn with freshly loaded layers.
 */
package app.parallax.render;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;

import app.storage.ThemeState;
import com.mirilor.objects.MyListObject;
import com.mirilor.objects.MyPair;
import com.mirilor.objects.RenderObject;
import com.mirilor.objects.SettingsObject;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.special.PreviewLoader;
import sensors.orientation.OrientationAngles;
import sensors.orientation.OrientationProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a theme's back, middle and front layers as textured quads seen by a perspective camera.
 * Each frame the layers move by the device orientation times the parallax strength times their
 * factor in RenderObject.gyro, and zoom or drift by the animation strength.
 */
public class ThemeRenderer implements GLSurfaceView.Renderer {

    /**
     * Called on the GL thread from onDrawFrame, right after the first frame that drew newly loaded
     * layers.
     */
    public interface ReadyListener {
        void onReady();
    }

    /**
     * Layers come from the active theme in ThemeState.settings (the live wallpaper).
     */
    public static final int wallpaperMode = 0;
    /**
     * Layers come from source (the theme preview).
     */
    public static final int previewMode = 1;

    /**
     * One zoom or drift cycle, in ms.
     */
    private static final float ANIMATION_PERIOD = 8000f;

    /**
     * Moves each quad corner by the layer's combined matrix and passes its texture coordinate on
     * unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = aTextureCoord;\n" +
            "}\n";

    /**
     * Takes the colour straight from the layer texture, alpha included, so the blend function does
     * the stacking.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Interleaved X, Y, Z, U, V of two triangles spanning -1..1; V is 0 at the top.
     */
    private static final float[] QUAD_VERTICES = {
            -1, 1, 0, 0, 0,
            -1, -1, 0, 0, 1,
            1, 1, 0, 1, 0,
            -1, -1, 0, 0, 1,
            1, -1, 0, 1, 1,
            1, 1, 0, 1, 0
    };

    private final Context context;
    private final int mode;
    /**
     * Read only in previewMode, on a reload frame; null leaves every layer undrawn.
     */
    public PreviewLoader.ImageSource source;
    public ReadyListener readyListener;
    /**
     * Copied into a local once per frame in updateLayerMatrices, so one frame uses one provider
     * throughout.
     */
    private volatile OrientationProvider sensorSource;
    /**
     * False makes the next frame load the active layers again and then report ready.
     */
    private volatile boolean layersLoaded;

    /**
     * Handles into the current GL context, set in onSurfaceCreated and stale once that context is
     * gone.
     */
    private int program;
    private int positionAttrib;
    private int texCoordAttrib;
    private int mvpMatrixUniform;
    private int textureUniform;
    /**
     * Generated once per context; each reload uploads into the same three names.
     */
    private final int[] textureIds = new int[3];
    /**
     * Set by loadLayers; a false entry keeps that layer out of the draw loop.
     */
    private final boolean[] hasLayer = new boolean[3];
    /**
     * Width / height of each layer's bitmap.
     */
    private final float[] layerAspect = {1, 1, 1};
    /**
     * Supplies the gyro factors and allowZoomAnimation; it is replaced on each reload, by a
     * default one when the theme gives none.
     */
    private RenderObject renderObject = new RenderObject();

    /**
     * Model matrix of each layer (0 back, 1 middle, 2 front), rebuilt every frame.
     */
    public final float[][] modelMatrices = new float[3][16];
    /**
     * Identity until the first onSurfaceChanged sets the camera.
     */
    private final float[] viewProjectionMatrix = new float[16];
    /**
     * Scratch space for one layer's product, refilled before each draw call.
     */
    private final float[] mvpMatrix = new float[16];
    private float viewRatio = 1;
    /**
     * Direct and in native byte order because GL reads the floats straight from memory.
     */
    private final FloatBuffer vertexBuffer;

    public ThemeRenderer(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        // Four bytes per float: 30 floats take 120 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to make reads start at the first
        // vertex.
        vertexBuffer.put(QUAD_VERTICES).position(0);
        Matrix.setIdentityM(viewProjectionMatrix, 0);
    }

    /**
     * null stops the motion: layers then rest at their centre.
     */
    public void setSensorSource(OrientationProvider sensorSource) {
        this.sensorSource = sensorSource;
    }

    public void setLayersLoaded(boolean layersLoaded) {
        this.layersLoaded = layersLoaded;
    }

    /**
     * A new context invalidates the program and textures; onSurfaceChanged, which always follows,
     * has the layers loaded again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glClearColor(0, 0, 0, 1);
        // Every layer lies in the z = 0 plane, so only draw order decides what covers what.
        glDisable(GL_DEPTH_TEST);
        glEnable(GL_BLEND);
        // Bitmaps are uploaded with premultiplied alpha.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        program = glCreateProgram();
        glAttachShader(program, compileShader(GL_VERTEX_SHADER, VERTEX_SHADER));
        glAttachShader(program, compileShader(GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        glLinkProgram(program);
        positionAttrib = glGetAttribLocation(program, "aPosition");
        texCoordAttrib = glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixUniform = glGetUniformLocation(program, "uMVPMatrix");
        textureUniform = glGetUniformLocation(program, "sTexture");
        // One texture name per layer, filled later by loadLayers.
        glGenTextures(3, textureIds, 0);
    }

    /**
     * Also runs when a paused view resumes, so the next frame loads the theme active by then and
     * reports ready again.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glViewport(0, 0, width, height);
        // For a 1080 x 2160 surface this is 0.5, so the visible z = 0 plane spans x from -0.5 to
        // 0.5.
        viewRatio = (float) width / height;
        // From the camera 3 away, an unturned layer in the z = 0 plane shows x in
        // [-viewRatio, viewRatio] and y in [-1, 1].
        float[] projection = new float[16];
        float[] view = new float[16];
        Matrix.frustumM(projection, 0, -viewRatio / 3, viewRatio / 3, -1 / 3f, 1 / 3f, 1, 10);
        Matrix.setLookAtM(view, 0, 0, 0, 3, 0, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(viewProjectionMatrix, 0, projection, 0, view, 0);
        // A new camera, and possibly a new context, so the next frame loads the layers again.
        layersLoaded = false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        glClear(GL_COLOR_BUFFER_BIT);
        // Captured so that the ready report after drawing matches this frame's reload.
        boolean reload = !layersLoaded;
        if (reload) {
            // Set true before loading, so a setLayersLoaded(false) that arrives while loadLayers
            // runs is not lost and causes another reload on the next frame.
            layersLoaded = true;
            loadLayers();
        }
        updateLayerMatrices();

        glUseProgram(program);
        vertexBuffer.position(0);
        // A stride of 20 bytes is five floats per vertex; the positions are its first three.
        glVertexAttribPointer(positionAttrib, 3, GL_FLOAT, false, 20, vertexBuffer);
        glEnableVertexAttribArray(positionAttrib);
        // The position counts floats, so 3 skips X, Y and Z and the pointer starts at U.
        vertexBuffer.position(3);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 20, vertexBuffer);
        glEnableVertexAttribArray(texCoordAttrib);
        glActiveTexture(GL_TEXTURE0);
        // The sampler reads texture unit 0, where each layer is bound in turn.
        glUniform1i(textureUniform, 0);
        // No depth test: draw order stacks back, middle, front.
        for (int i = 0; i < 3; i++) {
            if (!hasLayer[i]) continue;
            // Camera times model, the order that applies the model matrix to the vertices first.
            Matrix.multiplyMM(mvpMatrix, 0, viewProjectionMatrix, 0, modelMatrices[i], 0);
            glBindTexture(GL_TEXTURE_2D, textureIds[i]);
            glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrix, 0);
            glDrawArrays(GL_TRIANGLES, 0, 6);
        }

        if (reload) {
            // Copied to a local because another thread can replace the field between the check and
            // the call.
            ReadyListener listener = readyListener;
            if (listener != null)
                listener.onReady();
        }
    }

    private void loadLayers() {
        // In previewMode a null source gives an empty scene with a default RenderObject.
        PreviewLoader.ImageSource layers = mode == wallpaperMode ? loadActiveTheme() : source;
        renderObject = layers != null && layers.renderObject != null ? layers.renderObject : new RenderObject();
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = layers == null ? null : layers.layers[i];
            hasLayer[i] = bitmap != null;
            if (bitmap == null) continue;
            // Updated only for present layers; an absent layer's old value is never drawn.
            layerAspect[i] = (float) bitmap.getWidth() / bitmap.getHeight();
            glBindTexture(GL_TEXTURE_2D, textureIds[i]);
            // LINEAR minification is needed because only level 0 is uploaded; the default
            // mipmapped filter would leave the texture incomplete.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            // Layer sizes need not be powers of two, which GLES 2 allows only with CLAMP_TO_EDGE.
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    /**
     * null when there is no active theme or it is a pre-installed one (no stored files).
     */
    private PreviewLoader.ImageSource loadActiveTheme() {
        MyPair current = ThemeState.settings.getCurrentTheme();
        // Only the theme is taken from the pair; the RenderObject comes from the loaded files.
        Object theme = current == null ? null : current.first;
        String file = null;
        // An own theme names its .rnm file; a list theme counts only when themeFile is a String,
        // and any other kind yields null.
        if (theme instanceof MyListObject) {
            file = ((MyListObject) theme).filename;
        } else if (theme instanceof ThemesListObject && ((ThemesListObject) theme).themeFile instanceof String) {
            file = (String) ((ThemesListObject) theme).themeFile;
        }
        // Loaded at the user's quality setting, which sets how far the bitmaps are scaled down.
        return file == null ? null : PreviewLoader.load(context, file, ThemeState.settings.getQuality());
    }

    private void updateLayerMatrices() {
        SettingsObject settings = ThemeState.settings;
        float strength = settings.getParallaxStrengthScaled();
        // A theme that disallows zoom animation gets 0, which also drops the animation's share of
        // the enlargement below.
        float anim = renderObject.allowZoomAnimation ? settings.getAnimStrengthF() : 0;
        float roll = 0;
        float pitch = 0;
        OrientationProvider sensor = sensorSource;
        if (sensor != null) {
            OrientationAngles angles = sensor.getOrientationAngles(false, true);
            roll = angles.getRoll();
            pitch = angles.getPitch();
        }
        // The phase runs from 0 to 2π once every 8000 ms; 2000 ms into a cycle it is π/2.
        double phase = 2 * Math.PI * (SystemClock.uptimeMillis() % (long) ANIMATION_PERIOD) / ANIMATION_PERIOD;
        for (int i = 0; i < 3; i++) {
            // A factor of 0 keeps that layer still and unanimated, scaled only to cover the view.
            float factor = renderObject.gyro[i];
            float dx = roll * strength * factor;
            float dy = pitch * strength * factor;
            // Covers the view, enlarged so that the largest move (45 degrees) and the animation
            // never show the layer's edge.
            float scale = Math.max(1f, viewRatio / layerAspect[i]) * (1 + 45 * strength * factor + anim * factor);
            // Type 0 zooms: the extra factor rises from 1 at phase 0 to 1 + anim × factor at phase
            // π, half way through the cycle.
            if (settings.getAnimationType() == 0) {
                scale *= 1 + anim * factor * (1 - (float) Math.cos(phase)) / 2;
            } else {
                // Any other type drifts sideways by up to anim × factor either way, on the same 8
                // s cycle.
                dx += anim * factor * (float) Math.sin(phase);
            }
            float[] m = modelMatrices[i];
            Matrix.setIdentityM(m, 0);
            // Type 0 turns the layer; any other type slides it by dx and dy in view units.
            if (settings.getParalaxType() == 0) {
                // Rotate: the layer turns about the screen axes, the move read as radians.
                Matrix.rotateM(m, 0, (float) Math.toDegrees(dx), 0, 1, 0);
                Matrix.rotateM(m, 0, (float) Math.toDegrees(dy), -1, 0, 0);
            } else {
                Matrix.translateM(m, 0, dx, dy, 0);
            }
            // Called last but applied first to the vertices, so the unit quad is sized to the
            // layer's aspect before it is turned or moved, and turning does not skew it.
            Matrix.scaleM(m, 0, scale * layerAspect[i], scale, 1);
        }
    }

    private static int compileShader(int type, String code) {
        // Returns the shader handle for glAttachShader in onSurfaceCreated.
        int shader = glCreateShader(type);
        glShaderSource(shader, code);
        glCompileShader(shader);
        return shader;
    }
}
