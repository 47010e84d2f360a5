package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The no-arg form leaves signature null and both numbers at 0.
 */
public class Duration implements Serializable {

    @c_2("signature")
    public ArrayList<String> signature;
    @c_2("duration")
    public long duration;
    @c_2("ID")
    public int ID;

    public Duration() {
    }

    public Duration(ArrayList<String> signature, int ID, long duration) {
        this.signature = signature;
        this.ID = ID;
        this.duration = duration;
    }


    /**
     * Changing this breaks reading stored instances.
     */
    static final long serialVersionUID = 3741669080426329793L;
}
