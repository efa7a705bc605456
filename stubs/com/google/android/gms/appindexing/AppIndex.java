/*
 * Stand-in for Google Play services' App Indexing entry point, which no package registry serves.
 * start/end accept a view action for a connected client and index nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Object API = new Object();

    public static final class AppIndexApi {

        public static boolean start(GoogleApiClient client, Action action) {
            return client.isConnected();
        }

        public static boolean end(GoogleApiClient client, Action action) {
            return client.isConnected();
        }
    }
}
