// Replaces Google Play services' GoogleApiClient (com.google.android.gms:play-services-base), as a device
// stand-in: Play services does not run on a Robolectric device, so there is nothing to bind to; connect()
// succeeds at once and onConnected is posted on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected;
    /** Bumped on every connect/disconnect so a stale posted connection is dropped. */
    private int mGeneration;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    /** The context the location stand-in reads Android's LocationManager from. */
    public Context getContext() {
        return mContext;
    }

    public void connect() {
        final int generation;
        synchronized (this) {
            if (mConnected) {
                return;
            }
            generation = ++mGeneration;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                    mConnected = true;
                }
                for (ConnectionCallbacks c : new ArrayList<>(mCallbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    public synchronized void disconnect() {
        mConnected = false;
        mGeneration++;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public static class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }
}
