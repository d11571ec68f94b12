/*
 * Base for location API calls made through a GoogleApiClient: each operation is bound to
 * LocationApi.API, takes its result as an untyped object that it casts to Result, and reports a
 * failure as the bare Status.
 */
package gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

abstract class ApiOperation extends BaseImplementation.ApiMethodImpl {
    public ApiOperation(GoogleApiClient client) {
        super(LocationApi.API, client);
    }

    @Override
    public final void setResult(Object result) {
        super.setResult((Result) result);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }
}
