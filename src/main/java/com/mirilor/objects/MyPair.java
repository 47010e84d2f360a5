/*
 * Holds the active theme together with its render settings, stored both by Gson under the keys
 * "first" and "second" and by Java serialization.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The current theme of SettingsObject: first is the theme (a ThemesListObject or a MyListObject),
 * second its RenderObject.
 */
public class MyPair implements Serializable {

    /**
     * Typed Object so that it can hold either theme class.
     */
    @SerializedName("first")
    public Object first;
    @SerializedName("second")
    public RenderObject second;

    public MyPair(Object first, RenderObject second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Changing this breaks reading settings stored with Java serialization.
     */
    static final long serialVersionUID = 3741669080426329793L;
}
