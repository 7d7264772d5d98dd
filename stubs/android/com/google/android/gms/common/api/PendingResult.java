// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult. The result
// is worked out when the call is made, so the callback gets it as soon as it is set.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public class PendingResult<R> {

    private final R result;

    public PendingResult(@NonNull R result) {
        this.result = result;
    }

    public void setResultCallback(@NonNull ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
