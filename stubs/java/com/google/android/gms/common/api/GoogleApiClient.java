// Stand-in for Google Play services: a client that, managed automatically, is connected while its
// activity is started, as the real one is.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private boolean connected;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {

        private FragmentActivity managingActivity;

        public Builder(Context context) {
        }

        /**
         * The listener is not kept, so no connection failure is ever reported here, unlike the
         * library.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            managingActivity = activity;
            return this;
        }

        /**
         * The API and its options are ignored here; the library's builder adds them to the client.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient();
            if (managingActivity != null) {
                managingActivity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        client.connected = true;
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        client.connected = false;
                    }
                });
            }
            return client;
        }
    }
}
