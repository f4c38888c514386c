/*
 * Wraps a DelegateInputStream and forwards every InputStream call to it. The three read methods
 * and skip also store any IOException they get in lastError, then rethrow it unchanged so a caller
 * can inspect the failure later. available, mark, markSupported, reset and close pass straight
 * through and record nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/** An input stream that saves the last {@link IOException} thrown. */
public final class ErrorTrackingInputStream extends InputStream {

  /**
   * Shared by all instances; nothing in this class reads or fills it.
   */
  public static final ArrayDeque<ErrorTrackingInputStream> pool = new ArrayDeque<>(0);

  public DelegateInputStream source;
  /**
   * Holds only the most recent failure: a later failure overwrites it, and a successful read
   * leaves it as it was.
   */
  public IOException lastError;

  @Override
  public final int available() {
    return source.available();
  }

  @Override
  public final void close() throws IOException {
      source.close();
  }

  @Override
  public final void mark(int readlimit) {
    source.mark(readlimit);
  }

  @Override
  public final boolean markSupported() {
    return source.markSupported();
  }

  @Override
  public final int read() throws IOException {
    try {
      return source.read();
    } catch (IOException ioe) {
      lastError = ioe;
      throw ioe;
    }
  }

  @Override
  public final synchronized void reset() {
      source.reset();
  }

  @Override
  public final long skip(long n) throws IOException {
    try {
      return source.skip(n);
    } catch (IOException ioe) {
      lastError = ioe;
      throw ioe;
    }
  }

  @Override
  public final int read(byte[] b) throws IOException {
    try {
      return source.read(b);
    } catch (IOException ioe) {
      lastError = ioe;
      throw ioe;
    }
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    try {
      return source.read(b, off, len);
    } catch (IOException ioe) {
      this.lastError = ioe;
      throw ioe;
    }
  }
}
