/*
 * Loads a URI into a TV web application in two steps. loadUri checks the given JSON for a "uri"
 * key, then sends an HTTP GET to the session's service URI plus "webapplication/" and receives a
 * ContentState in responseCallback. If that state shows this app valid, owned and already playing,
 * it publishes a playerContentChange event to "host" at once. If the app is valid and owned but
 * not playing, startWebApplication sends the start message and PlayingContentCallback publishes
 * the event after success. In every other case the start result goes straight to the caller. Input
 * errors become SocketError values built from a table of player error names.
 */
package net.valroza;

import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import net.valroza.http.HttpClient;
import util.media.types.RecordingSourceConverter;

/**
 * A web application on the TV.
 *
 */
public class WebApplication {
    /**
     * State of a load request that the start callback needs.
     */
    static class OwnerContext {
        WebApplication webApplication;
        /**
         * Holds the caller's own JSONObject reference, not a copy, so PlayingContentCallback adds
         * subEvent and playerType to the object the caller passed in.
         */
        JSONObject json;
        Callback<Boolean> callback;
    }

    /**
     * Sends the start request for the web application with the given url.
     *
     * @param owner    web application to start
     * @param url      content url
     * @param callback receives the result of the start request
     */
    public static void startWebApplication(WebApplication owner, String url, Callback<Boolean> callback) {
        // The parameter map from createParams is filled in place; the session args go under "args"
        // only when they are non-null.
        Map<String, Object> clientInfo = owner.session.createParams();
        Map<String, Object> customInfo = owner.session.args;
        if (customInfo != null) {
            clientInfo.put("args", customInfo);
        }
        // A type name of "photo", in any letter case, is sent as "picture". For example, "Photo"
        // becomes "picture", and every other name passes through unchanged.
        String playerType = RecordingSourceConverter.toTypeName(owner.playerType);
        if (playerType.equalsIgnoreCase("photo")) {
            playerType = "picture";
        }
        clientInfo.put("isContents", playerType);
        clientInfo.put("url", url);
        // The OS release and device model are read from Build at call time, while the library and
        // version strings are fixed.
        clientInfo.put("os", Build.VERSION.RELEASE);
        clientInfo.put("library", "Android SDK");
        clientInfo.put("version", "2.3.7");
        clientInfo.put("appName", owner.appName);
        clientInfo.put("modelNumber", Build.MODEL);
        // ChannelCallback gets owner and callback; callback is either the caller's own or a
        // PlayingContentCallback that publishes the content change after success.
        owner.session.sendMessage("ms.webapplication.start", clientInfo, new ChannelCallback(owner, callback));
    }

    /**
     * Maps 22 player error codes to names: 100 to 118, then 300, 401 and 500.
     */
    public class ErrorInfo {
        public Map<Integer, String> errorMessages;
        public int errorCode;

        /**
         * Looks up the code whose message is name; an unknown name leaves errorCode 0, which has
         * no message.
         */
        public ErrorInfo(String name) {
            errorMessages = new HashMap<>();
            errorMessages.put(100, "PLAYER_ERROR_UNKNOWN");
            errorMessages.put(101, "PLAYER_ERROR_GENEREIC");
            errorMessages.put(102, "PLAYER_ERROR_CONNECTION_FAILED");
            errorMessages.put(103, "PLAYER_ERROR_AUDIO_CODEC_NOT_SUPPORTED");
            errorMessages.put(104, "PLAYER_ERROR_NOT_SUPPORTED_FILE");
            errorMessages.put(105, "PLAYER_ERROR_VIDEO_CODEC_NOT_SUPPORTED");
            errorMessages.put(106, "PLAYER_ERROR_PLAYER_NOT_LOADED");
            errorMessages.put(107, "PLAYER_ERROR_INVALID_OPERATION");
            errorMessages.put(108, "PLAYER_ERROR_INVALID_PARAMETER");
            errorMessages.put(109, "PLAYER_ERROR_NO_SUCH_FILE");
            errorMessages.put(110, "PLAYER_ERROR_SEEK_FAILED");
            errorMessages.put(111, "PLAYER_ERROR_REWIND");
            errorMessages.put(112, "PLAYER_ERROR_FORWARD");
            errorMessages.put(113, "PLAYER_ERROR_RESTORE");
            errorMessages.put(114, "PLAYER_ERROR_RESOURCE_LIMIT");
            errorMessages.put(115, "PLAYER_ERROR_INVALID_STATE");
            errorMessages.put(116, "PLAYER_ERROR_NO_AUTH");
            errorMessages.put(117, "PLAYER_ERROR_LAST_CONTENT");
            errorMessages.put(118, "PLAYER_ERROR_CURRENT_CONTENT");
            errorMessages.put(401, "PLAYER_ERROR_INVALID_URI");
            errorMessages.put(500, "PLAYER_ERROR_INTERNAL_SERVER");
            errorMessages.put(300, "PLAYER_ERROR_INVALID_TV_RESPONSE");
            // Every entry is checked and a match overwrites errorCode. The names are distinct, so
            // at most one matches, and the match is case-sensitive. Example:
            // "PLAYER_ERROR_NO_AUTH" gives 116, and getErrorMessage then returns that same name. A
            // null name matches nothing.
            for (Map.Entry<Integer, String> entry : errorMessages.entrySet()) {
                if (entry.getValue().equals(name)) {
                    errorCode = entry.getKey();
                }
            }
        }

        public String getErrorMessage() {
            return errorMessages.get(errorCode);
        }
    }

    public class ContentState {
        /**
         * loadUri unboxes isPlaying, isValid and isOwned, so these must be non-null when a state
         * reaches it; contentId may be null.
         */
        public Boolean isPlaying = false;
        public Boolean isValid = false;
        public Boolean isOwned = false;
        public String contentId = null;
    }

    public final String appName;

    /**
     * Created once for the fixed player id. loadUri and startWebApplication use it for parameters,
     * the start message, publishing and the service URI.
     */
    public final PlayerSession session;

    /**
     * Turned into a type name by RecordingSourceConverter for both the start parameters and the
     * published event; the default is 0.
     */
    public int playerType = 0;

    /**
     * Represents a web application on a TV that can be started remotely.
     *
     * @param host    PlayerHost
     * @param appName name of the web application
     */
    public WebApplication(PlayerHost host, Uri endpoint, String appName) {
        this.appName = appName;
        // A null host or endpoint throws NullPointerException here, at construction; appName is
        // not checked.
        session = new PlayerSession(
                Objects.requireNonNull(host), Objects.requireNonNull(endpoint), "samsung.default.media.player", null);
    }

    public final void loadUri(final JSONObject json, final Callback<Boolean> callback) {
        // With no JSON, no request is sent. The table lookup for "PLAYER_ERROR_UNKNOWN" yields
        // 100, so the callback, if any, gets code 100 with that name as both message strings.
        if (json == null) {
            Map<Integer, String> errors = new HashMap<>();
            errors.put(100, "PLAYER_ERROR_UNKNOWN");
            errors.put(101, "PLAYER_ERROR_GENEREIC");
            errors.put(102, "PLAYER_ERROR_CONNECTION_FAILED");
            errors.put(103, "PLAYER_ERROR_AUDIO_CODEC_NOT_SUPPORTED");
            errors.put(104, "PLAYER_ERROR_NOT_SUPPORTED_FILE");
            errors.put(105, "PLAYER_ERROR_VIDEO_CODEC_NOT_SUPPORTED");
            errors.put(106, "PLAYER_ERROR_PLAYER_NOT_LOADED");
            errors.put(107, "PLAYER_ERROR_INVALID_OPERATION");
            errors.put(108, "PLAYER_ERROR_INVALID_PARAMETER");
            errors.put(109, "PLAYER_ERROR_NO_SUCH_FILE");
            errors.put(110, "PLAYER_ERROR_SEEK_FAILED");
            errors.put(111, "PLAYER_ERROR_REWIND");
            errors.put(112, "PLAYER_ERROR_FORWARD");
            errors.put(113, "PLAYER_ERROR_RESTORE");
            errors.put(114, "PLAYER_ERROR_RESOURCE_LIMIT");
            errors.put(115, "PLAYER_ERROR_INVALID_STATE");
            errors.put(116, "PLAYER_ERROR_NO_AUTH");
            errors.put(117, "PLAYER_ERROR_LAST_CONTENT");
            errors.put(118, "PLAYER_ERROR_CURRENT_CONTENT");
            errors.put(401, "PLAYER_ERROR_INVALID_URI");
            errors.put(500, "PLAYER_ERROR_INTERNAL_SERVER");
            errors.put(300, "PLAYER_ERROR_INVALID_TV_RESPONSE");
            // The code stays 0 unless an entry's value matches the sought name; only the matching
            // entry sets it.
            int errorcode = 0;
            //errorcode from string
            Set set = errors.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                if (!"PLAYER_ERROR_UNKNOWN".equals(mentry.getValue())) {
                    continue;
                }
                errorcode = (int) mentry.getKey();
            }
            if (callback != null) {
                callback.onError(SocketError.create(errorcode,errors.get(errorcode),errors.get(errorcode)));
            }
            return;
        }

        String uri = null;
        // An exception while reading "uri" ends the method without sending anything or calling the
        // callback.
        try {
            if (json.has("uri")) {
                uri = json.getString("uri");
            }
        } catch (Exception e) {
            return;
        }

        // A JSON object without a "uri" key gets the same code 100 error as a null JSON.
        if (uri == null) {
            Map<Integer, String> errors = new HashMap<>();
            errors.put(100, "PLAYER_ERROR_UNKNOWN");
            errors.put(101, "PLAYER_ERROR_GENEREIC");
            errors.put(102, "PLAYER_ERROR_CONNECTION_FAILED");
            errors.put(103, "PLAYER_ERROR_AUDIO_CODEC_NOT_SUPPORTED");
            errors.put(104, "PLAYER_ERROR_NOT_SUPPORTED_FILE");
            errors.put(105, "PLAYER_ERROR_VIDEO_CODEC_NOT_SUPPORTED");
            errors.put(106, "PLAYER_ERROR_PLAYER_NOT_LOADED");
            errors.put(107, "PLAYER_ERROR_INVALID_OPERATION");
            errors.put(108, "PLAYER_ERROR_INVALID_PARAMETER");
            errors.put(109, "PLAYER_ERROR_NO_SUCH_FILE");
            errors.put(110, "PLAYER_ERROR_SEEK_FAILED");
            errors.put(111, "PLAYER_ERROR_REWIND");
            errors.put(112, "PLAYER_ERROR_FORWARD");
            errors.put(113, "PLAYER_ERROR_RESTORE");
            errors.put(114, "PLAYER_ERROR_RESOURCE_LIMIT");
            errors.put(115, "PLAYER_ERROR_INVALID_STATE");
            errors.put(116, "PLAYER_ERROR_NO_AUTH");
            errors.put(117, "PLAYER_ERROR_LAST_CONTENT");
            errors.put(118, "PLAYER_ERROR_CURRENT_CONTENT");
            errors.put(401, "PLAYER_ERROR_INVALID_URI");
            errors.put(500, "PLAYER_ERROR_INTERNAL_SERVER");
            errors.put(300, "PLAYER_ERROR_INVALID_TV_RESPONSE");
            int errorcode = 0;
            //errorcode from string
            Set set = errors.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                if (!"PLAYER_ERROR_UNKNOWN".equals(mentry.getValue())) {
                    continue;
                }
                errorcode = (int) mentry.getKey();
            }
            if (callback != null) {
                callback.onError(SocketError.create(errorcode,errors.get(errorcode), errors.get(errorcode)));
            }
            return;
        }
        // A final copy of uri, so the anonymous callback below can capture it for the start
        // request.
        final String url = uri;

        Callback<ContentState> responseCallback = new Callback<ContentState>() {

            @Override
            public void onSuccess(ContentState state) {
                // A null state from the status request is reported as code 300,
                // "PLAYER_ERROR_INVALID_TV_RESPONSE".
                if (state == null) {
                    Map<Integer, String> errors = new HashMap<>();
                    errors.put(100, "PLAYER_ERROR_UNKNOWN");
                    errors.put(101, "PLAYER_ERROR_GENEREIC");
                    errors.put(102, "PLAYER_ERROR_CONNECTION_FAILED");
                    errors.put(103, "PLAYER_ERROR_AUDIO_CODEC_NOT_SUPPORTED");
                    errors.put(104, "PLAYER_ERROR_NOT_SUPPORTED_FILE");
                    errors.put(105, "PLAYER_ERROR_VIDEO_CODEC_NOT_SUPPORTED");
                    errors.put(106, "PLAYER_ERROR_PLAYER_NOT_LOADED");
                    errors.put(107, "PLAYER_ERROR_INVALID_OPERATION");
                    errors.put(108, "PLAYER_ERROR_INVALID_PARAMETER");
                    errors.put(109, "PLAYER_ERROR_NO_SUCH_FILE");
                    errors.put(110, "PLAYER_ERROR_SEEK_FAILED");
                    errors.put(111, "PLAYER_ERROR_REWIND");
                    errors.put(112, "PLAYER_ERROR_FORWARD");
                    errors.put(113, "PLAYER_ERROR_RESTORE");
                    errors.put(114, "PLAYER_ERROR_RESOURCE_LIMIT");
                    errors.put(115, "PLAYER_ERROR_INVALID_STATE");
                    errors.put(116, "PLAYER_ERROR_NO_AUTH");
                    errors.put(117, "PLAYER_ERROR_LAST_CONTENT");
                    errors.put(118, "PLAYER_ERROR_CURRENT_CONTENT");
                    errors.put(401, "PLAYER_ERROR_INVALID_URI");
                    errors.put(500, "PLAYER_ERROR_INTERNAL_SERVER");
                    errors.put(300, "PLAYER_ERROR_INVALID_TV_RESPONSE");
                    int errorcode = 0;
                    Set set = errors.entrySet();
                    Iterator iterator = set.iterator();
                    //errorcode from string
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        if (!"PLAYER_ERROR_INVALID_TV_RESPONSE".equals(mentry.getValue())) {
                            continue;
                        }
                        errorcode = (int) mentry.getKey();
                    }
                    if (callback != null) {
                        callback.onError(SocketError.create(errorcode,errors.get(errorcode), errors.get(errorcode)));
                    }
                    return;
                }

                // All four checks must hold, with contentId compared case-sensitively to appName;
                // if any fails, the app is started and the caller receives the start result
                // directly.
                if (state.isValid && state.isOwned
                        && (state.contentId != null)
                        && (state.contentId.equals(appName))) {
                    // When the app is already playing, no start message is sent; the event is
                    // published and the callback gets TRUE.
                    if (state.isPlaying) {
                        try {
                            json.put("subEvent", "CHANGEPLAYINGCONTENT");
                            json.put("playerType", RecordingSourceConverter.toTypeName(playerType));
                        } catch (Exception ex) {
                            // If adding either key fails, nothing is published and the callback is
                            // never called.
                            return;
                        }
                        session.publish("playerContentChange", json, "host", null);
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                        return;
                    }
                    // start app and announce the content change once it runs
                    OwnerContext owner = new OwnerContext();
                    // WebApplication.this is needed because a bare this here is the anonymous
                    // callback.
                    owner.webApplication = WebApplication.this;
                    owner.json = json;
                    owner.callback = callback;
                    WebApplication.startWebApplication(WebApplication.this, url, new PlayingContentCallback(owner));
                    return;
                }

                // start app and report the result directly
                WebApplication.startWebApplication(WebApplication.this, url, callback);
            }

            @Override
            public void onError(SocketError error) {
                // Errors from the status request go to the caller unchanged, and the app is not
                // started.
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        // This local session is a Uri.Builder and hides the PlayerSession field of the same name.
        // The empty last segment leaves a trailing slash, so a base path "/api/v2/" becomes
        // "/api/v2/webapplication/".
        Uri.Builder session = this.session.service.uri.buildUpon()
                .appendPath("webapplication")
                .appendPath("");

        // The error handler gets this WebApplication, and the channel handler passes responses to
        // responseCallback.
        HttpErrorHandler httpErrorHandler = new HttpErrorHandler(this);
        ChannelHandler channelHandler =
                new ChannelHandler(responseCallback, httpErrorHandler);

        // GET with no body and a timeout of 30000. The handler is built with responseCallback, and
        // HttpErrorHandler reads the reply into the state.
        HttpClient.request(
                session.build(),
                "GET",
                30000,
                null,
                channelHandler);
    }
}
