/*
 * Reads one stage of a frame per callback, following the WebSocket frame layout. Stages share
 * state through fields on FrameParser: the length byte sets masked, length and lengthSize, the
 * mask stage fills mask, and the payload stage fills payload. Each branch calls parser.readNext so
 * the parser asks for the next piece, even after an error.
 */
package unnamed;

import java.io.IOException;

/**
 * Reads one part of a frame (opcode, length, extended length, mask or payload),
 * chosen by {@link #state}, and hands it to the parser.
 */
public final class FrameStageCallback implements DataCallback {
    
    /**
     * Fixed at construction, so each instance always handles the same stage regardless of
     * parser.stage.
     */
    public final int state;

    public final FrameParser owner;

    public FrameStageCallback(FrameParser owner, int state)
    {
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final void onData(DataSource source, DataBuffer buffer)
    {
        int state = this.state;
        // Stage number used for the payload, the default branch below.
        int payloadStage = 4;
        boolean masked = false;
        FrameParser parser = this.owner;

        switch (state) {
            case 0:
                try {
                    FrameParser.parseOpcode(parser, buffer.readByte());
                } catch (FrameException e) {
                    // Parse errors go to the socket's error callback when one is set and are
                    // printed, but reading still moves on.
                    ErrorCallback callback = (ErrorCallback) parser.socket.errorCallback;
                    if (callback != null) {
                        callback.onError(e);
                    }
                    e.printStackTrace();
                }
                parser.readNext();
                break;
            case 1:
                {
                    byte n = buffer.readByte();
                    // The high bit of the second header byte is the mask flag, and the low seven
                    // bits are the length or a 126/127 marker.
                    if ((n & 0x80) == 128) {
                        masked = true;
                    }
                    parser.masked = masked;
                    int length = n & 0x7F;
                    parser.length = length;
                    if (length >= 0 && length <= 125) {
                        // short length: go on to the mask or straight to the payload
                        parser.stage = masked ? 3 : payloadStage;
                    }
                    else {
                        // 126 means a 2-byte extended length, 127 an 8-byte one
                        parser.lengthSize = length == 126 ? 2 : 8;
                        parser.stage = 2;
                    }
                    parser.readNext();
                    break;
                }
            case 2:
                {
                    // Reads exactly 2 or 8 bytes, as chosen by the marker in the previous stage.
                    byte[] array = new byte[parser.lengthSize];
                    buffer.read(array);
                    try {
                        FrameParser.parseLength(parser, array);
                    } catch (FrameException e) {
                        ErrorCallback callback = (ErrorCallback) parser.socket.errorCallback;
                        if (callback != null) {
                            callback.onError(e);
                        }
                        e.printStackTrace();
                    }
                    parser.readNext();
                    break;
                }
            case 3:
                // Stores the 4-byte masking key on the parser for use when the payload is
                // delivered.
                buffer.read(parser.mask = new byte[4]);
                parser.stage = 4;
                parser.readNext();
                break;
            default:
                // Payload buffer is sized from parser.length, which the length stages set before
                // this runs.
                buffer.read(parser.payload = new byte[parser.length]);
                try {
                    FrameParser.deliverPayload(parser);
                } catch (IOException e) {
                    ErrorCallback callback = (ErrorCallback) parser.socket.errorCallback;
                    if (callback != null) {
                        callback.onError(e);
                    }
                    e.printStackTrace();
                }
                // Resets to the opcode stage so the next bytes begin a new frame.
                parser.stage = 0;
                parser.readNext();
                break;
        }
    }

    
}
