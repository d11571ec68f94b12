package gms.internal;

import com.google.android.gms.common.api.Status;

/**
 * Operation on the location API; a failure status is returned as its own result.
 */
abstract class ApiOperation extends com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl {
    public ApiOperation(com.google.android.gms.common.api.GoogleApiClient client) {
        super(LocationApi.API, client);
    }

    @Override
    public final void setResult(Object result) {
        super.setResult((com.google.android.gms.common.api.Result) result);
    }

    @Override
    public final com.google.android.gms.common.api.Result createFailedResult(Status status) {
        return status;
    }
}
