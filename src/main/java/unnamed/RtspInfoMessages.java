/*
 * Handles one RTSP GET /info exchange that carries binary property lists. buildInfoRequest writes
 * the request head followed by a plist body that asks for the "txtAirPlay" qualifier.
 * readInfoResponse pulls exactly one response off a stream and returns the headers, the terminator
 * and the body as one array. parseStatusFlags checks that array again and extracts the statusFlags
 * integer. Both readers share parseContentLength, the 8,192-byte header limit and the 65,536-byte
 * body limit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

public abstract class RtspInfoMessages {
    /**
     * ISO-8859-1 maps each of the four characters to one byte, so offsets in the code can use
     * HEADER_TERMINATOR.length directly.
     */
    public static final byte[] HEADER_TERMINATOR = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    /**
     * Content-Length is taken from the encoded plist, so a 50-byte payload gives "Content-Length:
     * 50". The head, which ends with a blank line, is then followed directly by those bytes.
     */
    public static byte[] buildInfoRequest(AirPlaySink sink) throws IOException {
        NSDictionary infoPlist = new NSDictionary();
        NSArray qualifiers = new NSArray(1);
        qualifiers.setValue(0, "txtAirPlay");
        infoPlist.put("qualifier", qualifiers);
        ByteArrayOutputStream plistBuffer = new ByteArrayOutputStream();
        BinaryPropertyListWriter.write(plistBuffer, infoPlist);

        byte[] infoPlistPayload = plistBuffer.toByteArray();
        String requestHead =
                "GET /info RTSP/1.0\r\n"
                        + "X-Apple-ProtocolVersion: 1\r\n"
                        + "Content-Length: " + infoPlistPayload.length + "\r\n"
                        + "Content-Type: application/x-apple-binary-plist\r\n"
                        + "CSeq: 0\r\n"
                        + "DACP-ID: " + sink.instanceId + "\r\n"
                        + "Active-Remote: " + sink.instanceHash + "\r\n"
                        + "User-Agent: AirPlay/550.10\r\n"
                        + "\r\n";
        byte[] requestHeader = requestHead.getBytes(StandardCharsets.ISO_8859_1);
        byte[] full = new byte[requestHeader.length + infoPlistPayload.length];
        System.arraycopy(requestHeader, 0, full, 0, requestHeader.length);
        System.arraycopy(infoPlistPayload, 0, full, requestHeader.length, infoPlistPayload.length);
        return full;
    }

    /**
     * Reads the status flags from the binary plist body of a complete /info response.
     *
     * @return the device features, or null for any malformed or unsuccessful response
     */
    public static DeviceFeatures parseStatusFlags(byte[] infoResponse) {
        try {
            // This offset equals the header length without the terminator, and the body starts 4
            // bytes later.
            int bodyStart = indexOfHeaderBody(infoResponse);
            if (bodyStart < 0 || bodyStart > 8_192) {
                return null;
            }

            String headers = new String(infoResponse, 0, bodyStart, StandardCharsets.ISO_8859_1);
            String[] lines = headers.split("\r\n");
            // Only a status line beginning "RTSP/1.0 200" is accepted. Any other status yields
            // null.
            if (lines.length == 0 || !lines[0].startsWith("RTSP/1.0 200")) {
                return null;
            }

            int contentLength = parseContentLength(lines);
            if (contentLength < 0 || contentLength > 65_536) {
                return null;
            }
            // For example, a 120-byte response with its terminator at 80 leaves 36 body bytes, so
            // a Content-Length of 40 is rejected. Bytes beyond Content-Length are ignored.
            int bodyLength = infoResponse.length - bodyStart - HEADER_TERMINATOR.length;
            if (bodyLength < contentLength) {
                return null;
            }

            byte[] body = new byte[contentLength];
            System.arraycopy(infoResponse, bodyStart + HEADER_TERMINATOR.length, body, 0, contentLength);
            NSObject decoded = BinaryPropertyListParser.parse(body);
            if (!(decoded instanceof NSDictionary)) {
                return null;
            }

            NSObject statusFlags = ((NSDictionary) decoded).get("statusFlags");
            // The value must be an integer-typed number. A real number or any other plist type
            // gives null.
            if (!(statusFlags instanceof NSNumber) || !((NSNumber) statusFlags).isInteger()) {
                return null;
            }
            return new DeviceFeatures(((NSNumber) statusFlags).longValue());
        } catch (Exception failure) {
            return null;
        }
    }

    /**
     * Reads one byte at a time so nothing past the header is consumed. It then reads exactly
     * Content-Length bytes, leaving the stream just after the body. Returns headers with
     * terminator plus body, the layout parseStatusFlags expects; an early end, oversized headers or
     * a bad length throw IOException.
     */
    public static byte[] readInfoResponse(InputStream input) throws IOException {
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        int headerMatch = 0;
        // Tracks how many terminator bytes have matched so far, so the loop stops on the byte that
        // completes the terminator and never reads into the body.
        while (headerMatch < HEADER_TERMINATOR.length) {
            int next = input.read();
            if (next == -1) {
                throw new IOException("Legacy /info response ended before its headers");
            }
            headers.write(next);
            // The cap is 8,196 bytes, the header limit plus the terminator, and it is the same
            // limit parseStatusFlags applies.
            if (headers.size() > 8_192 + HEADER_TERMINATOR.length) {
                throw new IOException("Legacy /info response headers are too large");
            }
            byte value = (byte) next;
            if (value == HEADER_TERMINATOR[headerMatch]) {
                headerMatch++;
            } else if (value == HEADER_TERMINATOR[0]) {
                headerMatch = 1;
            } else {
                headerMatch = 0;
            }
        }

        byte[] headerBytes = headers.toByteArray();
        String headerText = new String(
                headerBytes,
                0,
                headerBytes.length - HEADER_TERMINATOR.length,
                StandardCharsets.ISO_8859_1
        );
        // A missing or non-numeric Content-Length gives -1, so this throws.
        int contentLength = parseContentLength(headerText.split("\r\n"));
        if (contentLength < 0 || contentLength > 65_536) {
            throw new IOException("Legacy /info response has an invalid content length");
        }
        byte[] body = new byte[contentLength];
        int offset = 0;
        // read may return fewer bytes than requested, so the loop continues until the body is full
        // or the stream ends.
        while (offset < body.length) {
            int read = input.read(body, offset, body.length - offset);
            if (read == -1) {
                throw new IOException("Legacy /info response body is truncated");
            }
            offset += read;
        }

        byte[] response = new byte[headerBytes.length + body.length];
        System.arraycopy(headerBytes, 0, response, 0, headerBytes.length);
        System.arraycopy(body, 0, response, headerBytes.length, body.length);
        return response;
    }

    /**
     * Index 0 is skipped because it is the status line. The name match ignores case and
     * surrounding spaces, and the first Content-Length found wins. A line such as "content-length:
     * 42" gives 42, and an unparsable value gives -1. Negative values pass through and are
     * rejected by the callers.
     */
    public static int parseContentLength(String[] lines) {
        for (int index = 1; index < lines.length; index++) {
            int colon = lines[index].indexOf(':');
            // A colon at position 0 means the line has no name, so the line is skipped.
            if (colon <= 0) {
                continue;
            }
            String name = lines[index].substring(0, colon).trim();
            if (!"content-length".equals(name.toLowerCase(Locale.US))) {
                continue;
            }
            try {
                return Integer.parseInt(lines[index].substring(colon + 1).trim());
            } catch (NumberFormatException failure) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the offset of the first header terminator, or -1 when there is none.
     */
    private static int indexOfHeaderBody(byte[] value) {
        // The bound stops the inner loop from reading past the end. Arrays shorter than 4 bytes
        // return -1 at once.
        for (int offset = 0; offset <= value.length - HEADER_TERMINATOR.length; offset++) {
            boolean match = true;
            for (int index = 0; index < HEADER_TERMINATOR.length; index++) {
                if (value[offset + index] != HEADER_TERMINATOR[index]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return offset;
            }
        }
        return -1;
    }
}
