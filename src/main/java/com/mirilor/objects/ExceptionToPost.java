package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * exception and exceptionCause default to the empty string, not null. The other Strings default to
 * null.
 */
public class ExceptionToPost implements Serializable {

    @c_2("BRAND")
    public String BRAND;
    @c_2("MODEL")
    public String MODEL;
    @c_2("VERSION")
    public String VERSION;
    @c_2("APPLICATION_ID")
    public String APPLICATION_ID;
    @c_2("VERSION_CODE")
    public String VERSION_CODE;
    @c_2("exception")
    public String exception = "";
    @c_2("exceptionCause")
    public String exceptionCause = "";
    public ArrayList<String> signature;
    @c_2("stamp")
    public long stamp;

    public ExceptionToPost() {
    }

    /**
     * Parameter order differs from field order. The last five are all Strings, so swapped
     * arguments still compile.
     */
    public ExceptionToPost(ArrayList<String> signature, String exception, String exceptionCause, long stamp,
                           String BRAND, String MODEL, String VERSION, String APPLICATION_ID, String VERSION_CODE) {
        this.signature = signature;
        this.exception = exception;
        this.exceptionCause = exceptionCause;
        this.stamp = stamp;
        this.BRAND = BRAND;
        this.MODEL = MODEL;
        this.VERSION = VERSION;
        this.APPLICATION_ID = APPLICATION_ID;
        this.VERSION_CODE = VERSION_CODE;
    }

    static final long serialVersionUID = 3741669080426329793L;
}
