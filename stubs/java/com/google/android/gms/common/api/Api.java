// Stand-in for Google Play services' Api (play-services-base): the token that names an API a
// GoogleApiClient is built with. Play services cannot run here.
package com.google.android.gms.common.api;

public final class Api {
    /** The connected client of one API. */
    public interface Client {
    }
}
