/*
 * Buffers bytes arriving from an emitter and hands them out to queued chunk requests in queue
 * order. The constructor registers the decoder as its emitter's downstream. addChunk queues
 * fixed-length requests, and onData serves the head of pendingChunks whenever enough bytes are
 * buffered. Each IndexedValue keeps the byte count in start, a kind in end and the callback in
 * value.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public final class ChunkDecoder implements DataCallback {
    public final LinkedList pendingChunks = new LinkedList();
    public final ByteOrder byteOrder;
    public final ByteBufferList buffer;

    static {
        new Hashtable();
    }

    public ChunkDecoder(DataEmitter s) {
        new ArrayList();
        this.byteOrder = ByteOrder.BIG_ENDIAN;
        this.buffer = new ByteBufferList();
        s.setDownstream(this);
    }

    /**
     * Queues a request to deliver exactly length bytes to handler; the entry's end is 0, which
     * onData treats as a fixed-length read. Lengths of zero or less are not queued.
     */
    public final void addChunk(int length, BytesCallback handler) {
        IndexedValue pair = new IndexedValue(length, 0);
        if (length > 0) {
            pair.value = handler;
            this.pendingChunks.add(pair);
        } else {
            ValidationUtils.fail("length should be > 0");
        }
    }

    @Override
    public final void onData(DataEmitter source, ByteBufferList bb) {
        int size = bb.remaining;
        ByteBufferList converted = this.buffer;
        // Moves every incoming byte into the shared buffer, so bb stays empty until leftovers are
        // handed back at the end.
        bb.transferTo(converted, size);

        // Serves requests only while the buffer holds at least the head entry's start bytes;
        // otherwise the queue is left as it is until more data arrives.
        while (this.pendingChunks.size() > 0 && converted.remaining >= ((IndexedValue) this.pendingChunks.peek()).start) {
            converted.order = this.byteOrder;
            IndexedValue item = (IndexedValue) this.pendingChunks.poll();

            // end 0 means a fixed-length read. Any other value reads up to a zero byte and passes
            // the collected bytes to a ChecksumReader.
            switch (item.end) {
                case 0:
                    byte[] buffer = new byte[item.start];
                    converted.readInto(buffer);
                    ((BytesCallback) item.value).onBytes(buffer);
                    item = null;

                    break;
                default:
                    ByteBufferList chunk = new ByteBufferList();
                    boolean reachedEnd = true;

                    while (converted.buffers.size() > 0) {
                        ByteBuffer piece = converted.removeFirst();
                        piece.mark();
                        int length = 0;

                        // Scans for the zero terminator and counts the bytes before it; mark and
                        // reset return the piece to where the scan began, so none of its bytes are
                        // lost.
                        while (piece.remaining() > 0) {
                            reachedEnd = piece.get() == 0;
                            if (reachedEnd) {
                                break;
                            }
                            ++length;
                        }

                        piece.reset();
                        if (reachedEnd) {
                            converted.addFirst(piece);
                            converted.transferTo(chunk, length);
                            // drop the terminating zero byte
                            converted.readByte();
                            break;
                        }

                        chunk.add(piece);
                    }

                    ((ChecksumReader) item.value).onData(source, chunk);
                    // If no terminator was found, the entry goes back to the head so that the next
                    // data continues it.
                    if (reachedEnd) {
                        item = null;
                    }
            }

            if (item != null) {
                this.pendingChunks.addFirst(item);
            }
        }

        // With no request left, the unconsumed bytes are handed back to bb for the caller.
        if (this.pendingChunks.size() == 0) {
            converted.transferTo(bb, converted.remaining);
        }
    }
}
