/*
 * List request carrying the package name and a lastIndex that starts at 0.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

public class ListReq {
    @SerializedName("mPackage")
    public String mPackage;
    @SerializedName("lastIndex")
    public int lastIndex = 0;

    public ListReq(String mPackage, int lastIndex) {
        this.mPackage = mPackage;
        this.lastIndex = lastIndex;
    }

    public ListReq() {
    }
}
