/*
 * Holds two strings behind getters; the fields are package-private, so classes in this package can
 * change them.
 */
package com.melvimex.ggwin.events;

public class StringPair {
    String first;
    String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

}
