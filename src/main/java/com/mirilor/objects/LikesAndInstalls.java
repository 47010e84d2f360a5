package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;

/**
 * Both counts default to 0.
 */
public class LikesAndInstalls implements Serializable {

    @c_2("likes")
    public int likes = 0;
    @c_2("installs")
    public int installs = 0;

    public LikesAndInstalls() {
    }

    /**
     * Argument order is likes then installs. Both are ints, so a swap still compiles.
     */
    public LikesAndInstalls(int likes, int installs) {
        this.likes = likes;
        this.installs = installs;
    }

    static final long serialVersionUID = 3741669080426329793L;
}
