package com.melvimex.ggwin.events;

import com.melvimex.ggwin.net.AppWebView;

public class ResponseEvent {
    private AppWebView client;

    public ResponseEvent(AppWebView client) {
        this.client = client;
    }

    public AppWebView getClient() {
        return client;
    }

}
