/*
 * Render settings for a theme: three layer image strings, a getFrom string, gyro values, a
 * version, name, description and a zoom flag.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RenderObject implements Serializable {

    @SerializedName("ex")
    public String ex = null;
    @SerializedName("backLayerImg")
    public String backLayerImg;
    @SerializedName("middleLayerImg")
    public String middleLayerImg;
    @SerializedName("frontLayerImg")
    public String frontLayerImg;
    @SerializedName("getFrom")
    public String getFrom;
    /**
     * When Gson uses the no-argument constructor, these initializers stay for any key missing from
     * the JSON. For example, gyro remains {0.4, 0.2, 0.05}.
     */
    @SerializedName("gyro")
    public float[] gyro = new float[]{0.4f, 0.2f, 0.05f};
    @SerializedName("mVersion")
    public int mVersion;
    @SerializedName("themeName")
    public String themeName = "Demo Theme";
    @SerializedName("themeDesc")
    public String themeDesc = "Demo Desc";
    @SerializedName("allowZoomAnimation")
    public boolean allowZoomAnimation = true;

    /**
     * Field initializers also run here, so an error object keeps the default name, description and
     * gyro values.
     */
    public RenderObject(String exception) {
        this.ex = exception;
    }

    public RenderObject() {
    }


    static final long serialVersionUID = 3741669080426329793L;
}
