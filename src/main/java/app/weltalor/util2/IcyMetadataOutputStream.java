package app.weltalor.util2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * After every metadataInterval bytes of data, inserts either icyHeader (when headerPending) or a
 * single zero byte.
 */
public class IcyMetadataOutputStream extends FilterOutputStream {
    public int metadataInterval;
    public byte[] icyHeader;
    public byte[] buffer;
    public int count;
    public byte[] singleByteBuffer = new byte[1];

    // true requests icyHeader to be written at the next interval boundary
    public boolean headerPending = false;

    public IcyMetadataOutputStream(OutputStream out, int metadataInterval) {
        super(out);

        if (metadataInterval <= 0) {
            throw new IllegalArgumentException("Wrong icy metadata interval!");
        }

        this.metadataInterval = metadataInterval;
        this.buffer = new byte[metadataInterval];
        this.count = 0;
    }

    /**
     * Queues "StreamTitle='title';" for the next interval boundary: one length byte (in 16-byte
     * blocks, at most 255) followed by the text padded with zeros to a whole block.
     */
    public void setMetaData(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min((text.length + 15) / 16, 255);
        byte[] header = new byte[1 + blocks * 16];
        header[0] = (byte) blocks;
        System.arraycopy(text, 0, header, 1, Math.min(text.length, blocks * 16));
        icyHeader = header;
        headerPending = true;
    }

    @Override
    public void close() throws IOException {
        // FilterOutputStream.close calls this class's flush first, so the buffered bytes are
        // written without a metadata byte.
        super.close();
    }

    @Override
    public void flush() throws IOException {
        // Writes the partial interval with no metadata byte and restarts counting. Does not flush
        // out.
        if (count > 0) {
            // Write (count) bytes to stream
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    @Override
    public void write(int writeInt) throws IOException {
        singleByteBuffer[0] = (byte) (writeInt & 0xff);
        this.write(singleByteBuffer, 0, singleByteBuffer.length);
    }

    @Override
    public void write(byte[] buf) throws IOException {
        this.write(buf, 0, buf.length);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        if (len > metadataInterval) {
            // writes longer than one interval are not supported
            throw new IllegalArgumentException("");
        }

        // An exact fill leaves count equal to metadataInterval. That interval and its metadata are
        // written only by the next write.
        if (len <= (metadataInterval - count)) {
            // Just add to buffer
            System.arraycopy(buf, off, buffer, count, len);
            count += len;
        } else {
            // Add what fits to the current buffer
            int lenFirstWrite = metadataInterval - count;
            System.arraycopy(buf, off, buffer, count, lenFirstWrite);
            // Write to stream
            out.write(buffer, 0, metadataInterval);
            if (headerPending) {
                out.write(icyHeader, 0, icyHeader.length);
                headerPending = false;
            } else {
                out.write(new byte[]{0}, 0, 1);
            }

            // Copy rest of data to buffer
            int lenSecondWrite = len - lenFirstWrite;
            System.arraycopy(buf, off + lenFirstWrite, buffer, 0, lenSecondWrite);
            count = lenSecondWrite;
        }
    }
}
