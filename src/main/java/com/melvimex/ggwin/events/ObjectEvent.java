package com.melvimex.ggwin.events;

import com.melvimex.ggwin.utils.ObservableFlag;

/**
 * Immutable event that passes an ObservableFlag payload on to whichever subscriber receives it.
 */
public class ObjectEvent {
    public final ObservableFlag payload;

    public ObjectEvent(ObservableFlag payload) {
        this.payload = payload;
    }
}
