package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class WaveHeader {
    public final int variant;

    public WaveHeader(int variant) {
        this.variant = variant;
    }

    public static void writeAscii(OutputStream out, String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            out.write(value.charAt(i));
        }
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so the least significant byte goes first:
     * 44100 (0xAC44) is written as 44 AC 00 00.
     */
    public static void writeLittleEndianInt(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    // 16-bit stereo PCM at 44.1 kHz, the rate the engine is fed at; the RIFF and data sizes are set near the
    // 32-bit maximum, so the stream has no fixed length.
    public void writeTo(OutputStream out) throws IOException {
        writeAscii(out, "RIFF");
        // The RIFF size is the data size plus 36 header bytes: 0xFFFFFFD3 + 36 = 0xFFFFFFF7.
        writeLittleEndianInt(out, 0xFFFFFFF7);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeLittleEndianInt(out, 16);
        // Two-byte fields are written low byte first: format 1, then 2 channels.
        out.write(1);
        out.write(0);
        out.write(2);
        out.write(0);
        writeLittleEndianInt(out, 44100);
        // Byte rate is 44100 * 2 channels * 2 bytes = 176400, and block align below is 2 * 2 = 4.
        writeLittleEndianInt(out, 176400);
        out.write(4);
        out.write(0);
        out.write(16);
        out.write(0);
        writeAscii(out, "data");
        // Read as unsigned, 0xFFFFFFD3 is 4294967251, the numBytes that toString reports.
        writeLittleEndianInt(out, 0xFFFFFFD3);
    }

    @Override
    public String toString() {
        switch (this.variant) {
            case 0:
                return String.format(
                    "WaveHeader format=%d numChannels=%d sampleRate=%d bitsPerSample=%d numBytes=%d",
                    (short) 1, (short) 2, 44100, (short) 16, 4294967251L
                );
            case 3:
                return "H(s | H(I | \":\" | P))";
            default:
                return super.toString();
        }
    }
}
