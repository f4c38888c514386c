/*
 * Implements many small callback interfaces in one class. It encodes and copies the raw bytes of a
 * GIF drawable, broadcasts a license-status intent, and logs profile-installer results by code.
 * Most of the other overrides return fixed values such as -1, 1, a default strategy or a new
 * instance. `sdkLevel` is set by the constructor and only controls logging: at 28 `logDiagnostics`
 * and `onInstallResult` log nothing.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

public class ErrorReporter2 implements ResourceEncoder, SizeProvider, ResourceTransformer, DecoderFactory, Provider, EncodeStrategyResolver, SourceConsumer, KeyUpdater, InstallResultListener, Measurable
{
    /**
     * Gates logging: any value other than 28 turns logging on. The two-argument constructor always
     * sets 8.
     */
    public final int sdkLevel;

    public ErrorReporter2(final SinkStatusTracker sinkStatusTracker, final FragmentHost fragmentHost) {
        this.sdkLevel = 8;
    }

    public static void broadcastLicenseUpdate() {
        final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_LICENSE_STATUS");
        BroadcastHelper.send(intent, intent);
    }

    private void reset() {

    }

    private void report(final int resultCode, final Object data) {
    }

    @Override
    public Decoder createDecoder(final Class clazz) {
        return new DefaultDecoder();
    }

    @Override
    public int getFrameCount(final int index) {
        return -1;
    }

    @Override
    public int getSize() {
        return -1;
    }

    @Override
    public StrategyType getEncodeStrategy(final String key) {
        return StrategyTypes.DEFAULT;
    }

    @Override
    public void update(final byte[] keyBytes, final Object value, final MessageDigest messageDigest) {
    }

    @Override
    public boolean encode(final Object resource, final File file, final EncodeOptions options) {
        // Unwraps holder, then drawable, then frame loader, then decoder to reach the raw GIF
        // bytes. Any other resource type throws `ClassCastException`.
        final GifImageDrawable drawable = (GifImageDrawable)((ResourceHolder)resource).get();
        try {
            // Writes a read-only view of the data, so the decoder's own buffer position is not
            // moved.
            ByteBufferUtils.writeToFile(((GifFrameSource)drawable.state.frameLoader).decoder.rawData.asReadOnlyBuffer(), file);
            return true;
        }
        catch (IOException e) {
            // Level 5 is `Log.WARN`, so the failure is logged only when warnings for this tag are
            // enabled; either way the method returns false.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public int measure(final EncodeOptions options) {
        return 1;
    }

    @Override
    public Object get() {
        return new ProvidedInstance();
    }

    @Override
    public ResourceHolder transform(final ResourceHolder resource, final EncodeOptions options) {
        // Gets the same raw GIF bytes as `encode` and turns them into a byte-array resource.
        final ByteBuffer asReadOnlyBuffer = ((GifFrameSource)((GifImageDrawable)resource.get()).state.frameLoader).decoder.rawData.asReadOnlyBuffer();
        final AtomicReference bufferRef = ByteBufferUtils.BUFFER_REF;
        ArraySlice slice;
        // A slice is built only for a writable buffer with a backing array; otherwise it stays
        // null.
        if (!asReadOnlyBuffer.isReadOnly() && asReadOnlyBuffer.hasArray()) {
            final byte[] backing = asReadOnlyBuffer.array();
            final int arrayOffset = asReadOnlyBuffer.arrayOffset();
            final int limit = asReadOnlyBuffer.limit();
            slice = new ArraySlice(arrayOffset, backing, limit);
        }
        else {
            slice = null;
        }
        byte[] bytes;
        // The backing array is reused without copying only when the slice covers all of it, from
        // offset 0 to its full length.
        if (slice != null && slice.offset == 0 && slice.limit == slice.data.length) {
            bytes = asReadOnlyBuffer.array();
        }
        else {
            // Copies through a second view so that resetting the position to 0 does not move
            // `asReadOnlyBuffer`. The copy holds bytes 0 up to `limit`; for example, a limit of
            // 1024 gives a 1024-byte array.
            final ByteBuffer copyBuffer = asReadOnlyBuffer.asReadOnlyBuffer();
            final byte[] copied = new byte[copyBuffer.limit()];
            ((Buffer)copyBuffer).position(0);
            copyBuffer.get(copied);
            bytes = copied;
        }
        return new ByteArrayResource(bytes);
    }

    @Override
    public void logDiagnostics() {
        if (this.sdkLevel != 28) {
            Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
        }
    }

    @Override
    public void onInstallResult(final int resultCode, final Object data) {
        switch (this.sdkLevel) {
            case 28: {
                break;
            }
            default: {
                // Codes with no case here, such as 9 or 12, are logged with an empty message.
                String message = "";
                switch (resultCode) {
                    case 1: {
                        message = "RESULT_INSTALL_SUCCESS";
                        break;
                    }
                    case 2: {
                        message = "RESULT_ALREADY_INSTALLED";
                        break;
                    }
                    case 3: {
                        message = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    }
                    case 4: {
                        message = "RESULT_NOT_WRITABLE";
                        break;
                    }
                    case 5: {
                        message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    }
                    case 6: {
                        message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    }
                    case 7: {
                        message = "RESULT_IO_EXCEPTION";
                        break;
                    }
                    case 8: {
                        message = "RESULT_PARSE_EXCEPTION";
                        break;
                    }
                    case 10: {
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    }
                    case 11: {
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    }
                }
                // Codes 6, 7 and 8 are failures, logged at error level with `data` cast to
                // `Throwable`. For example, 7 logs "RESULT_IO_EXCEPTION" with that throwable.
                // Every other code is logged at debug level.
                if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
                    Log.d("ProfileInstaller", message);
                    break;
                }
                Log.e("ProfileInstaller", message, (Throwable)data);
                break;
            }
        }
    }

    @Override
    public void consume(final StreamSource source, final Completion completion) {
        // Signals completion right away without reading the source.
        completion.complete();
    }

    public ErrorReporter2(final int sdkLevel) {
        this.sdkLevel = sdkLevel;
    }
}
