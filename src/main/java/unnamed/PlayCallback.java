package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

import java.util.logging.Logger;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public final class PlayCallback extends SimpleActionCallback {
    static {
        Logger.getLogger(PlayCallback.class.getName());
    }

    public final DlnaSinkDevice device;

    public PlayCallback(DlnaSinkDevice device, Service avTransportService) {
        // The invocation is built by a static helper because it must exist before the super
        // constructor runs.
        super(PlayCallback.createPlayInvocation(avTransportService));
        this.device = device;
    }

    private static ActionInvocation createPlayInvocation(Service avTransportService) {
        // Every Play targets instance 0 at normal speed "1".
        UnsignedIntegerFourBytes instanceId = new UnsignedIntegerFourBytes(0L);
        ActionInvocation play = new ActionInvocation(avTransportService.getAction("Play"));
        play.setInput("InstanceID", instanceId);
        play.setInput("Speed", "1");
        return play;
    }

    @Override
    public void failure(String defaultMsg) {
        // A failed Play is only logged; nothing is retried or reset.
        CommonUtils.log(Log.ERROR, "Failed to execute Play on " + device + " with '" + defaultMsg + "'. Ignoring!", null);
    }

    @Override
    public void success() {
        CommonUtils.log(Log.DEBUG, "Successfully executed Play on " + device, null);
        if (device.needsEventSubscription()) {
            // Replace any running event subscription with a fresh one.
            EventSubscription subscription = device.subscription;
            // A failure to end the old subscription is logged and does not prevent the new one.
            if (subscription != null) {
                try {
                    subscription.end();
                } catch (Exception e) {
                    CommonUtils.log(Log.ERROR, "Failed to stop subscription due to exception!", e);
                }
            }
            // Cleared before creating the replacement, so if creation or execution throws, the
            // field never points at the ended subscription.
            device.subscription = null;
            Service service = device.upnpDevice.findService(DlnaSinkDevice.SUBSCRIPTION_SERVICE);
            // Without the service, the device is left with no subscription at all.
            if (service != null) {
                try {
                    device.subscription = new EventSubscription(device, service);
                    UpnpServiceHolder.INSTANCE.getControlPoint().execute(device.subscription);
                } catch (Exception e) {
                    CommonUtils.log(Log.ERROR, "Failed to subscribe to GENA due to exception!", e);
                }
            }
        }
    }
}
