package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads typefaces from a font provider and caches them by key.
 */
public abstract class FontRequestWorker {

    /**
     * Holds at most 16 typefaces, keyed by the caller's request key.
     */
    public static final LruMemoryCache typefaceCache = new LruMemoryCache(16);

    /**
     * Single-thread executor for background font loading; its thread times out when idle.
     */
    public static final ThreadPoolExecutor executor;

    static {
        // Core size 0 and maximum 1 with an unbounded queue: tasks run one at a time on at most
        // one thread, which ends after 10 s idle.
        executor = new ThreadPoolExecutor(0 /* core pool size */, 1 /* maximum pool size */,
                10000L /* keepAliveTime */, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),
                new NamedThreadFactory(2));
        executor.allowCoreThreadTimeOut(true);
    }

    public static final Object lock = new Object();

    public static final ParcelableArrayMap callbackHandler = new ParcelableArrayMap(0);

    /**
     * A cached typeface is returned without querying the provider. Only successful typefaces are
     * cached, so a failed key is fetched again on the next call. Codes: -1 when the provider
     * package is missing, -3 when typeface creation fails, otherwise the code from getResultCode.
     */
    public static FontLoadResult requestFontSync(
            final String key,
            final Context context,
            final FontRequestSpec request,
            final int style) {
        // Check if we have a Typeface in the cache
        final Typeface cached = (Typeface) typefaceCache.get(key);
        if (cached != null) {
            return new FontLoadResult(cached);
        }

        FontFetchResult providerResult;
        try {
            providerResult = FontProviderQuery.fetchFonts(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontLoadResult(-1);
        }

        final FontEntry[] fonts = (FontEntry[]) providerResult.fonts;
        // Check the result status code, and the resulting Typeface
        final int resultCode = getResultCode(providerResult);
        if (resultCode != 0) {
            return new FontLoadResult(resultCode);
        }

        Typeface typeface = TypefaceFactory.createFromFonts(
                context, fonts, style);
        // Cache the resulting Typeface in the shared cache
        if (typeface != null) {
            typefaceCache.put(key, typeface);
            return new FontLoadResult(typeface);
        } else {
            // Typeface creation failed
            return new FontLoadResult(-3);
        }
    }

    /**
     * Status 0 with no fonts gives 1. The first non-zero font code wins, with negatives mapped to
     * -3. Status 1 gives -2 and any other status gives -3.
     */
    private static int getResultCode(FontFetchResult providerResult) {
        final int resultCode = providerResult.statusCode;
        if (resultCode == 0) {
            final FontEntry[] fonts = (FontEntry[]) providerResult.fonts;
            if (fonts == null || fonts.length == 0) {
                return 1;
            }

            for (final FontEntry font : fonts) {
                final int fetcherRet = font.resultCode;
                if (fetcherRet != 0) {
                    // If we have a non-zero fetcherReturn, return that
                    if (fetcherRet < 0) {
                        // If negative, a generic error
                        return -3;
                    }
                    // Otherwise the positive value is the specific result code
                    return fetcherRet;
                }
            }
            return 0;
        } else if (resultCode == 1) {
            return -2;
        }
        // Any other status is a generic error
        return -3;
    }
}
