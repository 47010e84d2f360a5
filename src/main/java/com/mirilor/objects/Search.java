package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;

public class Search implements Serializable {

    @c_2("query")
    public String query;
    @c_2("signature")
    public ArrayList<String> signature;

    public Search() {
    }

    /**
     * Argument order is signature then query.
     */
    public Search(ArrayList<String> signature, String query) {
        this.signature = signature;
        this.query = query;
    }

    static final long serialVersionUID = 3741669080426329793L;
}
