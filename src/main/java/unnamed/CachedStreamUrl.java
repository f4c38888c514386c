/*
 * Keeps a stream URL and token together with the limits that decide whether they may still be
 * used, and mirrors each value into a preference store as it changes. update records a new state
 * by type: 256 parses the VT, GT and GR query parameters of the URL into expiresAt, gtValue and
 * grValue, 561 zeroes those limits and clears URL and token, and 291 only counts another request.
 * isValid then reads these fields to decide whether the stored pair can be reused.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;

import app.weltalor.proxy.AudioProxy;

import java.util.HashMap;

public final class CachedStreamUrl {
    public int mode;
    public String token;
    public String url;
    public PreferenceStore storage;
    public long requestCount;
    public long updatedAt;
    public long expiresAt;
    public long gtValue;
    public long grValue;

    /**
     * Returns false for any mode other than 256 or 291; otherwise the time and count limits must
     * hold, and both url and token must be set, before AudioProxy.h gives the answer.
     */
    public final boolean isValid() {
        long currentTimeMillis = System.currentTimeMillis();
        // mode 256 holds until expiresAt; mode 291 holds for a minute after an update while within its limits
        if (mode == 256 ? currentTimeMillis > expiresAt
                : mode != 291 ? true
                : currentTimeMillis >= updatedAt + 60000 ||
                ((currentTimeMillis > gtValue) &&
                        (requestCount > grValue))) {
            return false;
        }

        return (token == null || url == null) ? false : AudioProxy.h(url, token);

    }


    public final void update(String streamUrl, int type, String streamToken) {
        PreferenceStore store = storage;
        // Every type but 291 resets the counter, so grValue is compared against the requests made
        // since the last non-291 update.
        if (type != 291) {
            requestCount = 0L;
            store.putString("fvdcbhsjkl", Long.toString(0));

        } else {
            requestCount++;
            store.putString("fvdcbhsjkl", java.lang.Long.toString(requestCount));
        }

        if (type == 256) {
            Uri.Builder builder = new Uri.Builder();
            builder.encodedQuery(UrlParser.parse(streamUrl).query);
            HashMap params = new HashMap();
            Uri uri = builder.build();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }

            this.mode = 256;

            setExpiresAt((String) params.get("VT"));
            setGtValue((String) params.get("GT"));
            setGrValue((String) params.get("GR"));

            this.url = streamUrl;
            store.putString("trewuriwouripo", streamUrl);

            this.token = streamToken;
            store.putString("dashjdkasl", streamToken);
        } else if (type == 561) {
            setExpiresAt("0000");
            setGtValue("000000000");
            setGrValue("00000000");

            this.url = null;
            store.putString("trewuriwouripo", null);

            this.token = null;
            store.putString("dashjdkasl", null);
        }
        this.updatedAt = System.currentTimeMillis();
        this.mode = type;
        store.putString("asdasd", Integer.toString(type));
        // The pending editor, if any, is committed once after all the puts above and is then
        // dropped.
        if (store.pendingEditor != null) {
            ((SharedPreferences.Editor) store.pendingEditor).commit();
            store.pendingEditor = null;
        }
    }

    /**
     * A missing or malformed value is stored as 0; for example GR=abc gives grValue 0.
     */
    public final void setGrValue(String stri) {
        long l;
        try {
            l = Long.parseLong(stri);
        } catch (NumberFormatException ex) {
            stri = "0";
            l = 0;
        }
        this.grValue = l;
        storage.putString("sdsjhedgsxhcym", stri);
    }

    public final void setGtValue(String stri) {

        long l;
        try {
            l = Long.parseLong(stri);
        } catch (NumberFormatException ex) {
            l = 0;
            stri = "0";
        }
        this.gtValue = l;
        storage.putString("fjhsdjkhrjk", stri);
    }

    public final void setExpiresAt(String stri) {
        long l;
        try {
            l = Long.parseLong(stri);
        } catch (NumberFormatException ex) {
            // An unparseable or missing value (Long.parseLong throws NumberFormatException on null
            // as well) becomes one minute from now, and that computed time is what gets stored.
            l = System.currentTimeMillis() + 60000L;
            stri = Long.toString(l);
        }
        this.expiresAt = l;
        storage.putString("vxcnfj", stri);
    }
}
