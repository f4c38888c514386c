/*
 * One adapter object that fills many callback and provider roles. Each constructor records a kind
 * code and a single target object, and each interface method casts target to the type its role
 * needs. Among the methods only get() branches on kind, so the others rely on the caller having
 * used the matching constructor. The InstallState methods lock the target, set readerDone or
 * writerDone, may call complete(), and always call notifyAll() so waiting threads wake. onResponse
 * fills bufferSize and charset, and writeTo sizes its stream from bufferSize. Static helpers
 * decode little-endian integers and pack a ten-limb field element into 32 bytes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Multi-purpose callback adapter; {@code kind} selects which behaviour the
 * shared {@code target} object backs.
 */
public final class DispatchWrapper implements Callback, Provider, ErrorCallback, DiscreteSeekBar.OnProgressChangeListener, ResultCallback, ResourceDecoder, Resettable, SourceCallback, ReadCallback, DataCallback {
    /**
     * Set by every constructor; get() reads it, where 5 builds an AuthSession and any other value
     * builds a SessionSnapshot.
     */
    public final int kind;
    /**
     * The one backing object for whichever role this wrapper plays; a method called on a wrapper
     * built for another role fails its cast with ClassCastException.
     */
    public Object target;

    public static long readUint32LE(int offset, byte[] bytes) {
        // The top byte is not masked, but shifting it by 24 leaves its sign extension above bit
        // 31, so only the int's sign is affected.
        int i = bytes[offset] & 255 | (bytes[(offset + 1)] & 255) << 8 | (bytes[(offset + 2)] & 255) << 16 | bytes[(offset + 3)] << 24;
        // Masking to the low 32 bits turns a negative int back into its unsigned value: bytes FF
        // FF FF FF give int -1 and return 4294967295.
        return i & 0xFFFFFFFFL;
    }

    public static byte[] encodeFieldElement(FieldElement element) {
        int[] limbs = element.limbs;
        int i = limbs[0];
        int j = limbs[1];
        int k = limbs[2];
        int m = limbs[3];
        int n = limbs[4];
        int i1 = limbs[5];
        int i2 = limbs[6];
        int i3 = limbs[7];
        int i4 = limbs[8];
        int i5 = limbs[9];
        // Work out the final carry out of the top limb, fold it back in, then carry through all limbs
        int q = (i5 * 19 + 16777216) >> 25;
        q = (i + q) >> 26;
        q = (j + q) >> 25;
        q = (k + q) >> 26;
        q = (m + q) >> 25;
        q = (n + q) >> 26;
        q = (i1 + q) >> 25;
        q = (i2 + q) >> 26;
        q = (i3 + q) >> 25;
        q = (i4 + q) >> 26;
        q = (i5 + q) >> 25;
        // The final carry, times 19, goes into limb 0. Each following group moves a limb's
        // overflow into the next limb and subtracts it back out, so each limb ends in [0, 2^26) or
        // [0, 2^25), alternating.
        int i7 = q * 19 + i;
        int i6 = i7 >> 26;
        int i8 = j + i6;
        i7 -= (i6 << 26);
        i6 = i8 >> 25;
        int i9 = k + i6;
        i8 -= (i6 << 25);
        i6 = i9 >> 26;
        int i10 = m + i6;
        i9 -= (i6 << 26);
        i6 = i10 >> 25;
        int i11 = n + i6;
        i10 -= (i6 << 25);
        i6 = i11 >> 26;
        int i12 = i1 + i6;
        i11 -= (i6 << 26);
        i6 = i12 >> 25;
        int i13 = i2 + i6;
        i12 -= (i6 << 25);
        i6 = i13 >> 26;
        int i14 = i3 + i6;
        i13 -= (i6 << 26);
        i6 = i14 >> 25;
        int i15 = i4 + i6;
        i14 -= (i6 << 25);
        i6 = i15 >> 26;
        int i16 = i5 + i6;
        i15 -= (i6 << 26);
        // The top limb's overflow is dropped, not carried, so i16 ends in [0, 2^25) and bit 255 of
        // the output is always 0.
        i16 -= (i16 >> 25 << 25);
        // The ten limbs hold 26+25+26+25+26+25+26+25+26+25 = 255 bits, packed little-endian. A
        // byte that straddles two limbs ORs the high bits of one with the shifted low bits of the
        // next.
        byte[] out = new byte[32];
        out[0] = (byte)i7;
        out[1] = (byte)(i7 >> 8);
        out[2] = (byte)(i7 >> 16);
        // Byte 3 holds bits 24..25 of i7 in its low two bits and the low six bits of i8 above
        // them, because i8 starts at bit 26.
        out[3] = (byte)(i7 >> 24 | i8 << 2);
        out[4] = (byte)(i8 >> 6);
        out[5] = (byte)(i8 >> 14);
        out[6] = (byte)(i8 >> 22 | i9 << 3);
        out[7] = (byte)(i9 >> 5);
        out[8] = (byte)(i9 >> 13);
        out[9] = (byte)(i9 >> 21 | i10 << 5);
        out[10] = (byte)(i10 >> 3);
        out[11] = (byte)(i10 >> 11);
        out[12] = (byte)(i10 >> 19 | i11 << 6);
        out[13] = (byte)(i11 >> 2);
        out[14] = (byte)(i11 >> 10);
        out[15] = (byte)(i11 >> 18);
        // i12 starts at bit 128, exactly on byte 16, so no OR is needed here, just as byte 15
        // holds only the top bits of i11.
        out[16] = (byte)i12;
        out[17] = (byte)(i12 >> 8);
        out[18] = (byte)(i12 >> 16);
        out[19] = (byte)(i12 >> 24 | i13 << 1);
        out[20] = (byte)(i13 >> 7);
        out[21] = (byte)(i13 >> 15);
        out[22] = (byte)(i13 >> 23 | i14 << 3);
        out[23] = (byte)(i14 >> 5);
        out[24] = (byte)(i14 >> 13);
        out[25] = (byte)(i14 >> 21 | i15 << 4);
        out[26] = (byte)(i15 >> 4);
        out[27] = (byte)(i15 >> 12);
        out[28] = (byte)(i15 >> 20 | i16 << 6);
        out[29] = (byte)(i16 >> 2);
        out[30] = (byte)(i16 >> 10);
        out[31] = (byte)(i16 >> 18);
        return out;
    }

    public static int readUint24LE(int offset, byte[] bytes) {
        // Every byte is masked, so the result is always in 0..16777215 and never negative.
        return bytes[offset] & 0xff | (
                bytes[offset + 1] & 0xff) << 8 | (
                bytes[offset + 2] & 0xff) << 16;
    }

    /**
     * Valid only when target is a SessionHolder.
     */
    public void closeStream() {
        ((SessionHolder) target).writer.close();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void reset() {
        // Valid only when target is a DelegateInputStream, as built by the InputStream
        // constructor.
        DelegateInputStream inputStream = ((DelegateInputStream) target);
        inputStream.release();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Exception e) {
        // Passes the exception to the StreamWrapper target's fail.
        StreamWrapper streamWrapper = ((StreamWrapper) target);
        streamWrapper.fail(e);
    }

    @Override
    public Object self() {
        // Lets a holder of a Provider reach the wrapper itself.
        return this;
    }

    @Override
    public void signalReady() {
        // Locks the same monitor as onEndOfStream, so the two done flags are read and written
        // consistently.
        synchronized (this.target) {
            InstallState installState = ((InstallState) target);
            installState.readerDone = (true);
            // The |= stores the result, so once both sides are done completed stays true.
            // complete() runs when completed was already set or the writer has also finished.
            if ((installState.completed |= installState.writerDone)) {
                installState.complete();
            }
            ((InstallState) this.target).notifyAll();
        }
    }

    @Override
    public void onEnd() {

    }

    @Override
    public void writeTo(org.eclipse.jetty.io.a buffer) {
        // Allocates the shared ByteArrayOutputStream lazily, with bufferSize as its initial
        // capacity, and hands it to the argument under the lock.
        synchronized (target) {
            InstallState state = (InstallState) this.target;
            if (state.buffer == null) {
                state.buffer = (new ByteArrayOutputStream(state.bufferSize));
            }
            buffer.f(state.buffer);
        }
    }

    @Override
    public Object get() {
        // kind 5 expects an AuthState target; any other kind expects a ValueHolder whose seven
        // slots are cast to four KeyMaterial, two KeyInfo and one PairingClient.
        switch (kind) {
            case 5: {
                AuthState authState = (AuthState) this.target;
                AuthData authData = (AuthData) authState.authData;
                PairingClient pairingClient = (PairingClient) authState.client;
                return new AuthSession(authData, pairingClient);
            }
            default: {
                ValueHolder sessionState = (ValueHolder) this.target;
                KeyMaterial keyMaterialA = (KeyMaterial) sessionState.first;
                KeyMaterial keyMaterialB = (KeyMaterial) sessionState.second;
                KeyMaterial keyMaterialC = (KeyMaterial) sessionState.third;
                KeyMaterial keyMaterialD = (KeyMaterial) sessionState.fourth;
                KeyInfo keyInfoA = (KeyInfo) sessionState.fifth;
                KeyInfo keyInfoB = (KeyInfo) sessionState.sixth;
                PairingClient pairingClient = (PairingClient) sessionState.seventh;
                return new SessionSnapshot(keyMaterialA, keyMaterialB, keyMaterialC, keyMaterialD, keyInfoA, keyInfoB, pairingClient);
            }
        }

    }

    @Override
    public Object getValue() {
        // Calls reset before returning the stream. Under the InputStream mark/reset contract this
        // goes back to the mark taken in the InputStream constructor, so each caller reads from
        // that point.
        DelegateInputStream inputStream = ((DelegateInputStream) target);
        inputStream.reset();
        return inputStream;
    }


    @Override
    public void resetBuffer(ByteBuffer2 buffer, int length, ByteBuffer2 buffer2) {
        // Clears the bytes already gathered but keeps the allocated stream, then records length as
        // expectedLength.
        synchronized (target) {
            InstallState state = (InstallState) this.target;
            if (state.buffer != null) {
                state.buffer.reset();
            }
            synchronized (target) {
                ((InstallState) this.target).expectedLength = (length);
            }
        }
    }

    @Override
    public void failWith(Throwable cause) {
        // The finally block means release runs even when abortWith throws.
        InstallState state = ((InstallState) target);
        try {
            state.abortWith(cause);
        } finally {
            state.release();
        }
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void logCompressed() {
        // Logs only a fixed diagnostic line under the ProfileInstaller tag.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onExpired() {
        // Logs the expired state at warn level and releases it in a finally block, so release runs
        // even if logging fails.
        InstallState state = (InstallState) target;
        try {
            InstallState.LOG.warn("EXPIRED " + state);
        } finally {
            state.release();
        }
    }

    @Override
    public void reportResult(int resultCode, Object extras) {
        // Codes outside the listed ones, such as 9, keep this initial message.
        String msg = "";
        switch (resultCode) {
            case 1:
                msg = "RESULT_INSTALL_SUCCESS"; // 1
                break;
            case 2:
                msg = "RESULT_ALREADY_INSTALLED"; // 2
                break;
            case 3:
                msg = "RESULT_UNSUPPORTED_ART_VERSION"; // 3
                break;
            case 4:
                msg = "RESULT_NOT_WRITABLE"; // 4
                break;
            case 5:
                msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED"; // 5
                break;
            case 6:
                msg = "RESULT_BASELINE_PROFILE_NOT_FOUND"; // 6
                break;
            case 7:
                msg = "RESULT_IO_EXCEPTION";//7
                break;
            case 8:
                msg = "RESULT_PARSE_EXCEPTION"; // 8
                break;
            case 10:
                msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS"; // 10
                break;
            case 11:
                msg = "RESULT_DELETE_SKIP_FILE_SUCCESS"; // 11
                break;
        }
        // Codes 6, 7 and 8 log at error level with extras as the cause; any other code logs at
        // debug level.
        switch (resultCode) {
            case 6:
            case 7:
            case 8:
                // For these codes extras must be a Throwable, or null, or the cast fails.
                Log.e("ProfileInstaller", msg, ((Throwable) extras));
                break;
            default:
                Log.d("ProfileInstaller", msg);
        }
        ((ProfileInstallReceiver) target).setResultCode(resultCode);
    }

    /**
     * Shows the progress shifted up by one, so progress 0 shows "1%" and 99 shows "100%".
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int i, boolean fromUser) {
        ((TextView) this.target).setText((i + 1) + "%");
    }

    @Override
    public boolean filter(CharSequence text, int start, int end, FilterResult result) {
        // Matches when the slice text[start, end) equals the target string.
        if (TextUtils.equals(text.subSequence(start, end), ((String) target))) {
            // Keeps only the low two flag bits and sets 0x4; for example flags 0xB become 0x7.
            // Returning false then ends the filtering.
            result.flags = result.flags & 0x3 | 0x4;
            return false;
        }
        return true;
    }

    @Override
    public DecoderBase createDecoder(ResultObserver observer) {
        // The observer is not passed on; the adapter wraps the target, which must itself be a
        // DispatchWrapper.
        return new UrlLoaderAdapter((DispatchWrapper) target);
    }

    @Override
    public void onResponse(ByteBuffer2 name, ByteBuffer2 value) {
        InstallState state = ((InstallState) this.target);
        synchronized (state) {
            synchronized (state) {
                // The listener sees every header before the header is classified below.
                ResponseListener listener = state.listener;
                if (listener != null) {
                    listener.onEvent(name, ((org.eclipse.jetty.io.a) value).n());
                }
            }
            // Only codes 12 and 16 change the state; any other header has no effect beyond the
            // listener.
            int i = HeaderCodes.INSTANCE.codeOf(name);
            switch (i) {
                case 12:
                    // Stores the parsed value as bufferSize, which writeTo later uses as its
                    // buffer's initial capacity.
                    state.bufferSize = BufferUtils.toInt(value);
                    break;
                case 16:
                    String str = CharsetUtils.normalize(value.toString());
                    // Takes the text after "charset=" up to the next ';'. For example "text/html;
                    // charset=utf-8; q=1" gives "utf-8".
                    int j = str.indexOf("charset=");
                    // A match at index 0, or none at all, leaves charset unchanged.
                    if (j > 0) {
                        state.charset = str.substring(j + 8);
                        int k = state.charset.indexOf(';');
                        if (k > 0) {
                            state.charset = state.charset.substring(0, k);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Aborts with the error and releases the state in a finally block, so release runs even if
        // abortWithError throws.
        InstallState state = ((InstallState) target);
        try {
            state.abortWithError(e);
        } finally {
            state.release();
        }
    }


    @Override
    public void onData(Object data) {
        byte[] dataBytes = (byte[]) data;
        ChecksumReader reader = (ChecksumReader) target;
        ChecksumSession session = reader.session;
        // The whole array goes into the checksum only while the session is enabled.
        if (session.enabled) {
            ChecksumInflater checksumInflater = (ChecksumInflater) session.inflater;
            checksumInflater.checksum.update(dataBytes, 0, dataBytes.length);
        }
        // finish runs whether or not the checksum was updated.
        session.finish();
    }

    @Override
    public void onEndOfStream() {
        // Mirror of signalReady for the writer side, holding the same lock.
        synchronized (target) {
            InstallState state = ((InstallState) target);
            state.writerDone = (true);
            if ((state.completed |= state.readerDone)) {
                state.complete();
            }
            ((InstallState) target).notifyAll();
        }
    }

    /**
     * Adds one piece to a stack of balanced ropes. It merges smaller neighbours first, so sizes on
     * the stack keep rising from top to bottom. Unbalanced RopeSequences are split and their
     * halves added left then right; any other ByteSequence type fails.
     */
    public void addRope(ByteSequence rope) {
        if (rope.isBalanced()) {
            int size = rope.size();
            int[] minLengths = RopeSequence.MIN_LENGTHS;
            // A miss returns -(insertion point) - 1, so this gives the index of the last entry not
            // above size. A result of -4 means insertion point 3, giving depth 2.
            int depth = Arrays.binarySearch(minLengths, size);
            if (depth < 0)
                depth = -(depth + 1) - 1;
            // The next entry up is the size the top of the stack must reach for this rope to be
            // pushed on its own.
            int threshold = minLengths[(depth + 1)];
            Stack stack = (Stack) target;
            // When the top piece is smaller than the threshold, pieces are merged before pushing.
            if (!stack.isEmpty() && ((ByteSequence) stack.peek()).size() < threshold) {
                int smallerThreshold = minLengths[depth];
                ByteSequence newTree = (ByteSequence) stack.pop();
                // Pops and left-joins every piece below the lower threshold, so the order of the
                // bytes is kept.
                while (!stack.isEmpty() && ((ByteSequence) stack.peek()).size() < smallerThreshold) {
                    ByteSequence left = (ByteSequence) stack.pop();
                    newTree = new RopeSequence(left, newTree);
                }
                // The merged prefix goes on the left and the new rope on the right.
                RopeSequence combined = new RopeSequence(newTree, rope);
                // Keeps absorbing stack pieces while they are smaller than the next min length
                // above the combined length.
                while (!stack.isEmpty()) {
                    int[] lengths = RopeSequence.MIN_LENGTHS;
                    int index = Arrays.binarySearch(lengths, combined.totalLength);
                    if (index < 0)
                        index = -(index + 1) - 1;
                    index++;
                    if (((ByteSequence) stack.peek()).size() >= lengths[index]) {
                        break;
                    }
                    ByteSequence left = (ByteSequence) stack.pop();
                    combined = new RopeSequence(left, combined);
                }
                stack.push(combined);
                return;
            }
            // The stack is empty, or its top is already large enough, so the rope is pushed as is.
            stack.push(rope);
            return;
        }
        if ((rope instanceof RopeSequence)) {
            RopeSequence ropeSequence = (RopeSequence) rope;
            addRope(ropeSequence.left);
            addRope(ropeSequence.right);
            return;
        }
        // Reaching here means the piece is neither balanced nor a RopeSequence; the message names
        // its runtime class.
        String str = String.valueOf(rope.getClass());
        StringBuilder message = new StringBuilder(49 + str.length());
        message.append("Has a new type of ByteString been created? Found ");
        message.append(str);
        ValidationUtils.fail(message.toString());
    }

    public DispatchWrapper(ParamsHolder map) {
        kind = 12;
        // Copies params into a new HashMap before wrapping it, so the wrapper holds a read-only
        // snapshot.
        target = Collections.unmodifiableMap(new HashMap(map.params));
    }

    public DispatchWrapper(Context context) {
        kind = 18;
        // The 4 is passed to the ContextDelegate unchanged.
        target = new ContextDelegate(context, 4);
    }

    public DispatchWrapper(InputStream inputStream, BytePool pool) {
        kind = 17;
        DelegateInputStream stream = new DelegateInputStream(inputStream, pool);
        // The mark is set on the wrapping stream, so getValue's reset returns to the start of what
        // it reads.
        target = stream;
        // 5 MiB read limit
        stream.mark(5242880);
    }

    public DispatchWrapper(int kind) {
        this.kind = kind;
        // Kinds not listed here leave target null with this constructor.
        switch (kind) {
            case 14:
                // kind 14 nests a kind-24 wrapper, so its target is another DispatchWrapper
                // holding the cache.
                this.target = (new DispatchWrapper(24));
                break;
            case 24:
                // A cache with capacity 500.
                target = new LruCache(500L);
                break;
            case 29:
                target = new Stack();
                break;
            case 19:
                // Access-order mode (third argument true) moves each entry read to the end of the
                // iteration order.
                this.target = new LinkedHashMap(0, 0.75F, true);
                break;
        }
    }

    public DispatchWrapper(EditText editText) {
        kind = 2;
        // The 21 is passed to the EditTextDelegate unchanged.
        target = new EditTextDelegate(editText, 21);
    }

    public DispatchWrapper(TextView textView) {
        kind = 4;
        // Wraps the view for the kind-4 role.
        target = new TextViewDelegate(textView);
    }

    public DispatchWrapper(int kind, Object target) {
        // Generic form used for every role whose target the caller already holds.
        this.kind = kind;
        this.target = target;
    }
}
