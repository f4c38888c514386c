/*
 * Reports at level 6 through CommonUtils.log whether a STOP action invocation reached its client.
 */
package unnamed;

import app.weltalor.util.CommonUtils;

import java.util.logging.Logger;

import org.jupnp.model.action.ActionInvocation;

public final class StopCallback extends InvocationCallback
{
    @Override
    public final void onFailure(String message)
    {
        // Concatenating the Exception uses its toString, so the text reads "java.lang.Exception: "
        // followed by the message.
        CommonUtils.log(6, "Failed to send STOP-command to client: " + new Exception(message) , null);
    }

    @Override
    public final void onSuccess()
    {
        CommonUtils.log(6, "Successfully sent STOP-command to client!", null);
    }

    public StopCallback(ActionInvocation invocation){ super(invocation); }

    static
    {
        Logger.getLogger(StopCallback.class.getName());
    }
}
