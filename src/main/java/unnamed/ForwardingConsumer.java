package unnamed;

import android.content.res.Configuration;

/**
 * Forwards one kind of event to FragmentHost. kind fixes the type that obj is cast to, so a
 * mismatched object throws ClassCastException.
 */
public final class ForwardingConsumer implements ep {

    public final int kind;
    public final FragmentHost owner;

    public ForwardingConsumer(FragmentHost fragmentHost, int kind) {
        this.kind = kind;
        this.owner = fragmentHost;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        FragmentHost fragmentHost = this.owner;
        // Every branch acts only while J() returns true, and always passes false.
        switch (kind) {
            case 0: {
                Configuration configuration = (Configuration) obj;
                if (fragmentHost.J()) {
                    fragmentHost.h(false);
                    return;
                }
                return;
            }
            case 1: {
                Integer value = (Integer) obj;
                if (fragmentHost.J()) {
                    int level = value.intValue();
                    // Only level 80 is forwarded; all other levels are ignored.
                    if (level == 80) {
                        fragmentHost.l(false);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                vr0 info = (vr0) obj;
                if (fragmentHost.J()) {
                    boolean mode = info.a;
                    fragmentHost.m(false);
                    return;
                }
                return;
            }
            // Any kind other than 0 to 2 is treated as a dy0 event.
            default: {
                dy0 info = (dy0) obj;
                if (fragmentHost.J()) {
                    boolean mode = info.a;
                    fragmentHost.r(false);
                    return;
                }
                return;
            }
        }
    }
}
