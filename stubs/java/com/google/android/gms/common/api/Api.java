// Stand-in for Google Play services' Api (play-services-base): the token that names an API a
// GoogleApiClient is built with, and makes that API's client. Play services cannot run here.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.function.Function;

public final class Api {
    /** The connected client of one API, which the API's operations run against. */
    public interface AnyClient {
    }

    final Function<Context, AnyClient> clientBuilder;

    public Api(Function<Context, AnyClient> clientBuilder) {
        this.clientBuilder = clientBuilder;
    }
}
