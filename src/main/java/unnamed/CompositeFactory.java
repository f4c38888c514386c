/*
 * Groups several helpers whose behaviour is chosen by the integer mode set at construction. Static
 * helpers build a line Path and pick the font in a FontFamily closest to a bold or italic request,
 * and getInstance keeps a lazily created mode-20 instance. validateCacheControl recognises request
 * directives in mode 3 and response directives in other modes. get2 supplies a SHA-256 digest
 * wrapper, and createFetcher picks its fetcher's model and data types from the mode.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.graphics.Path;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CompositeFactory implements Provider, ObjectSource, ResourceDecoder {
    public static CompositeFactory instance;
    /**
     * Selects the branch taken in validateCacheControl and createFetcher; set once by a
     * constructor.
     */
    public final int mode;
    public static CompositeFactory fallbackInstance;

    /**
     * Sets mode to 14 and builds a mode-13 helper for the view: a ViewController on API 30 and
     * later, a CompositeFactory before that.
     */
    public CompositeFactory(View view) {
        this.mode = 14;
        if (Build.VERSION.SDK_INT >= 30) {
            new ViewController(13, view);
        } else {
            new CompositeFactory(13, view);
        }
    }

    public CompositeFactory(int mode) {
        this.mode = mode;
    }

    public CompositeFactory(int mode, Object owner) {
        this.mode = mode;
    }

    /**
     * Creates the shared instance only when create is true, so it returns null if none exists yet
     * and create is false.
     */
    public static CompositeFactory getInstance(boolean create) {
        if (instance == null && create) {
            instance = new CompositeFactory(20);
        }
        return instance;
    }

    /**
     * Scores how far apart two styles are: whole hundreds of weight difference, plus 2 when the
     * slants differ. For 700 upright against 400 italic that gives 3 + 2 = 5, and weights 650 and
     * 700 count as 0 because of integer division.
     */
    public static int styleDistance(FontStyle a, FontStyle b) {
        return Math.abs(a.getWeight() - b.getWeight()) / 100 + (a.getSlant() == b.getSlant() ? 0 : 2);
    }

    public static Path createLine(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        return path;
    }

    /**
     * Bit 1 of flags asks for weight 700 in place of 400, and bit 2 asks for slant 1 in place of
     * 0. The family must hold at least one font. A candidate replaces the best only with a
     * strictly smaller distance, so ties keep the earlier font; for flags 3 against a 400 and a
     * 700 upright font the distances are 5 and 2, so the 700 font wins.
     */
    public static Font findBestFont(FontFamily fontFamily, int flags) {
        FontStyle targetStyle = new FontStyle(
            (flags & 1) != 0 ? 700 : 400,
            (flags & 2) != 0 ? 1 : 0);

        Font bestFont = fontFamily.getFont(0);
        int bestDistance = styleDistance(targetStyle, bestFont.getStyle());
        for (int i = 1; i < fontFamily.getSize(); i++) {
            Font candidate = fontFamily.getFont(i);
            int distance = styleDistance(targetStyle, candidate.getStyle());
            if (distance < bestDistance) {
                bestFont = candidate;
                bestDistance = distance;
            }
        }
        return bestFont;
    }

    // Numeric directive values are only checked for parsing; nothing is stored.
    public void validateCacheControl(String directive, String value) {
        // directive must not be null. value may be null, because Long.parseLong rejects null with
        // a NumberFormatException, which is caught. Unrecognised directives leave the switch and
        // return the same way.
        switch (this.mode) {
            case 3: {
                if (directive.equalsIgnoreCase("no-cache")) {
                    return;
                }
                if (directive.equalsIgnoreCase("max-age")) {
                    try {
                        Long.parseLong(value);
                    } catch (NumberFormatException e) {
                    }
                    return;
                }
                if (directive.equalsIgnoreCase("max-stale")) {
                    try {
                        Long.parseLong(value);
                    } catch (NumberFormatException e2) {
                    }
                    return;
                }
                if (directive.equalsIgnoreCase("min-fresh")) {
                    try {
                        Long.parseLong(value);
                    } catch (NumberFormatException e3) {
                    }
                    return;
                }
                if (directive.equalsIgnoreCase("only-if-cached")) {
                    return;
                }
                break;
            }

            default: {
                if (directive.equalsIgnoreCase("no-cache")) {
                    return;
                }
                if (directive.equalsIgnoreCase("no-store")) {
                    return;
                }
                if (directive.equalsIgnoreCase("max-age")) {
                    try {
                        Long.parseLong(value);
                    } catch (NumberFormatException e4) {
                    }
                    return;
                }
                if (directive.equalsIgnoreCase("s-maxage")) {
                    try {
                        Long.parseLong(value);
                    } catch (NumberFormatException e5) {
                    }
                    return;
                }
                if (directive.equalsIgnoreCase("public")) {
                    return;
                }
                if (directive.equalsIgnoreCase("must-revalidate")) {
                    return;
                }
                break;
            }
        }
    }

    /**
     * Each call builds a new SHA-256 MessageDigest inside a DigestWrapper. A missing algorithm
     * goes to ActionDispatcher.throwRuntime, and null is returned only if that call returns
     * normally.
     */
    @Override
    public Object get2() {
        try {
            return new DigestWrapper(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            ActionDispatcher.throwRuntime(e);
            return null;
        }
    }

    @Override
    public ModelFetcher createFetcher(ResultObserver tr) {
        // Modes 16, 17 and 18 read from a Uri as an AssetFileDescriptor, a ParcelFileDescriptor or
        // an InputStream. Mode 23 reads a RemoteUrl stream through DelegatingFetcher with flag 1,
        // and every other mode wraps the RemoteUrl stream loader in a StreamFetcher.
        switch (this.mode) {
            case 16: {
                return new DelegatingFetcher(tr.build(Uri.class, AssetFileDescriptor.class), 0);
            }

            case 17: {
                return new DelegatingFetcher(tr.build(Uri.class, ParcelFileDescriptor.class), 0);
            }

            case 18: {
                return new DelegatingFetcher(tr.build(Uri.class, InputStream.class), 0);
            }

            case 23: {
                return new DelegatingFetcher(tr.build(RemoteUrl.class, InputStream.class), 1);
            }
            default: {
                return new StreamFetcher(tr.build(RemoteUrl.class, InputStream.class));
            }
        }
    }
}
