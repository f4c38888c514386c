/*
 * Static helpers for logging and error reporting, audio byte order, file and stream copying and
 * comparison, string shaping, drawable rendering and device identity. The helpers keep no state of
 * their own. Several read platform state on each call, such as Build fields, network interfaces
 * and application resources. Several turn I/O or lookup failures into false or an empty string
 * instead of throwing.
 */
package app.weltalor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import io.sentry.Sentry;

import unnamed.SentryInitializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class CommonUtils {

    /**
     * Writes the message, and the stack trace of t when it is given, to the log at the given priority.
     */
    public static void log(int priority, String message, Throwable t) {
        // A null message becomes "null" in both branches. A throwable adds a newline and its full
        // stack trace.
        String text = t == null ? String.valueOf(message) : message + '\n' + Log.getStackTraceString(t);
        // The copy for SentryInitializer is prefixed with one letter, picked by priority minus 2
        // clamped to 0..5. For example, Log.ERROR (6) gives index 4, 'E'.
        Log.println(priority, "WeltaLor", text);
        // kept for support requests (SentryInitializer.getRecentLogs)
        SentryInitializer.addLog("VDIWEA".charAt(Math.max(0, Math.min(5, priority - 2))) + " " + text);
    }

    /**
     * Logs t as an error and hands it to Sentry, which sends it on only when it was set up with a DSN.
     */
    public static void logException(Throwable t) {
        // The log message is t's own toString text.
        log(Log.ERROR, String.valueOf(t), t);
        Sentry.captureException(t);
    }

    /**
     * Swaps the bytes of each 16-bit sample: little-endian PCM becomes the big-endian order of audio/L16.
     * With an odd count, the last byte is left as it is in out.
     */
    public static void convertToLpcm(byte[] in, byte[] out, int count) {
        // Only count/2 whole pairs are swapped. With count 5, bytes 0 to 3 are swapped. For
        // example, in {0x34, 0x12} gives out {0x12, 0x34}. Both arrays must hold at least that
        // many bytes.
        for (int i = 0; i < count / 2; i++) {
            out[i * 2] = in[i * 2 + 1];
            out[i * 2 + 1] = in[i * 2];
        }
    }


    /**
     * Returns false unless both paths exist and are regular files.
     */
    public static boolean filesHaveSameContent(File f1, File f2) throws IOException {
        if(f1.exists() && f2.exists() && f1.isFile() && f2.isFile()) {
            // if paths are same, contents are also same
            if(f1.getCanonicalPath().equals(f2.getCanonicalPath()))
                return true;

            BufferedInputStream fin1 = null;
            BufferedInputStream fin2 = null;

            try {
                fin1 = new BufferedInputStream(new FileInputStream(f1));
                fin2 = new BufferedInputStream(new FileInputStream(f2));

                int ch = 0;
                // The comparison goes byte by byte and stops at the first difference. If f2 ends
                // first, its -1 differs from f1's byte and gives false.
                while((ch = fin1.read()) != -1) {
                    int ch2 = fin2.read();
                    if(ch != ch2)
                        return false;
                }
                return (fin2.read() == -1);       // true if reached EOF
            } catch (Exception e) {
                return false;
            } finally {
                if(fin1 != null)
                    fin1.close();
                if(fin2 != null)
                    fin2.close();
            }
        }
        return false;
    }

    /**
     * Null or empty input gives "". Only the first character is changed, so "weltaLor" becomes
     * "WeltaLor".
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * wlan0 is tried first and eth0 only when that gives an empty string. If neither interface is
     * found, the result is "".
     */
    public static String getMacAddress() {
        String macAddress = getInterfaceMacAddress("wlan0");
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        } else {
            return getInterfaceMacAddress("eth0");
        }
    }

    /**
     * The input stream is closed on every path. An existing file is overwritten. Any failure while
     * opening or copying returns false.
     */
    public static boolean copyStreamToFile(InputStream input, File outputFile) {

        OutputStream output = null;
        try {
            try {
                output = new FileOutputStream(outputFile);

                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = input.read(buffer)) > 0)
                {
                    output.write(buffer, 0, bytesRead);
                }
            }
            catch (Exception e) {
                return false;
            }
            finally {
                try {
                    if (output != null)
                        output.close();
                    input.close();
                } catch (IOException ignored) {}
            }
        }
        catch (Exception ignored) {}

        return true;
    }

    /**
     * A BitmapDrawable's own bitmap is returned at its own size, and the dp arguments are ignored.
     * Other drawables are drawn onto a new bitmap sized in pixels; for example, 24dp at density
     * 3.0 gives 72px.
     */
    public static Bitmap drawableToBitmap (Drawable drawable, int heightInDp, int widthInDp) {
        Bitmap bitmap = null;


        if (drawable instanceof BitmapDrawable) {
          BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
          return bitmapDrawable.getBitmap();
        }

        Context context = WeltaLorApplication.getAppContext();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, metrics));
        int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, metrics));

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. A manufacturer "acme" with model "X1" gives "Acme
        // X1", while model "acme X1" gives "Acme X1" without repeating the name.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Interface names are matched ignoring case. An interface without a hardware address gives "".
     */
    public static String getInterfaceMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits followed by a colon, and negative
                // bytes print unsigned, so {0x0A, -1} gives "0A:FF:". The last colon is then
                // removed.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ignored) { } // exceptions are ignored
        return "";
    }


    /**
     * Read from a boolean resource, so the value comes from the build's resources.
     */
    public static boolean isTrial() {
        return WeltaLorApplication.getAppContext().getResources().getBoolean(R.bool.is_trial);
    }

    /**
     * maxLength must exceed 3. For example, "abcdefgh" with maxLength 6 gives "abc...", six
     * characters in all. Input no longer than maxLength comes back unchanged.
     */
    public static String ellipsize(String input, int maxLength) {
        if (maxLength <= 3) {
            throw new IllegalArgumentException();
        }
        String ellip = "...";
        if (input.length() > maxLength) {
            return input.substring(0, maxLength - ellip.length()) + ellip;
        }
        return input;
    }
}
