/*
 * Wraps a Uri and exposes its scheme and full string form, both read from it on each call.
 */
package com.melvimex.ggwin.events;

import android.net.Uri;

public class UriEvent {
    private Uri uri;

    public UriEvent(Uri uri) {
        this.uri = uri;
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getUriString() {
        return uri.toString();
    }

}
