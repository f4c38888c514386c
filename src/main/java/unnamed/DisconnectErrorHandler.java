/*
 * Logs a failed disconnect at error level with the error's message. A success result is only cast
 * to `DataEvent`.
 */
package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

/**
 * Handles disconnect errors.
 */
public final class DisconnectErrorHandler implements ResultCallback {

    public DisconnectErrorHandler() {
    }

    @Override
    public final void onSuccess(final Object result) {
        // A result that is not a `DataEvent` throws `ClassCastException` here.
        final DataEvent dataEvent = (DataEvent) result;
    }

    @Override
    public final void onFailure(final ErrorInfo error) {
        CommonUtils.log(Log.ERROR, "Error while disconnecting from " + this + ": " + error.message, null);
    }

}
