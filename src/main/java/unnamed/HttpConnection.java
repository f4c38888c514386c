/*
 * Holds one HTTP connection's parser, response generator, request and response header sets, and
 * per-request objects, all built once in the constructor and reused across requests. Subclasses
 * run a request in process. flush then commits the status line and headers once and optionally
 * completes the response. resetBuffers returns every per-request object to its starting values
 * before the next request. shouldClose reports when the generator is idle and either the parser or
 * the closing flag says the connection is done, and getBufferSize picks the buffer size from the
 * connector's settings.
 */
package unnamed;

import java.io.IOException;
import java.util.Properties;

public abstract class HttpConnection extends Listener {
  public static final Log2 LOG;
  public static final ThreadLocal CURRENT_CONNECTION;
  public final RequestParser endpoint;
  public final HeaderFields requestBuffer;
  public final HeaderFields responseBuffer;
  public final ProviderInfo httpChannel;
  public int requestNumber;
  public String pathInfo;
  public final ResponseGenerator response;
  public int asyncState = -2;
  public boolean sendingResponse = false;
  public boolean sendingHeaders = false;
  public boolean committed = false;
  public boolean completed = false;
  public boolean closing = false;
  public boolean reset = false;
  public final HttpResponse responseStatus;
  public final RequestUri contentBuffer;
  public final HttpConnector connector;
  public volatile Continuation continuation;
  public volatile HttpOutputStream exchange;
  public final ServerOptions options;

  static {
    // Touches the logging properties before the logger is created
    Properties properties = LogConfig.properties;
    LOG = LogConfig.getLogger(HttpConnection.class.getName());
    CURRENT_CONNECTION = new ThreadLocal<>();
  }

  public HttpConnection(final HttpConnector connector, final ChannelEndPoint listener, final ServerOptions options) {
    super(listener);
    // A plain RequestUri is used only when UriCodec.CHARSET is UTF-8; otherwise the decoding
    // variant is built with that charset.
    this.contentBuffer = "UTF-8".equals(UriCodec.CHARSET) ? new RequestUri() : new EncodedRequestUri(UriCodec.CHARSET);
    this.connector = connector;
    this.endpoint = new RequestParser(connector.getRequestBuffers(), listener, new ConnectionCallback(this, 1));
    this.requestBuffer = new HeaderFields();
    this.responseBuffer = new HeaderFields();
    this.httpChannel = new ProviderInfo(this);
    this.responseStatus = new HttpResponse(this);
    this.response = new ResponseGenerator(connector.getResponseBuffers(), listener);
    // Copied once here, so a later change to options does not reach this generator.
    this.response.sendServerVersion = options.sendServerVersion;
    this.options = options;
  }

  @Override
  public final boolean shouldClose() {
    return this.response.isIdle() && (this.endpoint.isState(-14) || this.closing);
  }

  public abstract void process() throws IOException;

  @Override
  public final void onClosed() {
    HttpConnection.LOG.debug("closed {}", new Object[]{this});
  }

  public final void flush(final boolean flush) {
    try {
      final HeaderFields responseBuffer = this.responseBuffer;
      final ResponseGenerator response = this.response;
      // Headers are completed only on the first flush; later flushes just complete the response
      // when asked to.
      if (!response.isCommitted()) {
        final HttpResponse responseStatus = this.responseStatus;
        response.setResponse(responseStatus.status, responseStatus.reason);
        try {
          if (this.sendingHeaders && responseStatus.status != 100) {
            // A status of 100 keeps the connection persistent even when sendingHeaders is set.
            response.setPersistent(false);
          }
          response.completeHeader(responseBuffer, flush);
        } catch (RuntimeException ex) {
          HttpConnection.LOG.warn("header full: " + ex, new Object[0]);
          responseStatus.reset();
          response.reset();
          response.setResponse(500, null);
          response.completeHeader(responseBuffer, true);
          response.complete();
          throw new HttpStatusException(500);
        }
      }
      if (flush) {
        response.complete();
      }
    } catch (Throwable thrown) {
      // Rethrows whatever was thrown, checked or not, without wrapping it.
      throw sneakyThrow(thrown);
    }
  }

  public final int getBufferSize() {
    final AbstractConnector connector = this.connector;
    final Toggle override = connector.override;
    // A set override toggle decides on its own; the server-wide largeBuffers toggle applies only
    // when there is none.
    final boolean useLargeBuffers = override != null ? override.isEnabled() : connector.server.largeBuffers.isEnabled();
    // Large buffers replace only the default size. If the endpoint reports requestBufferSize, the
    // large size is used; any other positive size is kept; and 0 falls back to requestBufferSize.
    return (useLargeBuffers && this.endPoint.getBufferSize() == connector.requestBufferSize) ?
            connector.largeBufferSize : ((this.endPoint.getBufferSize() > 0) ? this.endPoint.getBufferSize()
            : connector.requestBufferSize);
  }

  public final void resetBuffers() {
    this.endpoint.reset();
    this.endpoint.returnBuffers();
    final HeaderFields requestBuffer = this.requestBuffer;
    requestBuffer.fields.clear();
    requestBuffer.names.clear();
    final ProviderInfo httpChannel = this.httpChannel;
    if (httpChannel.inputState == 2) {
      try {
        throw null;
      } catch (Exception ex) {
        ProviderInfo.LOG.ignore(ex);
      }
    }
    final AsyncState state = httpChannel.continuation;
    // Status 1 or 6 throws before anything below is reset, leaving the async state, request fields
    // and response as they were.
    synchronized (state) {
      final int status = state.status;
      switch (status) {
        case 1:
        case 6: {
          throw new IllegalStateException(state.getStatusString());
        }
        default: {
          state.status = 0;
          state.initial = true;
          state.resumed = false;
          state.expired = false;
          state.cancelTimeout();
          state.timeoutMs = 30000L;
          break;
        }
      }
    }
    httpChannel.asyncSupported = true;
    httpChannel.handled = false;
    // With a context still set this returns early, so the response, its headers and the URI keep
    // their old values.
    if (httpChannel.context != null) {
      ValidationUtils.illegalState("Request in context!");
      return;
    }
    if (httpChannel.attributes != null) {
      httpChannel.attributes.entries.clear();
    }
    httpChannel.characterEncoding = null;
    httpChannel.context = null;
    httpChannel.contextPath = null;
    httpChannel.serverName = null;
    httpChannel.method = null;
    httpChannel.port = 0;
    // Protocol and scheme go back to HTTP/1.1 and http rather than to null.
    httpChannel.protocol = "HTTP/1.1";
    httpChannel.queryEncoding = null;
    httpChannel.queryString = null;
    httpChannel.requestedSessionId = null;
    httpChannel.session = null;
    httpChannel.scheme = "http";
    httpChannel.servletPath = null;
    httpChannel.timeStamp = 0L;
    httpChannel.uri = null;
    httpChannel.inputState = 0;
    this.response.reset();
    this.response.returnBuffers();
    final HeaderFields responseBuffer = this.responseBuffer;
    responseBuffer.fields.clear();
    responseBuffer.names.clear();
    final HttpResponse responseStatus = this.responseStatus;
    responseStatus.status = 200;
    responseStatus.reason = null;
    responseStatus.mimeType = null;
    responseStatus.characterEncoding = null;
    responseStatus.contentType = null;
    responseStatus.outputState = 0;
    final RequestUri contentBuffer = this.contentBuffer;
    contentBuffer.end = 0;
    contentBuffer.fragment = 0;
    contentBuffer.query = 0;
    contentBuffer.param = 0;
    contentBuffer.path = 0;
    contentBuffer.port = 0;
    contentBuffer.host = 0;
    contentBuffer.authority = 0;
    contentBuffer.scheme = 0;
    // All offsets are zeroed and the raw data emptied, so the next parse starts from nothing.
    contentBuffer.raw = RequestUri.EMPTY;
    contentBuffer.rawString = "";
    this.reset = false;
  }

  @Override
  public final String toString() {
    return String.format("%s,g=%s,p=%s,r=%d", super.toString(), this.response, this.endpoint, this.requestNumber);
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so nothing is checked at runtime and the original throwable propagates
    // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
