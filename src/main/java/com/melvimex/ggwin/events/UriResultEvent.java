/*
 * Wraps a Uri set at construction and returns it unchanged through getUri.
 */
package com.melvimex.ggwin.events;

import android.net.Uri;

public class UriResultEvent {
    private final Uri uri;

    public UriResultEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
