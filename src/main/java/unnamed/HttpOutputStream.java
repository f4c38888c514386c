/*
 * Adapts an OutputStream onto a connection's ResponseGenerator: each write wraps its bytes in a
 * buffer and passes them to writeBuffer, which waits for room, adds the content and blocks until
 * the generator has taken it. flush and close push uncommitted output through the connection, and
 * commit then waits, bounded by a deadline, for the generator's queued content to drain.
 * writeContent and setContentBuffer instead hand a complete body to the generator at once and
 * refuse to run once content is present. The closed flag is checked by the write paths and set
 * only by close.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

public final class HttpOutputStream extends OutputStream {
   public boolean closed;
   public org.eclipse.jetty.io.b buffer;
   /**
    * connection and response hold the same owner object; channel is that owner's response
    * generator.
    */
   public final HttpConnection connection;
   public final HttpConnection response;
   public final ResponseGenerator channel;

   static {
      // Loading this bundle during class initialisation makes a missing javax.servlet.LocalStrings
      // fail class loading with MissingResourceException.
      ResourceBundle.getBundle("javax.servlet.LocalStrings");
   }

   public HttpOutputStream(HttpConnection owner) {
      this.connection = owner;
      this.response = owner;
      this.channel = owner.response;
   }

   @Override
   public final void close() throws IOException {
      // closed is set only after the flush succeeds, so a close that throws leaves the stream open
      // for another attempt.
      if(!this.closed) {
         if(!this.channel.isCommitted()) {
            this.connection.flush(true);
         } else {
            // Once committed, flushBuffer also runs; any IOException that is not already a
            // ChannelException is wrapped in one.
            try {
               this.connection.flush(false);
               this.connection.response.flushBuffer();
            } catch (IOException e) {
               throw !(e instanceof ChannelException) ? new ChannelException(e) : e;
            }
         }

         this.closed = true;
      }
   }

   public final void commit() throws IOException {
      // The deadline is the response buffer size added to the current time in milliseconds, so a
      // buffer size of 8192 allows at most 8192 ms of waiting.
      long deadline = this.response.getBufferSize();
      ResponseGenerator generator = this.channel;
      DataChannel endPoint = generator.endPoint;
      long now = System.currentTimeMillis();
      deadline += now;
      ByteBuffer2 content = generator.content;
      ByteBuffer2 pending = generator.buffer;
      // Waits only if either buffer holds data (v() above zero) or the generator's buffer is full.
      // The loop stops at the deadline, when both buffers drain, or when the endpoint closes or
      // reports empty.
      if(content != null && ((org.eclipse.jetty.io.a)content).v() > 0 || pending != null && ((org.eclipse.jetty.io.a)pending).v() > 0 || generator.isBufferFull()) {
         generator.flushBuffer();

         while(now < deadline && (content != null && ((org.eclipse.jetty.io.a)content).v() > 0 || pending != null && ((org.eclipse.jetty.io.a)pending).v() > 0) && endPoint.isOpen() && !endPoint.isEmpty()) {
            generator.blockForOutput(deadline - now);
            now = System.currentTimeMillis();
         }
      }

   }

   public final void writeContent(Object content) throws IOException {
      if(this.closed) {
         io.sentry.cache.tape.g.c("Closed");
      } else if(this.channel.contentWritten > 0L) {
         ValidationUtils.illegalState("!empty");
      } else {
         ResourceContent resource;
         // A ResourceContent sets Content-Length from its own length, and its inner content is
         // then written in its place.
         if(content instanceof ResourceContent) {
            resource = (ResourceContent)content;
            HeaderFields fields = this.connection.responseFields;
            HeaderKey key = HeaderNames.CONTENT_LENGTH;
            long length = resource.getContentLength();
            String lengthText = HeaderFields.formatLong(length);
            fields.put(key, new org.eclipse.jetty.io.b(lengthText));
            content = resource.getContent();
         } else {
            resource = null;
         }

         if(content instanceof ByteBuffer2) {
            this.channel.addContent((ByteBuffer2)content, true);
            this.connection.flush(true);
         } else if(content instanceof InputStream) {
            InputStream stream = (InputStream)content;
            // The stream is copied chunk by chunk: each pass asks the generator for free space,
            // reads up to that much, commits it and flushes, until readFrom returns a negative
            // count.
            try {
               int space = this.channel.prepareUncheckedAddContent();
               int read = this.channel.buffer.readFrom(space, stream);

               while(read >= 0) {
                  this.channel.completeUncheckedAddContent();
                  this.connection.exchange.flush();
                  space = this.channel.prepareUncheckedAddContent();
                  read = this.channel.buffer.readFrom(space, stream);
               }

               this.channel.completeUncheckedAddContent();
               this.connection.exchange.flush();
            } finally {
               // A stream taken from a ResourceContent is released through the resource rather
               // than closed directly.
               if(resource != null) {
                  resource.release();
               } else {
                  stream.close();
               }
            }
         } else {
            ValidationUtils.fail("unknown content type?");
         }
      }
   }

   @Override
   public final void flush() throws IOException {
      if(!this.channel.isCommitted()) {
         this.connection.flush(false);
      }

      this.commit();
   }

   public final void setContentBuffer(org.eclipse.jetty.io.a content) {
      ResponseGenerator generator = this.channel;
      // Allowed only in generator state 0 with content allowed, nothing pending, and neither
      // chunked nor head; any other case throws IllegalStateException.
      if(!generator.noContent && generator.state == 0) {
         ByteBuffer2 current = generator.content;
         if((current == null || ((org.eclipse.jetty.io.a)current).v() <= 0) && !generator.bufferChunked && !generator.head) {
            // The buffer becomes the last and whole body: the content length and written count
            // both take its v(), so a 512-byte buffer sets both to 512.
            generator.last = true;
            generator.content = content;
            generator.bypass = true;
            generator.state = 3;
            generator.contentLength = content.v();
            generator.contentWritten = generator.contentLength;
         } else {
            throw new IllegalStateException();
         }
      } else {
         throw new IllegalStateException();
      }
   }

   public final void writeBuffer(org.eclipse.jetty.io.b data) throws IOException {
      if(this.closed) {
         io.sentry.cache.tape.g.c("Closed");
      } else {
         ResponseGenerator generator = this.channel;
         DataChannel endPoint = generator.endPoint;
         endPoint = generator.endPoint;
         if(!endPoint.isOpen()) {
            throw new ChannelException(0);
         } else {
            // While the generator buffer is full, block for output up to the buffer size, then
            // re-check closed and the endpoint before trying again.
            while(true) {
               if(generator.isBufferFull()) {
                  generator.blockForOutput(this.response.getBufferSize());
                  if(!this.closed) {
                     if(!endPoint.isOpen()) {
                        throw new ChannelException(0);
                     }
                     continue;
                  }

                  io.sentry.cache.tape.g.c("Closed");
                  return;
               }

               generator.addContent(data, false);
               long contentLength = generator.contentLength;
               // Reaching a non-negative content length ends the response by flushing and closing;
               // a negative length skips this check.
               if(contentLength >= 0L && generator.contentWritten >= contentLength) {
                  this.flush();
                  this.close();
               } else if(generator.isBufferFull()) {
                  this.response.flush(false);
               }

               // Returns only once the generator has taken all of data or the endpoint has closed.
               while(data.v() > 0 && endPoint.isOpen()) {
                  generator.blockForOutput(this.response.getBufferSize());
               }
               break;
            }

         }
      }
   }

   @Override
   public final void write(int value) throws IOException {
      // One one-byte buffer is kept and cleared for each single-byte write rather than allocated
      // per call.
      org.eclipse.jetty.io.a single = this.buffer;
      if(single == null) {
         this.buffer = new org.eclipse.jetty.io.b(1);
      } else {
         single.clear();
      }

      this.buffer.A((byte)value);
      this.writeBuffer(this.buffer);
   }

   @Override
   public final void write(byte[] bytes) throws IOException {
      org.eclipse.jetty.io.b wrapped = new org.eclipse.jetty.io.b(bytes);
      this.writeBuffer(wrapped);
   }

   @Override
   public final void write(byte[] bytes, int offset, int length) throws IOException {
      org.eclipse.jetty.io.b wrapped = new org.eclipse.jetty.io.b(offset, length, bytes, 2);
      this.writeBuffer(wrapped);
   }
}
