/*
 * Stand-in for Google Play services' App Indexing Action, which no package registry serves.
 * It holds the values the app's screens build it with.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String type;
    Thing object;
    String status;

    Action(String type) {
        this.type = type;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        Action action = new Action(type);
        action.object = new Thing.Builder().setName(title).setUrl(webUrl).build();
        return action;
    }

    public static class Builder {

        private final Action action;

        public Builder(String type) {
            action = new Action(type);
        }

        public Builder setObject(Thing object) {
            action.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            action.status = status;
            return this;
        }

        public Action build() {
            return action;
        }
    }
}
