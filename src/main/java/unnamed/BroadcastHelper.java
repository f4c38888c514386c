package unnamed;

import java.util.Iterator;

import app.weltalor.WeltaLorApplication;

public final class BroadcastHelper {

    /**
     * Limits target to this app's own receivers and sends intent; callers pass the same intent
     * twice.
     */
    public static void send(android.content.Intent target, android.content.Intent intent) {
        target.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Name of a NotificationService MediaProjection state (1 idle, 2 preparing, 3 active).
     */
    public static String stateName(int state) {
        switch (state) {
            case 1:
                return "IDLE";
            case 2:
                return "PREPARING";
            case 3:
                return "ACTIVE";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /**
     * The exception for a list entry the caller does not support; the caller throws it.
     */
    public static UnsupportedOperationException unsupportedEntry(Iterator<?> entries) {
        return new UnsupportedOperationException("Unsupported entry: " + entries.next());
    }

    /**
     * Appends the parts in order; callers may append more to the result.
     */
    public static StringBuilder buildMessage(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
