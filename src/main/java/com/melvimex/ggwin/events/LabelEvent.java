package com.melvimex.ggwin.events;

public class LabelEvent {
    public final String label;

    public LabelEvent(String label) {
        this.label = label;
    }
}
