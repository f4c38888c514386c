/*
 * Serves audio to stream sinks over HTTP, with one server socket per sink. addSink opens a socket
 * on a free port, starts a thread for the sink, builds stream and artwork URLs from the local IP
 * and port, arms a 20-second connect timeout and asks the sink to configure playback with those
 * URLs. sendAudio then writes each audio buffer to every connected sink whose format fits the
 * data. setSinkConnected tears the sink down, closing the server socket, the output stream and the
 * client socket in that order and clearing each field.
 */
package unnamed;

import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.base.CancelFutureTask;
import app.weltalor.sink.base.ShutdownCallable;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The StreamServer class implements an audio server for streaming data in various formats */
public abstract class StreamServer extends SinkBase {

  public StreamServer() {}

  @Override
  public final void addSink(SinkDevice sink) {
    // Every sink passed here is cast to AbstractStreamSink, so another SinkDevice type fails with
    // a ClassCastException, which is not caught below.
    var streamSink = (AbstractStreamSink) sink;
    streamSink.setState(ConnectionState.CONNECTING);

    CommonUtils.log(Log.DEBUG, "Connecting to client..", null);

    try {
      // get a socket with random port
      streamSink.serverSocket = new ServerSocket(0);

      CommonUtils.log(
          Log.DEBUG,
          new StringBuilder()
              .append("Listening at: ")
              .append(SinkDevice.getLocalIpOrDefault())
              .append(':')
              .append(streamSink.serverSocket.getLocalPort())
              .toString(),
          null);

      Thread serverThread = new Thread(new DispatchRunnable(0, streamSink));
      serverThread.start();

      // configure the sink (connect and start playback)
      var artworkUrl =
          new StringBuilder()
              .append("http://")
              .append(SinkDevice.getLocalIpOrDefault())
              .append(':')
              .append(streamSink.serverSocket.getLocalPort())
              .append("/WeltaLor")
              .append(".png")
              .toString();

      var streamUrl =
          new StringBuilder()
              .append("http://")
              .append(SinkDevice.getLocalIpOrDefault())
              .append(':')
              .append(streamSink.serverSocket.getLocalPort())
              .append("/WeltaLor")
              .toString();

      var title = WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title);

      var trackName =
          WeltaLorApplication.preferences.getString(
              "defaultTrackName",
              new StringBuilder(WeltaLorApplication.getAppContext().getString(R.string.app_name))
                  .append(' ')
                  .append(CommonUtils.getDeviceName())
                  .toString());

      // the stream URL carries the format as extension
      var format = streamSink.getFormat();
      // For example, with port 40000 and format MP3 the URL ends in :40000/WeltaLor.MP3; a null
      // format keeps the URL without an extension.
      streamUrl = format != null ? new StringBuilder(streamUrl).append('.').append(format.name()).toString() : streamUrl;

      // connection timeout
      if (streamSink.timer != null) {
        streamSink.timer.cancel();
      }
      streamSink.timer = new Timer();
      // 20000 ms gives the sink 20 seconds to connect before ConnectTimeoutTask runs;
      // setSinkConnected cancels this timer.
      streamSink.timer.schedule(new ConnectTimeoutTask(streamSink, 1), 20000L);

      if (!streamSink.configure(streamUrl, artworkUrl, title, trackName, format)) {
        // connection fail case
        if (streamSink.timer != null) {
          streamSink.timer.cancel();
        }
        streamSink.timer = new Timer();
        streamSink.setError(new Exception("Cannot start playback!"));
        return;
      }
    } catch (IOException e) {
      streamSink.setError(e);
    } catch (NullPointerException ne) {
      // setSinkConnected sets serverSocket to null, so a disconnect running at the same time can
      // surface here as a NullPointerException; it is logged instead of being reported as an
      // error.
      CommonUtils.log(
          Log.INFO, new StringBuilder().append("Sink ").append(sink).append(" is already going to be disconnected!").toString(), null);
    }
  }

  @Override
  public final void setSinkConnected(SinkDevice sink, boolean updateState) {
    var streamSink = (AbstractStreamSink) sink;

    // prevent timeout to occur
    if (streamSink.timer != null) streamSink.timer.cancel();

    // The state changes only when updateState is true; otherwise resources are closed without any
    // state change.
    if (updateState) {
      streamSink.setState(ConnectionState.DISCONNECTING);
    }

    CommonUtils.log(Log.DEBUG, "Disconnecting from client..", null);
    // stop the connection
    ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
    Future future = executorService.submit(new ShutdownCallable(streamSink));

    // cancel the closing task if it takes too long
    executorService.schedule(
        new CancelFutureTask(future),
        2L,
        TimeUnit.SECONDS);

    try {
      // Blocks until the shutdown task ends or is cancelled after 2 seconds; a cancel makes get
      // throw, the catch below logs it, and teardown goes on either way.
      future.get();
      executorService.shutdownNow();
    } catch (Exception e) {
      executorService.shutdownNow();
      CommonUtils.log(Log.ERROR,
          new StringBuilder()
              .append("Failed to properly close connection due to exception: ")
              .append(e)
              .toString(), null);
    }

    CommonUtils.log(Log.DEBUG, "Stopping server..", null);
    ServerSocket serverSocket = streamSink.serverSocket;
    if (serverSocket != null) {
      // Close the socket and close associated resources.
      try {
        serverSocket.close();
      } catch (IOException e) {
        CommonUtils.log(Log.ERROR, "Exception while stopping server!", e);
      }
      streamSink.serverSocket = null;
    }
    CommonUtils.log(Log.DEBUG, "Initiated stop of server!", null);

    OutputStream outputStream = streamSink.outputStream;
    if (outputStream != null) {
      // close stream
      try {
        outputStream.close();
      } catch (Exception e) {
      }
      // With outputStream null, sendAudio skips this sink and logs an error if its state is still
      // CONNECTED, as it stays when updateState is false.
      streamSink.outputStream = null;
    }
    CommonUtils.log(Log.DEBUG, "Closed stream!", null);

    if (streamSink.socket != null) {
      // close socket
      try {
        streamSink.socket.close();
      } catch (Exception e) {
      }
      streamSink.socket = null;
    }

    CommonUtils.log(Log.DEBUG, "Closed socket!", null);
    CommonUtils.log(Log.DEBUG, "Disconnected from client!", null);

    if (updateState) {
      streamSink.setState(ConnectionState.DISCONNECTED);
    }
  }

  @Override
  public final void stop() {
    // nothing to do
  }

  @Override
  public final boolean isMuteSupported() {
    // The raw double cast lets listeners be iterated as AbstractStreamSink; an empty list gives
    // false.
    for (AbstractStreamSink sink : (CopyOnWriteArrayList<AbstractStreamSink>) (CopyOnWriteArrayList) listeners) {
      if (sink.state == ConnectionState.CONNECTED && sink.format == AudioFormat.MP3) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final boolean isVolumeStepSupported() {
    for (AbstractStreamSink sink : (CopyOnWriteArrayList<AbstractStreamSink>) (CopyOnWriteArrayList) listeners) {
      // True when any connected sink uses a format other than MP3, so a mix of connected MP3 and
      // other sinks makes both this and isMuteSupported true.
      if (sink.state == ConnectionState.CONNECTED && sink.format != AudioFormat.MP3) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final void sendAudio(byte[] buffer, int count, int type) {
    // type 4 is encoded data, type 1 is not sent to these sinks
    boolean isEncoded = type == 4;
    // Only type 4 counts as encoded; every other type except 1 is treated as raw data.
    if (type == 1) return;

    // Converted lazily and shared: with two LPCM sinks and one WAV sink on raw data, convertToLpcm
    // runs once, both LPCM sinks get modBuf and the WAV sink gets buffer as is.
    byte[] modBuf = null;
    for (AbstractStreamSink sink : (CopyOnWriteArrayList<AbstractStreamSink>) (CopyOnWriteArrayList) listeners) {
      try {
        if (sink.state != ConnectionState.CONNECTED) continue;

        // given sink is not initialized for some reason
        if (sink.outputStream == null) {
          CommonUtils.log(Log.ERROR, new StringBuilder().append("Sink is connected but has no socket: ").append(sink).toString(), null);
          continue;
        }

        // determine audio data
        if (sink.format == AudioFormat.LPCM && !isEncoded) {
          // converted buffer, made once for all LPCM sinks
          if (modBuf == null) {
            modBuf = new byte[count];
            CommonUtils.convertToLpcm(buffer, modBuf, count);
          }

          // stream the data
          sink.fillAdditionalBuffer();
          sink.outputStream.write(modBuf, 0, count);
        } else if ((sink.format == AudioFormat.MP3 && isEncoded) || (sink.format == AudioFormat.WAV && !isEncoded)) {
          // stream the data
          sink.fillAdditionalBuffer();
          // MP3 sinks receive only encoded data and WAV sinks only raw data; other pairings, such
          // as LPCM with encoded data, are skipped.
          sink.outputStream.write(buffer, 0, count);
        }
      } catch (IOException e) {
        // A write failure is logged only while the sink is still CONNECTED, so failures from a
        // sink already being torn down stay silent; either way the loop goes on to the next sink.
        if (sink.state == ConnectionState.CONNECTED) {
          CommonUtils.log(Log.ERROR, new StringBuilder().append("Problem with sink ").append(sink).append('!').toString(), e);
        }
      } catch (Exception e) {
        CommonUtils.log(Log.ERROR, new StringBuilder().append("Catched exception with sink ").append(sink).append('!').toString(), e);
      }
    }
  }

  public StreamServer(int ignored) {}
}
