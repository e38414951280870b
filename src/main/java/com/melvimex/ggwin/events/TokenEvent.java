package com.melvimex.ggwin.events;

/**
 * Immutable event carrying one script string set at construction.
 */
public class TokenEvent {
    public final String script;
    public TokenEvent(String script) {
        this.script = script;
    }
}
