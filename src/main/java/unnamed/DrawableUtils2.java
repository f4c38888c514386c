/*
 * Static helpers that turn a Drawable into a pooled Glide bitmap resource and convert between
 * BigInteger and unsigned big-endian bytes. Others pack keyed byte arrays into length-prefixed
 * records and back, and find an activity's parent in its manifest entry to build an up intent. The
 * rest test whether app tracing is on, put surrounding text into an EditorInfo and recolor an
 * EditText's background tint and cursor. Output of encodeByteGroups is the format decodeByteGroups
 * reads. The only shared state is the cached reflection fields used by isTraceEnabled and the
 * discarding pool used by drawableToBitmap.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.weltalor.trial.R;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.google.android.material.color.MaterialColors;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public abstract class DrawableUtils2 {
    /**
     * Pool given to BitmapResource.obtain when drawableToBitmap took the bitmap straight from a
     * BitmapDrawable. Releasing that resource hands the bitmap only to this put.
     */
    public static final BitmapPool sSavedStateCache = new BitmapPoolAdapter() {
        @Override
        public void put(Bitmap bitmap) {
            // a bitmap owned by a BitmapDrawable is never recycled
        }
    };
    public static boolean sTraceReflectionFailed;
    /**
     * Value of Trace.TRACE_TAG_APP read by reflection. It is set together with sIsTagEnabledMethod
     * and reused for as long as that method stays cached.
     */
    public static long sTraceTag;
    /**
     * Cached reflective handle to Trace.isTagEnabled(long). While it is null, isTraceEnabled first
     * tries the public Trace.isEnabled.
     */
    public static Method sIsTagEnabledMethod;

    /**
     * Signum 1 makes the bytes read as a non-negative magnitude, so {0xFF} gives 255 rather than
     * -1.
     */
    public static BigInteger toUnsignedBigInteger(byte[] bigEndianDataUnsigned) {
        return new BigInteger(1, bigEndianDataUnsigned);
    }

    public static byte[] toUnsignedBytes(BigInteger number) {
        byte[] bytes = number.toByteArray();
        // toByteArray adds a leading zero sign byte when the top bit of the magnitude is set, so
        // 255 gives {0x00, 0xFF}, which is trimmed to {0xFF}. Zero gives {0x00} and becomes an
        // empty array. Negative numbers keep their two's-complement bytes.
        if (bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return bytes;
    }

    /**
     * getCurrent means a state-list or level drawable contributes only the drawable it shows now.
     * A BitmapDrawable's own bitmap is wrapped directly. An Animatable leaves the bitmap null, so
     * the result is null, as BitmapResource.obtain gives for a null bitmap. Any other drawable is
     * drawn into a bitmap taken from pool.
     */
    public static BitmapResource drawableToBitmap(BitmapPool pool, Drawable drawable, int width, int height) {
        Drawable result = drawable.getCurrent();
        Bitmap bitmap = null;
        boolean isTransparent = false;
        if (result instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) result).getBitmap();
        } else if (!(result instanceof Animatable)) {
            // Integer.MIN_VALUE is the SIZE_ORIGINAL request named in the log text. It can only be
            // met when the drawable reports a positive intrinsic size; otherwise nothing is drawn
            // and bitmap stays null.
            if (width == Integer.MIN_VALUE && result.getIntrinsicWidth() <= 0) {
                if (Log.isLoggable("DrawableToBitmap", Log.WARN)) {
                    Log.w("DrawableToBitmap", "Unable to draw " + result + " to Bitmap with Target.SIZE_ORIGINAL because the Drawable has no intrinsic width");
                }
            } else if (height == Integer.MIN_VALUE && result.getIntrinsicHeight() <= 0) {
                if (Log.isLoggable("DrawableToBitmap", Log.WARN)) {
                    Log.w("DrawableToBitmap", "Unable to draw " + result + " to Bitmap with Target.SIZE_ORIGINAL because the Drawable has no intrinsic height");
                }
            } else {
                // A positive intrinsic dimension overrides the requested one on each axis. Asking
                // for 100 x 100 from a drawable reporting 48 x -1 draws 48 x 100.
                if (result.getIntrinsicWidth() > 0) {
                    width = result.getIntrinsicWidth();
                }
                if (result.getIntrinsicHeight() > 0) {
                    height = result.getIntrinsicHeight();
                }
                // Glide's shared drawing lock is held for the pool fetch and the draw, and is
                // released in finally even when draw throws.
                Lock lock = TransformationUtils.getBitmapDrawableLock();
                lock.lock();
                bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(bitmap);
                    result.setBounds(0, 0, width, height);
                    result.draw(canvas);
                    // Detaches the bitmap from the canvas before the lock is released.
                    canvas.setBitmap(null);
                } finally {
                    lock.unlock();
                }
            }
            // Set for every drawable that is neither a BitmapDrawable nor Animatable, including
            // the size-failure cases. Bitmaps drawn here therefore go back to the caller's pool
            // when the resource is recycled.
            isTransparent = true;
        }
        BitmapPool toUse = isTransparent ? pool : sSavedStateCache;
        return BitmapResource.obtain(bitmap, toUse);
    }

    /**
     * Reads records of [key byte][length byte][payload of that length] until data ends, then joins
     * the payloads of each key in the order they appeared. For example, 01 02 AA BB 01 01 CC gives
     * {1: AA BB CC}. Keys and lengths read as 0 to 255, an empty array gives an empty map, and
     * input that ends inside a record throws an index exception.
     */
    public static HashMap decodeByteGroups(byte[] data) {
        HashMap<Integer, List> map = new HashMap();

        int index = 0;
        while (index < data.length) {
            int setNumber = (int) data[index++] & 0xff;
            int length = (int) data[index++] & 0xff;

            byte[] payload = new byte[length];
            System.arraycopy(data, index, payload, 0, length);
            index += length;
            // Keeps one list per key so that records split from one payload are reassembled in
            // their original order.
            if (!map.containsKey(setNumber)) {
                map.put(setNumber, new ArrayList<byte[]>());
            }
            map.get(setNumber).add(payload);
        }

        // Now stitch them back
        HashMap<Integer, byte[]> toRet = new HashMap();
        for (Map.Entry<Integer, List> mapEntry : map.entrySet()) {
            List<byte[]> arrayBuffer = (List<byte[]>) mapEntry.getValue();

            // The first pass sizes the joined array and the second copies each chunk at its
            // running offset.
            int idxX = 0;
            for (byte[] arr : arrayBuffer) {
                idxX += arr.length;
            }
            byte[] result = new byte[idxX];
            idxX = 0;
            for (byte[] arr : arrayBuffer) {
                System.arraycopy(arr, 0, result, idxX, arr.length);
                idxX += arr.length;
            }
            toRet.put(mapEntry.getKey(), result);
        }
        return toRet;
    }

    /**
     * Inverse of decodeByteGroups. Each entry is written as one or more [key][length][chunk]
     * records, in HashMap iteration order.
     */
    public static byte[] encodeByteGroups(HashMap<Integer, byte[]> inbuf) {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> mapEntry : inbuf.entrySet()) {
            int key = mapEntry.getKey();
            byte[] payload = mapEntry.getValue();

            int idx = 0;
            while (idx < payload.length) {
                // Chunks are capped at 255 bytes so the length fits in one byte; a 300-byte
                // payload becomes records of 255 and 45 bytes.
                int n = Math.min(payload.length - idx, 0xff);
                // write(int) keeps only the low eight bits, so keys above 255 wrap: 257 is written
                // as 1.
                encoded.write(key);
                encoded.write(n);
                encoded.write(payload, idx, n);
                idx += n;
            }
            // An empty payload gets no record from the loop, so a single zero-length record keeps
            // the key present after decoding.
            if (payload.length == 0) {
                encoded.write(key);
                encoded.write(0);
            }
        }
        return encoded.toByteArray();
    }

    /**
     * Prefers the platform's parent intent. Otherwise it resolves the parent named in the
     * manifest, returning null when none is declared.
     */
    public static Intent getNavUpIntent(Activity sourceActivity) {
        Intent upIntent = sourceActivity.getParentActivityIntent();
        if (upIntent != null) {
            return upIntent;
        } else {
            String parentActivityName;
            try {
                final ComponentName sourceActivityName = sourceActivity.getComponentName();
                parentActivityName = getParentActivityName(sourceActivity, sourceActivityName);
            } catch (PackageManager.NameNotFoundException e) {
                // The source activity's own manifest entry must resolve; if it does not, the
                // lookup failure is rethrown unchecked.
                throw new IllegalArgumentException((Throwable)e);
            }
            if (parentActivityName == null) {
                return null;
            }
            // This constructor takes the package from sourceActivity, so the parent is looked up
            // in the caller's package.
            ComponentName target = new ComponentName((Context) sourceActivity, parentActivityName);
            try {
                // A parent with no parent of its own is started through makeMainActivity, which
                // adds ACTION_MAIN and CATEGORY_LAUNCHER; otherwise a plain explicit intent is
                // used. A parent that cannot be resolved is logged and gives null.
                if (getParentActivityName(sourceActivity, target) == null) {
                    return Intent.makeMainActivity(target);
                }
                return new Intent().setComponent(target);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentActivityName + "' in manifest");
                return null;
            }
        }
    }

    /**
     * Makes the same choice as getNavUpIntent for any component, except that the parent is placed
     * in the component's package and lookup failures propagate as NameNotFoundException.
     */
    public static Intent getParentIntentForComponent(Activity activity, ComponentName component) throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(activity, component);
        if (parentName == null) {
            return null;
        }
        ComponentName parent = new ComponentName(component.getPackageName(), parentName);
        return getParentActivityName(activity, parent) == null ? Intent.makeMainActivity(parent) : (new Intent()).setComponent(parent);
    }

    /**
     * Reads the manifest parentActivityName attribute first, then the support-library meta-data
     * key. A null result means no parent is declared.
     */
    public static String getParentActivityName(Context context, ComponentName componentname) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ActivityInfo activityInfo = packageManager.getActivityInfo(componentname, 269222528);
        String parentName = activityInfo.parentActivityName;
        if (parentName != null)
            return parentName;
        Bundle metaData = activityInfo.metaData;
        if (metaData == null)
            return null;
        String metaParentName = activityInfo.metaData.getString("android.support.PARENT_ACTIVITY");
        if (metaParentName == null)
            return null;
        // A name starting with '.' is relative to the context's package, so in package p, '.Main'
        // becomes 'p.Main'.
        if (metaParentName.charAt(0) == '.')
            return context.getPackageName() + metaParentName;
        else
            return metaParentName;
    }

    /**
     * Tries the public Trace.isEnabled while no reflective method is cached. Once one is cached,
     * every call goes straight to isTagEnabled with the cached tag.
     */
    public static boolean isTraceEnabled() {
        try {
            // On releases without Trace.isEnabled the call fails with NoSuchMethodError or
            // NoClassDefFoundError, which is swallowed so the reflective path runs.
            if (sIsTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
            // fall back to the reflective lookup below
        }
        try {
            // Looks up TRACE_TAG_APP and isTagEnabled once and stores them in the static fields. A
            // failed lookup leaves the method null, so the next call tries again.
            if (sIsTagEnabledMethod == null) {
                Field field = Trace.class.getField("TRACE_TAG_APP");
                sTraceTag = field.getLong(null);
                Class[] args = {long.class};
                sIsTagEnabledMethod = Trace.class.getMethod("isTagEnabled", args);
            }
            return (Boolean) sIsTagEnabledMethod.invoke(null, sTraceTag);
        } catch (Exception e) {
            // An exception thrown inside isTagEnabled is unwrapped. A RuntimeException cause is
            // rethrown as is, and any other cause is passed to ActionDispatcher.throwRuntime.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                ActionDispatcher.throwRuntime(cause);
                return false;
            }
            // Reflection failures, such as a missing field or method, are logged and treated as
            // tracing off.
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
        }
        return false;
    }

    /**
     * Posts an IntValueTask carrying this instance and p0 to the main looper, so it runs on a
     * later main-thread turn even when called from the main thread.
     */
    public void notifyOnMainThread(final int p0) {
        new Handler(Looper.getMainLooper()).post(new IntValueTask(this, p0, 3));
    }

    /**
     * The text is copied, so later edits to the caller's text are not seen; null text is stored as
     * null.
     */
    public static void setSurroundingText(EditorInfo editorInfo, CharSequence text, int selectionHead, int selectionEnd) {
        // extras is created only when absent, so entries already placed there are kept alongside
        // the three added here.
        if (editorInfo.extras == null)
            editorInfo.extras = new Bundle();
        SpannableStringBuilder textCopy;
        if (text != null)
            textCopy = new SpannableStringBuilder(text);
        else
            textCopy = null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", textCopy);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    public abstract View getViewAt(int i);

    public abstract boolean hasContent();

    public abstract void setCurrentPage(int i);

    public abstract void setTypefaceCompat(Typeface typeface);

    public static void tintEditTextCursor(EditText editText, int color) {
        int colors[] = new int[3];
        Context context = editText.getContext();
        int states[][] = new int[3][];
        states[0] = new int[]{-android.R.attr.state_enabled};
        // Both non-default state colors come from the theme's colorControlNormal, with 0 used if
        // the attribute does not resolve.
        int disabledColor = MaterialColors.getColor(context, R.attr.colorControlNormal, 0);
        states[1] = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
        int idleColor = MaterialColors.getColor(context, R.attr.colorControlNormal, 0);
        states[2] = new int[0];
        colors[0] = disabledColor;
        colors[1] = idleColor;
        colors[2] = color;
        // The first matching state set wins. Disabled, and then neither pressed nor focused, both
        // get colorControlNormal; the empty set matches every other state and gets color.
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // An AppCompatEditText is tinted through its support tint list; any other EditText uses
        // the platform background tint.
        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText) editText).setSupportBackgroundTintList(colorStateList);
        } else {
            editText.setBackgroundTintList(colorStateList);
        }
        // Tint the cursor through the private TextView fields
        try {
            // Two cursor drawables are loaded separately, and each is tinted to color with SRC_IN. If
            // the private fields are missing or inaccessible, the error is printed and only the
            // background tint applies.
            Drawable[] drawables = new Drawable[2];
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // The resource ID is the TextView's current cursor drawable, so the cursor keeps its
            // shape and only its color changes.
            int cursorRes = field.getInt(editText);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // Replaces the editor's cursor drawable array with the two tinted copies.
            cursorDrawableField.set(editor, drawables);
        } catch (NoSuchFieldException exception) {
            Log.d("MDTintHelper", "Device issue with cursor tinting: " + exception.getMessage());
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
