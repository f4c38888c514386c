package unnamed;

/**
 * Formats of the HTTP stream; the constant's name is the extension of the stream URL.
 */
public enum AudioFormat {
    LPCM("audio/L16;rate=44100;channels=2"),
    MP3("audio/mpeg"),
    WAV("audio/wav");

    public final String mimeType;

    AudioFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
