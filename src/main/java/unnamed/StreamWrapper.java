/*
 * Sits between a source DataEmitter and a downstream DataCallback, forwarding data and delegating
 * close, flush, isOpen and getInfo to the source. setSource must run before those delegating
 * calls, since they use source without a null check.
 */
package unnamed;

public abstract class StreamWrapper implements DataCallback, DataEmitter {
    public DataEmitter source;
    public DataCallback downstream;
    public ErrorCallback errorCallback;
    public boolean failed;

    public StreamWrapper() {
    }

    /**
     * Detaches the previous source first so it no longer delivers here. It then becomes the new
     * source's downstream and sets a DispatchWrapper over this wrapper as the source's error
     * callback.
     */
    public void setSource(DataEmitter stream) {
        DataEmitter s;
        if ((s = this.source) != null) {
            s.setDownstream(null);
        }

        this.source = stream;
        stream.setDownstream(this);
        this.source.setCallback(new DispatchWrapper(7, this));
    }

    /**
     * Reports only the first failure. Later calls do nothing, even when no callback was set at the
     * time of the first one.
     */
    public void fail(Exception ex) {
        if (!this.failed) {
            this.failed = true;
            if (this.errorCallback != null) {
                this.errorCallback.onError(ex);
            }
        }
    }

    @Override
    public final void close() {
        this.source.close();
    }

    @Override
    public ResolveCallback getInfo() {
        return this.source.getInfo();
    }

    @Override
    public final void flush() {
        this.source.flush();
    }

    @Override
    public final ErrorCallback getErrorCallback() {
        return this.errorCallback;
    }

    @Override
    public final boolean isOpen() {
        return this.source.isOpen();
    }

    @Override
    public final void setDownstream(DataCallback downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void setCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public final DataCallback getDownstream() {
        return this.downstream;
    }

    @Override
    public void onData(DataEmitter emitter, ByteBufferList payload) {
        EmitterUtils.emitAll(this, payload);
    }
}
