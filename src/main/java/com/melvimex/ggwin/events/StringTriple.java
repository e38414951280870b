package com.melvimex.ggwin.events;

public class StringTriple {
    public final String first;
    public final String second;
    public final String third;

    public StringTriple(String p, String s, String t) {
        this.first = p;
        this.second = s;
        this.third = t;
    }
}
