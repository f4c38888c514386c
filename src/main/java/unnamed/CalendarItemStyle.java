/*
 * Instances differ only by the integer kind, which decides the text from toString and the encoder
 * that createEncoder returns. Most interface methods do nothing, return fixed values, or pass
 * straight to Android Bitmap calls. Shared constants cover kinds 1 to 12. createFromStyle reads a
 * style resource, checks its padding and returns a kind-29 instance. encode expects a ByteBuffer
 * and writes it to a file, reporting an I/O failure through its boolean result instead of
 * throwing.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CalendarItemStyle implements ResourceDecoder, ResourceEncoder, StateListener, ImageTarget, ErrorCallback, LifecycleListener, ClassFactory {
    /**
     * Fixed at construction and read by toString and createEncoder, so two instances with the same
     * kind behave the same.
     */
    public final int kind;

    /**
     * Kind 1 prints as NOT CHECKED; kinds 2 to 12 print with Object's default form, except kind 8.
     */
    public static final CalendarItemStyle NOT_CHECKED = new CalendarItemStyle(1);
    public static final CalendarItemStyle Kind2 = new CalendarItemStyle(2);
    public static final CalendarItemStyle Kind3 = new CalendarItemStyle(3);
    public static final CalendarItemStyle Kind4 = new CalendarItemStyle(4);
    public static final CalendarItemStyle Kind5 = new CalendarItemStyle(5);
    public static final CalendarItemStyle Kind6 = new CalendarItemStyle(6);
    public static final CalendarItemStyle Kind7 = new CalendarItemStyle(7);
    public static final CalendarItemStyle Kind8 = new CalendarItemStyle(8);
    public static final CalendarItemStyle Kind9 = new CalendarItemStyle(9);
    public static final CalendarItemStyle Kind10 = new CalendarItemStyle(10);
    public static final CalendarItemStyle Kind11 = new CalendarItemStyle(11);
    public static final CalendarItemStyle Kind12 = new CalendarItemStyle(12);

    public CalendarItemStyle(int kind) {
        this.kind = kind;
    }

    public static CalendarItemStyle createFromStyle(Context context, int styleResId) {
        // A style id of 0 is rejected before obtainStyledAttributes is reached.
        BaseState.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);
        TypedArray array = context.obtainStyledAttributes(styleResId, StyleableAttrs.CALENDAR_ITEM_STYLE);
        // Attribute indices follow the order of StyleableAttrs.CALENDAR_ITEM_STYLE: start 0, end
        // 1, top 2, bottom 3. An absent attribute yields 0 pixels.
        int startPadding = array.getDimensionPixelOffset(0, 0);
        int topPadding = array.getDimensionPixelOffset(2, 0);
        int endPadding = array.getDimensionPixelOffset(1, 0);
        int bottomPadding = array.getDimensionPixelOffset(3, 0);
        // The four padding values fill Rect's left, top, right and bottom slots, so right holds
        // end padding and bottom holds bottom padding, not corner coordinates.
        Rect rect = new Rect(startPadding, topPadding, endPadding, bottomPadding);
        DrawableUtils.loadDrawable(context, array, 4);
        DrawableUtils.loadDrawable(context, array, 9);
        DrawableUtils.loadDrawable(context, array, 7);
        array.getDimensionPixelSize(8, 0);
        int shapeAppearanceResId = array.getResourceId(5, 0);
        int shapeAppearanceOverlayResId = array.getResourceId(6, 0);
        Builder.builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId, new AbsoluteSize(0.0F)).build();
        // All attribute reads must happen before recycling, because the TypedArray may not be used
        // afterwards.
        array.recycle();
        CalendarItemStyle style = new CalendarItemStyle(29);
        // Each padding value must be non-negative; the checks use the ints already copied out of
        // the recycled array.
        BaseState.checkNonNegative(rect.left);
        BaseState.checkNonNegative(rect.top);
        BaseState.checkNonNegative(rect.right);
        BaseState.checkNonNegative(rect.bottom);
        return style;
    }

    @Override
    public String toString() {
        // Only kinds 1 and 8 have fixed text; every other kind uses Object's class-name-and-hash
        // form.
        switch (this.kind) {
            case 1:
                return "NOT CHECKED";
            case 8:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }

    @Override
    public boolean shouldHandle(RequestState element) {
        return false;
    }

    @Override
    public void onSizeReady(SizeReadyCallback size) {

    }

    @Override
    public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        // A new bitmap is allocated on each call, and getDirtyBitmap does the same, so neither
        // reuses earlier bitmaps.
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public Bitmap getDirtyBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public Resource transform(Resource resource, Options options) {
        // Returns the input resource itself; options have no effect.
        return resource;
    }

    @Override
    public void onStateChanged(RequestState state, boolean oldState) {

    }

    @Override
    public void startRequest(SizeReadyCallback size) {
        // Starts at once without waiting for a measured size.
        size.onStart();
    }

    @Override
    public Encoder createEncoder(ResultObserver resultObserver) {
        // Kinds 22 and 24 wrap a new instance of the kind one lower (21 and 23). Kind 9 shares one
        // encoder, and any other kind gets a fresh SimpleEncoder(1).
        switch (kind) {
            case 9:
                return SimpleEncoder.INSTANCE;
            case 22:
                return new EncoderWrapper(0, new CalendarItemStyle(21));
            case 24:
                return new EncoderWrapper(0, new CalendarItemStyle(23));
            default:
                return new SimpleEncoder(1);

        }
    }

    @Override
    public boolean encode(Object resource, File file, Options options) {
        // A resource that is not a ByteBuffer throws ClassCastException here, since only
        // IOException is caught below.
        ByteBuffer data = (ByteBuffer) resource;

        try {
            ByteBufferUtil.toFile(data, file);
            return true;
        } catch (IOException e) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is on for
            // this tag; false is returned either way.
            if (Log.isLoggable("ByteBufferEncoder", 3)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e);
            }

            return false;
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void releaseBitmap(Bitmap bitmap) {
        // Recycling frees the pixel memory, so the bitmap must not be drawn or read after this
        // call.
        bitmap.recycle();
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onDestroy() {

    }
}
