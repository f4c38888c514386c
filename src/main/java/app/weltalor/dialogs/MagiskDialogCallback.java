/*
 * Keeps a DeviceMenuOnClickListener reference as a d_2 implementation; it declares no methods of
 * its own.
 */
package app.weltalor.dialogs;

public final class MagiskDialogCallback implements d.a.a.g_2.d_2 {
	public final DeviceMenuOnClickListener fragment;
    public MagiskDialogCallback(DeviceMenuOnClickListener fragment) {
        this.fragment = fragment;
    }
}
