/*
 * Carries an AppWebView popup; it is readable through getPopup and never reassigned.
 */
package com.melvimex.ggwin.events;

import com.melvimex.ggwin.net.AppWebView;

public class ResponseEvent {
    private AppWebView popup;

    public ResponseEvent(AppWebView popup) {
        this.popup = popup;
    }

    public AppWebView getPopup() {
        return popup;
    }

}
