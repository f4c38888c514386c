/*
 * Serves one HTTP connection on a StreamSink. Request lines mentioning PNG or JPEG get an image
 * and are closed. Other request lines choose a StreamFormat, the header lines are scanned for ICY
 * support, client quirks and a WAV range, and response headers follow. A GET attaches the socket
 * and an output stream to the sink under its lock, marks it CONNECTED, then blocks until the
 * client leaves, arms a 4000 ms reconnect timeout and releases the output.
 */
package app.weltalor.sink.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.firetv.FireTvSink;
import app.weltalor.sinks.SinkManager;
import app.weltalor.sinks.chromecast.ChromecastSink;
import app.weltalor.trial.R;
import app.weltalor.util2.IcyMetadataOutputStream;
import app.weltalor.util2.WavHeaderWriter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Objects;
import java.util.Timer;

public final class ClientHandler implements Runnable {
    public final StreamSink server;
    public final Socket socket;

    public ClientHandler(StreamSink server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            server.toString();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream()));

            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream()));

            // Every response carries status 200. Each branch below writes the blank line that ends
            // its own header block.
            writer.write("HTTP/1.1 200 OK\r\n");

            try {
                final Context context = WeltaLorApplication.getAppContext();
                final PackageInfo info = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0);
                // If the package lookup fails, the Server header is simply left out.
                writer.write("Server: " + context.getString(R.string.app_name) + "/" +
                        info.versionName + "\r\n");
            }
            catch (final PackageManager.NameNotFoundException ignored) {}

            // req stays empty when the client closes before sending a line (readLine returns
            // null), and an empty line matches no image or format. Upper-casing makes the matching
            // case-insensitive: "get /live.wav" becomes "GET /LIVE.WAV" and matches WAV.
            String req = "";
            try {
                req = reader.readLine().toUpperCase();
            }
            catch (final NullPointerException e) {
                e.toString();
            }

            // The image checks run before format matching, so PNG anywhere in the request line
            // wins. Only GET gets a body, and other methods get headers only. "WELTALOR" in the
            // line selects the app logo; otherwise the artwork is sent.
            if (req.contains("PNG")) {
                writer.write("Content-Type: image/png\r\n");
                writer.write("\r\n");
                writer.flush();
                if (req.startsWith("GET ")) {
                    if (req.contains("WELTALOR")) {
                        socket.getOutputStream().write(SinkManager.getAppLogoPng());
                    } else {
                        socket.getOutputStream().write(SinkManager.getArtworkPng());
                    }
                }
                socket.getOutputStream().flush();
                socket.close();
                return;
            }

            if (req.contains("JPEG")) {
                writer.write("Content-Type: image/jpeg\r\n");
                writer.write("\r\n");
                writer.flush();
                if (req.startsWith("GET ")) {
                    // Each JPEG GET decodes the bundled default artwork again and compresses it at
                    // quality 100.
                    final Bitmap bitmap = BitmapFactory.decodeResource(WeltaLorApplication.getAppContext().getResources(), R.drawable.ic_default_artwork);
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    socket.getOutputStream().write(stream.toByteArray());
                }
                socket.getOutputStream().flush();
                socket.close();
                return;
            }

            // The first format in declaration order whose name appears in the request line is
            // chosen.
            for (final StreamSink.StreamFormat format : StreamSink.StreamFormat.values()) {
                if (req.contains(format.name())) {
                    server.format = format;
                    break;
                }
            }

            // The format is replaced only on a match, so a request naming no format reuses the
            // sink's earlier format. The connection is dropped only when no format has ever been
            // set.
            if (server.format == null) {
                socket.close();
                return;
            }

            // For Chromecast and Fire TV, closing the previous client's input stream closes that
            // socket. Its handler's blocking read loop then ends and it releases the sink lock
            // this handler waits on below.
            if ((server instanceof ChromecastSink || server instanceof FireTvSink) &&
                    server.socket != null) {
                try {
                    server.socket.getInputStream().close();
                }
                catch (final Exception ignored) {}
            }

            Objects.toString(server.format);
            server.toString();
            String data;
            boolean icyMetadata = false;
            boolean legacyClient = false;
            boolean kodiClient = false;
            boolean kodiClientSkipGet = false;
            boolean skipWavHeader = false;

            // Header lines are read until a blank line or the end of the stream, and lowercased so
            // the checks are case-insensitive.
            while ((data = reader.readLine()) != null && !data.isEmpty()) {
                data = data.toLowerCase();

                // Any line holding both "icy-metadata" and a "1" counts, for example
                // "icy-metadata: 1".
                if (data.contains("icy-metadata") && data.contains("1")) {
                    icyMetadata = true;
                }

                // J. River and Music Player Daemon are legacy for every format except MP3, and
                // GStreamer only for LPCM. Legacy clients lose ICY metadata below.
                if (server.format != StreamSink.StreamFormat.MP3) {
                    if (data.contains("j. river") || data.contains("music player daemon")) {
                        legacyClient = true;
                    }
                }

                if (server.format == StreamSink.StreamFormat.LPCM) {
                    if (data.contains("gstreamer")) {
                        legacyClient = true;
                    }
                }

                // A range starting at byte 44 means the client wants the data after the 44-byte
                // WAV header, so the header is not written.
                if (server.format == StreamSink.StreamFormat.WAV &&
                    data.contains("range: bytes=44-")) {
                    skipWavHeader = true;
                }

                if (data.contains("user-agent: kodi")) {
                    kodiClient = true;
                    kodiClientSkipGet = true;
                }
            }

            // WAV to Fire TV is treated like Kodi only for leaving out Content-Length.
            // kodiClientSkipGet stays false, so the GET is still served.
            if (server.format == StreamSink.StreamFormat.WAV &&
                    server instanceof FireTvSink) {
                kodiClient = true;
            }

            if (legacyClient) {
                server.toString();
                icyMetadata = false;
            }

            if (icyMetadata) {
                server.hidden = true;
                server.toString();
            }

            writer.write("Content-Type: " + server.format.mimeType + "\r\n");
            writer.write("contentFeatures.dlna.org: DLNA.ORG_PN=" + server.format.name() +
                ";DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n");
            writer.write("transferMode.dlna.org: Streaming\r\n");
            writer.write("Accept-Ranges: none\r\n");
            writer.write("Connection: close\r\n");
            writer.write("Cache-Control: no-cache,no-store,must-revalidate,max-age=0\r\n");

            // 4294967295 is 2^32 − 1, the largest size a 32-bit WAV length can describe. Kodi
            // clients and WAV on Fire TV get no length.
            if (server.format == StreamSink.StreamFormat.WAV && !kodiClient) {
                writer.write("Content-Length: " + 4294967295L +
                        "\r\n");
            }

            // The interval must equal the 8192 given to IcyMetadataOutputStream, because the
            // client counts that many audio bytes between metadata blocks.
            if (icyMetadata) {
                writer.write("Icy-metaint: " + 8192 +
                        "\r\n");
            }

            writer.write("\r\n");
            writer.flush();

            // A Kodi GET is served only while the sink has no output. A second Kodi request during
            // a stream gets headers only and is closed.
            if (req.startsWith("GET ") && (!kodiClientSkipGet || server.output == null)) {
                // The lock is held for the whole session, so a second GET waits here until the
                // first handler's read loop ends.
                synchronized (server) {
                    try {
                        // A client that arrives in time cancels the reconnect timeout armed after
                        // the previous disconnect.
                        if (server.timeoutTimer != null) {
                            server.timeoutTimer.cancel();
                        }

                        server.socket = socket;

                        if (icyMetadata) {
                            server.output = new IcyMetadataOutputStream(new BufferedOutputStream(
                                    server.socket.getOutputStream()), 8192);
                        }
                        else {
                            server.output = new BufferedOutputStream(server.socket.
                                    getOutputStream());
                        }

                        // The header is 44 bytes: 12 for RIFF, size and WAVE, 8 for "fmt " and 16,
                        // 16 for the format fields, and 8 for "data" and its size. The data size
                        // is 4294967295 − 44 = 4294967251.
                        if (server.format == StreamSink.StreamFormat.WAV &&
                                !skipWavHeader) {
                            WavHeaderWriter.writeString(server.output, "RIFF");
                            // The RIFF size is 4294967295 − 8 = 4294967287. The int cast keeps the
                            // low 32 bits, 0xFFFFFFF7.
                            WavHeaderWriter.writeInt(server.output, (int) 4294967287L);
                            WavHeaderWriter.writeString(server.output, "WAVE");
                            WavHeaderWriter.writeString(server.output, "fmt ");
                            WavHeaderWriter.writeInt(server.output, 16);
// Type of RIFF file (PCM)
                            server.output.write((1 >> 0) & 0xFF);
                            // Each 16-bit field is written low byte first. The shift by 8 gives 0
                            // for these small values.
                            server.output.write((1 >> 8) & 0xFF);
// Number of Channels
                            server.output.write((2 >> 0) & 0xFF);
                            server.output.write((2 >> 8) & 0xFF);
// Sample Rate
                            WavHeaderWriter.writeInt(server.output, 44100);
// (Sample Rate * BitsPerSample * Channels) / 8
                            WavHeaderWriter.writeInt(server.output, 176400);
// (BitsPerSample * Channels) / 8
                            server.output.write((4 >> 0) & 0xFF);
                            // Worked: 44100 × 16 × 2 / 8 = 176400 bytes per second above, and 16 ×
                            // 2 / 8 = 4 bytes per frame here.
                            server.output.write((4 >> 8) & 0xFF);
// Bits per sample
                            server.output.write((16 >> 0) & 0xFF);
                            server.output.write((16 >> 8) & 0xFF);
// Sub-chunk indicating the start of the audio data
                            WavHeaderWriter.writeString(server.output, "data");
// Size of the audio data
                            WavHeaderWriter.writeInt(server.output, (int) 4294967251L);
                        }

                        // headerSent is reset for each new connection before the state becomes
                        // CONNECTED.
                        server.headerSent = false;
                        server.setState(Sink.State.CONNECTED);

                        // Reads and discards client input until the client closes or a read fails.
                        // This is what keeps the handler, and the lock, busy for the stream's
                        // lifetime.
                        while ((data = reader.readLine()) != null) {
                        }
                    }
                    catch (final Exception e) {
                        e.toString();
                    }

                    // If the sink is still CONNECTED after the client leaves, a fresh Timer fires
                    // ReconnectTimeoutTask after 4000 ms, replacing any older timer.
                    if (server.state == Sink.State.CONNECTED) {
                        server.toString();
                        server.toString();

                        if (server.timeoutTimer != null) {
                            server.timeoutTimer.cancel();
                        }

                        server.timeoutTimer = new Timer();
                        server.timeoutTimer.schedule(new ReconnectTimeoutTask(
                                server, 4000), 4000);
                    }
                    else {
                        server.toString();
                    }

                    // Nulling output marks the sink as having no active stream, which the Kodi
                    // check above relies on.
                    if (server.output != null) {
                        try {
                            server.output.close();
                        }
                        catch (final Exception ignored) {}
                        server.output = null;
                    }
                }
            }
            socket.close();
        }
        catch (final IOException ignored) {
            try {
                socket.close();
            }
            catch (final IOException closeIgnored) {}
        }
    }
}
