package net.valroza.http;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.body.JSONObjectBody;

import org.json.JSONObject;

import java.util.Map;

/**
 * HTTP requests to the TV's REST service, answered in JSON.
 */
public final class HttpClient {
    /**
     * Turns the JSON object of a successful reply (null when the body was not one) into the result
     * a callback receives.
     */
    public interface ResultBuilder<T> {
        T build(Map<String, Object> data);
    }

    /**
     * Sends params, when there are any, as the JSON body. The reply goes to handler on the
     * library's thread.
     */
    public static void request(Uri uri, String method, int timeout, Map<String, Object> params, AsyncHttpClient.StringCallback handler) {
        AsyncHttpRequest request = new AsyncHttpRequest(uri, method);
        request.setTimeout(timeout);
        if (params != null) {
            request.setBody(new JSONObjectBody(new JSONObject(params)));
        }
        AsyncHttpClient.getDefaultInstance().executeString(request, handler);
    }
}
