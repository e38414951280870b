package com.melvimex.ggwin.events;

public class TokenEvent {
    public final String token;
    public TokenEvent(String token) {
        this.token = token;
    }
}
