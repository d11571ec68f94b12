// Stand-in for Google Play services' BaseImplementation (play-services-base): an API call that a
// GoogleApiClient runs against the client of the call's API. Play services cannot run here.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class BaseImplementation {
    /** Takes the outcome of a call. */
    public interface ResultHolder {
        void setResult(Object result);

        void setFailedResult(Status status);
    }

    public abstract static class ApiMethodImpl implements ResultHolder {
        private final Api api;

        protected ApiMethodImpl(Api api, GoogleApiClient client) {
            this.api = api;
        }

        protected abstract void doExecute(Api.AnyClient client);

        protected abstract Result createFailedResult(Status status);

        public final Api getApi() {
            return api;
        }

        public final void run(Api.AnyClient client) {
            doExecute(client);
        }

        /** Nothing waits for the outcome here: FusedLocationApi's calls return none. */
        public final void setResult(Result result) {
        }

        @Override
        public final void setFailedResult(Status status) {
            setResult(createFailedResult(status));
        }
    }

    private BaseImplementation() {
    }
}
