package com.mirilor.objects;

import c.b.c.a.c_2;

/**
 * Not Serializable. lastIndex defaults to 0.
 */
public class ListReq {
    @c_2("mPackage")
    public String mPackage;
    @c_2("lastIndex")
    public int lastIndex = 0;

    public ListReq(String mPackage, int lastIndex) {
        this.mPackage = mPackage;
        this.lastIndex = lastIndex;
    }

    public ListReq() {
    }
}
