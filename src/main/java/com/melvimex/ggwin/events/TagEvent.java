package com.melvimex.ggwin.events;

public class TagEvent {
    public final String tag;
    public TagEvent(String tag) {
        this.tag = tag;
    }
}
