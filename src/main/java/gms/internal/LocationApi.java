package gms.internal;

import com.google.android.gms.common.api.Api;

/**
 * The fused location API (LocationServices.API); a GoogleApiClient serves it with a LocationClient.
 */
public final class LocationApi {
    public static final Api API = new Api(LocationClient::new);

    private LocationApi() {
    }
}
