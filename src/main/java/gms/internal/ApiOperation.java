package gms.internal;

import com.google.android.gms.common.api.Status;

/**
 * Operation on the location API; a failure status is returned as its own result.
 */
abstract class ApiOperation extends com.google.android.gms.common.api.internal.b_2 {
    public ApiOperation(com.google.android.gms.common.api.g_2 client) {
        super(LocationApi.API, client);
    }

    @Override
    public final void b(Object result) {
        super.b((com.google.android.gms.common.api.l_2) result);
    }

    @Override
    public final com.google.android.gms.common.api.l_2 f(Status status) {
        return status;
    }
}
