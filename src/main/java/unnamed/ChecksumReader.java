package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

/**
 * stage decides what onResult receives: 0 is a 2-byte length, and any other value is the stored
 * checksum.
 */
public final class ChecksumReader implements q11, ns {
    public final mc1 session;
    public final int stage;

    public ChecksumReader(mc1 session, int stage) {
        this.stage = stage;
        this.session = session;
    }

    @Override
    public void onData(os emitter, dj buffers) {
        mc1 state = this.session;
        ChecksumInflater inflater = (ChecksumInflater) state.m;
        // When i is set, every buffer is added to the CRC before it is released. The buffers are
        // drained in either case.
        if (state.i) {
            while (buffers.a.size() > 0) {
                ByteBuffer byteBuffer = buffers.m();
                CRC32 checksum = inflater.checksum;
                checksum.update(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), byteBuffer.remaining());
                dj.k(byteBuffer);
            }
        }
        buffers.l();
        // After the data comes a 2-byte chunk, handled at stage 2 as the checksum.
        if (state.i) {
            ((ChunkDecoder) state.l).addChunk(2, new ChecksumReader(state, 2));
            return;
        }
        inflater.verifyChecksum = false;
        inflater.g((os) state.k);
    }

    @Override
    public void onResult(Object obj) {
        int stage = this.stage;
        mc1 state = this.session;
        switch (stage) {
            case 0: {
                byte[] data = (byte[]) obj;
                if (state.i) {
                    ((ChecksumInflater) state.m).checksum.update(data, 0, 2);
                }
                ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
                ((ChunkDecoder) state.l).addChunk(PairingHttp.readShort(data) & '\uffff', new DispatchWrapper(11, this));
                return;
            }
            default: {
                byte[] data = (byte[]) obj;
                ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
                short value = PairingHttp.readShort(data);
                ChecksumInflater inflater = (ChecksumInflater) state.m;
                // Only the low 16 bits of the CRC32 are compared. Example: CRC 0x1234ABCD matches
                // a stored 0xABCD.
                if (((short) ((int) inflater.checksum.getValue())) != value) {
                    inflater.a(new IOException("CRC mismatch"));
                    return;
                }
                inflater.checksum.reset();
                inflater.verifyChecksum = false;
                inflater.g((os) state.k);
                return;
            }
        }
    }
}
