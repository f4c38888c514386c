/*
 * A group-aware UPnP renderer sink. It picks its stream format from a preference, rewrites MP3
 * stream URLs to a radio scheme, and sets volume through a group rendering service. The first
 * volume change after each configure takes a group-volume snapshot before calling SetGroupVolume.
 * Volume handling falls back to the base renderer whenever the service or an action is missing.
 */
package unnamed;

import android.util.Log;

import app.sinks.sonos.SonosSinkCatalog;
import app.weltalor.WeltaLorApplication;
import app.weltalor.util.CommonUtils;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.model.DIDLObject;

public final class SonosSink extends DlnaSinkDevice {
   public static final String SINK_PREFIX = "Sonos";
   /**
    * True after a successful group-volume snapshot; configure resets it, so the next volume change
    * snapshots again.
    */
   public boolean snapshotTaken;

   public SonosSink(String id) {
      super(id);
      this.snapshotTaken = false;
   }

   @Override
   public final AudioFormat getFormat() {
      int value = WeltaLorApplication.preferences.getInt("sonos_audio_format", 0);
      // Preference value 1 selects WAV; any other value, including the default 0, selects MP3.
      return value == 1 ? AudioFormat.WAV : AudioFormat.MP3;
   }

   @Override
   public final String getPrefix() {
      return "Sonos";
   }

   @Override
   public final boolean supportsVolumeCommand() {
      return true;
   }

   @Override
   public final float getBufferSeconds() {
      // MP3 streams get no buffer; other formats use the stored buffer time, which is 2 seconds
      // when unset.
      return this.format == AudioFormat.MP3 ? 0.0F : WeltaLorApplication.preferences.getFloat("buffer_time_sonos", 2.0F);
   }

   @Override
   public final boolean isMuteSupported() {
      return false;
   }

   @Override
   public final boolean configure(String streamUrl, String coverUrl, String title, String album, AudioFormat format) {
      this.snapshotTaken = false;
      return super.configure(format == AudioFormat.MP3 ? streamUrl.replace("http", "x-rincon-mp3radio") : streamUrl, coverUrl, title, album, format);
   }

   @Override
   public final Class getSinkClass() {
      return SonosSinkCatalog.class;
   }

   @Override
   public final DIDLObject.Class getItemClass() {
      // Marks the stream as an audio broadcast item in the DIDL metadata sent to the renderer.
      return new DIDLObject.Class("object.item.audioItem.audioBroadcast");
   }

   @Override
   public final void applyVolume(long volume) {
      Service service = super.device.findService(new UDAServiceId("GroupRenderingControl"));
      if (service != null) {
         ActionInvocation invocation;
         // The snapshot runs synchronously through run(), so its outcome is known before the
         // volume is set. The flag is set only on success, so a failed snapshot is retried on the
         // next call.
         if (!this.snapshotTaken) {
            CommonUtils.log(Log.DEBUG, "Creating snapshot of group-volume for " + this, null);
            Action snapshotAction = service.getAction("SnapshotGroupVolume");
            if (snapshotAction != null) {
               invocation = new ActionInvocation<>(snapshotAction);
               // Both actions address instance 0 of the group rendering service.
               invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0L));
               new ActionCallback.Default(invocation, RegistryDiscovery.registryHolder.getControlPoint()).run();
               if (invocation.getFailure() == null) {
                  CommonUtils.log(Log.DEBUG, "Successfully created snapshot of group-volume!", null);
                  this.snapshotTaken = true;
               } else {
                  CommonUtils.log(Log.DEBUG, "Failed to create snapshot of group-volume!", null);
               }
            } else {
               CommonUtils.log(Log.ERROR, "SONOS-device has no SnapshotGroupVolume-action, skipping!", null);
            }
         }

         CommonUtils.log(Log.DEBUG, "Setting volume for group " + this, null);
         Action volumeAction = service.getAction("SetGroupVolume");
         if (volumeAction != null) {
            invocation = new ActionInvocation<>(volumeAction);
            invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0L));
            invocation.setInput("DesiredVolume", new UnsignedIntegerTwoBytes(volume));
            ControlPoint controlPoint = RegistryDiscovery.registryHolder.getControlPoint();
            // Unlike the snapshot, the volume change is executed asynchronously by the control
            // point, and its failure is not checked here.
            controlPoint.execute(new ActionCallback.Default(invocation, controlPoint));
         } else {
            CommonUtils.log(Log.ERROR, "SONOS-device has no SetGroupVolume-action, using DLNA-fallback!", null);
            super.applyVolume(volume);
         }
      } else {
         CommonUtils.log(Log.ERROR, "SONOS-device has no GroupRenderingControl-service, using DLNA-fallback!", null);
         super.applyVolume(volume);
      }
   }
}
