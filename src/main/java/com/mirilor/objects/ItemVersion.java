/*
 * Version reply: mVersion and ls_id, or an ex error message set by the one-argument constructor.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

public class ItemVersion {

    @SerializedName("mVersion")
    public int mVersion;
    @SerializedName("ex")
    public String ex = null;
    @SerializedName("ls_id")
    public int ls_id;

    public ItemVersion(String exception) {
        this.ex = exception;
    }

    public ItemVersion() {
    }
}
