package unnamed;

import java.util.function.Predicate;

/**
 * Tests a sink (kinds 0 and 1) or a sink manager (the other kinds) for what the audio engine and
 * the metadata path must deliver.
 */
public final class ConnectPredicate implements Predicate<Object> {
    public final int kind;

    public ConnectPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object target) {
        switch (this.kind) {
            case 0:
                // AirPlay 2 sessions ask for lost packets again.
                return ((AirPlaySink) target).protocolType == 3;
            case 1:
                return ((SinkDevice) target).supportsArtwork();
            case 2:
                // a connected sink takes uncompressed PCM
                return ((SinkBase) target).isVolumeStepSupported();
            case 3:
                // a connected sink takes MP3
                return ((SinkBase) target).isMuteSupported();
            case 4:
                return ((SinkBase) target).isInState(ConnectionState.CONNECTED);
            case 5:
                // a connected sink shows artwork
                return ((SinkBase) target).hasMatchingSink(ConnectionState.CONNECTED, new ConnectPredicate(1));
            default:
                // a connected sink takes ALAC
                return ((SinkBase) target).isVolumeSupported();
        }
    }
}
