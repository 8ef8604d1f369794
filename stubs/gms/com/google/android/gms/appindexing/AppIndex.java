package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google app indexing (not served): it sends nothing and keeps the actions that
 * are under way on connected clients.
 */
public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {
        private final List<Action> started = new ArrayList<>();

        public boolean start(GoogleApiClient client, Action action) {
            return client.isConnected() && client.hasApi(API) && started.add(action);
        }

        public boolean end(GoogleApiClient client, Action action) {
            return started.remove(action);
        }
    }
}
