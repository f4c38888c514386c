/*
 * Handles clicks on a device list entry. Action 0 passes item to the owner's host as the selected
 * sink, action 1 shares the item's MP3 stream URL as plain text, and any other value shares its
 * WAV URL. Both share branches build a SEND intent carrying the calling package and, when one is
 * found, the calling activity under both androidx and support-library extra keys. They then open a
 * system chooser from the host's context.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

public final class ShareClickListener implements View.OnClickListener {

    public final DeviceListAdapter owner;
    public final SinkDevice item;
    /**
     * 0 selects, 1 shares the MP3 URL, and anything else shares the WAV URL.
     */
    public final int action;

    public ShareClickListener(DeviceListAdapter owner, SinkDevice item, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                this.owner.host.onSinkSelected(item);
                break;
            }
            case 1: {
                // Sharing casts item to HttpSink, so share actions need an item of that type.
                Context context = owner.host.getContext();
                Intent intent = new Intent().setAction("android.intent.action.SEND");
                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.addFlags(524288);
                // Look for the activity behind the context wrappers
                Context base = context;
                Activity activity = null;
                // Walks getBaseContext() down the wrapper chain and stops at the first Activity.
                // When the chain ends at a context that is not a wrapper, activity stays null and
                // no calling-activity extras are added.
                while (base instanceof ContextWrapper) {
                    if (base instanceof Activity) {
                        activity = (Activity) base;
                        break;
                    }
                    base = ((ContextWrapper) base).getBaseContext();
                }
                if (activity != null) {
                    ComponentName componentName = activity.getComponentName();
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                }
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", (CharSequence) ((HttpSink) item)
                        .getStreamUrl(AudioFormat.MP3));
                intent.setAction("android.intent.action.SEND");
                // The text share carries no stream or clip data, so any such extra and the clip
                // are cleared before the chooser is built.
                intent.removeExtra("android.intent.extra.STREAM");
                intent.setClipData(null);
                intent.setFlags(intent.getFlags() & ~1);
                context.startActivity(Intent.createChooser(intent, null));
                break;
            }
            default: {
                // Same construction as case 1, differing only in the stream format requested.
                Context context = owner.host.getContext();
                Intent intent = new Intent().setAction("android.intent.action.SEND");
                intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                intent.addFlags(524288);
                // Look for the activity behind the context wrappers
                Context base = context;
                Activity activity = null;
                // Same wrapper walk as in case 1.
                while (base instanceof ContextWrapper) {
                    if (base instanceof Activity) {
                        activity = (Activity) base;
                        break;
                    }
                    base = ((ContextWrapper) base).getBaseContext();
                }
                if (activity != null) {
                    ComponentName componentName = activity.getComponentName();
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                }
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", (CharSequence) ((HttpSink) item)
                        .getStreamUrl(AudioFormat.WAV));
                intent.setAction("android.intent.action.SEND");
                intent.removeExtra("android.intent.extra.STREAM");
                intent.setClipData(null);
                intent.setFlags(intent.getFlags() & ~1);
                context.startActivity(Intent.createChooser(intent, null));
                break;
            }
        }
    }
}
