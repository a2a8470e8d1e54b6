// Stand-in for Google Play services common.api.GoogleApiClient: a client for the local stand-in APIs (Drive,
// sign-in). It connects at once, on the main thread, after build().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<Scope> scopes;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private volatile boolean connected;
    private boolean disconnected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = builder.apis;
        this.scopes = builder.scopes;
        this.connectionCallbacks = builder.connectionCallbacks;
        this.failedListener = builder.failedListener;
    }

    public Context getContext() {
        return context;
    }

    /** Options the client was built with for the given API, or null. */
    public Object getOptions(Api<?> api) {
        return apis.get(api);
    }

    private void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    return;
                }
                if (apis.isEmpty()) {
                    if (failedListener != null) {
                        failedListener.onConnectionFailed(new ConnectionResult(10, "No API was added to the client"));
                    }
                    return;
                }
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        // This is lasting here, since connect is private; the library lets a client call connect()
        // again.
        disconnected = true;
        connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();
        private final List<Scope> scopes = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The client connects on build and reports failures to the listener. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The activity is ignored, so nothing disconnects the client when it stops, as the
            // library's auto-manage would.
            this.failedListener = listener;
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            // Scopes are kept but never used, so no consent for them is asked.
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            // Every client connects here, unlike the library, where a client built without
            // enableAutoManage stays unconnected until connect() is called.
            client.connect();
            return client;
        }
    }
}
