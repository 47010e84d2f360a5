/*
 * Error report holding device and app fields, exception text and its cause, a long stamp and a
 * signature list, for posting as JSON.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExceptionToPost implements Serializable {

    @SerializedName("BRAND")
    public String BRAND;
    @SerializedName("MODEL")
    public String MODEL;
    @SerializedName("VERSION")
    public String VERSION;
    @SerializedName("APPLICATION_ID")
    public String APPLICATION_ID;
    @SerializedName("VERSION_CODE")
    public String VERSION_CODE;
    /**
     * Both fields default to empty strings, so a report built with the no-argument constructor
     * sends "" for them. Gson skips null fields by default.
     */
    @SerializedName("exception")
    public String exception = "";
    @SerializedName("exceptionCause")
    public String exceptionCause = "";
    /**
     * This field has no annotation, so Gson uses its field name "signature" as the key, the same
     * key the other classes declare.
     */
    public ArrayList<String> signature;
    @SerializedName("stamp")
    public long stamp;

    public ExceptionToPost() {
    }

    /**
     * The argument order differs from the field order, so callers must pass signature first and
     * the device fields last.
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
