/*
 * Search request carrying the query text and a signature list. The JSON keys are "query" and
 * "signature".
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Search implements Serializable {

    @SerializedName("query")
    public String query;
    @SerializedName("signature")
    public ArrayList<String> signature;

    public Search() {
    }

    public Search(ArrayList<String> signature, String query) {
        this.signature = signature;
        this.query = query;
    }

    static final long serialVersionUID = 3741669080426329793L;
}
