package com.mirilor.objects;

import c.b.c.a.c_2;

/**
 * The error form sets only ex, so mVersion and ls_id stay 0.
 */
public class ItemVersion {

    @c_2("mVersion")
    public int mVersion;
    @c_2("ex")
    public String ex = null;
    @c_2("ls_id")
    public int ls_id;

    public ItemVersion(String exception) {
        this.ex = exception;
    }

    public ItemVersion() {
    }
}
