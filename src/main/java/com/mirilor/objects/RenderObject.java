package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;

public class RenderObject implements Serializable {

    @c_2("ex")
    public String ex = null;
    @c_2("backLayerImg")
    public String backLayerImg;
    @c_2("middleLayerImg")
    public String middleLayerImg;
    @c_2("frontLayerImg")
    public String frontLayerImg;
    @c_2("getFrom")
    public String getFrom;
    /**
     * Every instance gets its own new array with these defaults.
     */
    @c_2("gyro")
    public float[] gyro = new float[]{0.4f, 0.2f, 0.05f};
    @c_2("mVersion")
    public int mVersion;
    /**
     * RandomThemeTask matches themes by this name. An object that never sets it matches only a
     * theme named "Demo Theme".
     */
    @c_2("themeName")
    public String themeName = "Demo Theme";
    @c_2("themeDesc")
    public String themeDesc = "Demo Desc";
    @c_2("allowZoomAnimation")
    public boolean allowZoomAnimation = true;

    /**
     * Only ex is set; all other fields keep their defaults.
     */
    public RenderObject(String exception) {
        this.ex = exception;
    }

    public RenderObject() {
    }


    static final long serialVersionUID = 3741669080426329793L;
}
