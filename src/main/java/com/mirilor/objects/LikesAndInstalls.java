/*
 * Like and install counters for one item, both starting at 0. AllThemesList keeps them in a map
 * keyed by integer.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LikesAndInstalls implements Serializable {

    @SerializedName("likes")
    public int likes = 0;
    @SerializedName("installs")
    public int installs = 0;

    public LikesAndInstalls() {
    }

    public LikesAndInstalls(int likes, int installs) {
        this.likes = likes;
        this.installs = installs;
    }

    static final long serialVersionUID = 3741669080426329793L;
}
