package unnamed;

import java.util.Comparator;

/**
 * Orders the members of a stereo pair by device id (then sink id), so every pass over a pair
 * sees its members in the same order.
 */
public final class MemberComparator implements Comparator<AirPlaySink> {
    public final int kind;

    public MemberComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(AirPlaySink left, AirPlaySink right) {
        String a = left.hardwareAddress != null ? left.hardwareAddress : "";
        String b = right.hardwareAddress != null ? right.hardwareAddress : "";
        int result = a.compareTo(b);
        return result != 0 ? result : left.id.compareTo(right.id);
    }
}
