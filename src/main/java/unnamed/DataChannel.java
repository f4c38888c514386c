/*
 * Contract for a playable data channel. It covers volume and pause control, position, length and
 * state queries, buffer reads and writes, and seeking that may fail with ChannelException.
 */
package unnamed;

import java.io.IOException;

public interface DataChannel {
    void setVolume(int volume);

    void reset();

    int compare(ByteBuffer2 first, ByteBuffer2 second);

    public void close();

    boolean seekTo(long position) throws ChannelException;

    public boolean isReady();

    public void flush() throws IOException;

    public int getPosition();

    String getName();

    public boolean isOpen();

    String getId();

    public int getLength();

    public boolean isEmpty();

    public boolean isPlaying();

    public void pause();

    public int readInto(ByteBuffer2 buffer);

    public int writeFrom(ByteBuffer2 buffer);

    boolean skipTo(long position) throws ChannelException;
}
