package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google app indexing (not served): the viewed screen that is reported.
 */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public final String type;
    public final String title;
    public final Uri url;

    private Action(String type, String title, Uri url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }

    public static Action newAction(String type, String title, Uri url) {
        return new Action(type, title, url);
    }
}
