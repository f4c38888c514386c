package net.valroza;

import java.util.Map;

import net.valroza.http.HttpClient;

/**
 * Reads the TV's answer to GET .../webapplication/ into the state that loadUri checks: appName
 * (the running application), media_player and running (the player is up), visible (it shows
 * content). A missing key counts as false.
 */
public class HttpErrorHandler implements HttpClient.ResultBuilder<WebApplication.ContentState> {
    public final WebApplication application;

    public HttpErrorHandler(WebApplication application) {
        this.application = application;
    }

    /**
     * No JSON object gives null, which loadUri reports as PLAYER_ERROR_INVALID_TV_RESPONSE.
     */
    @Override
    public WebApplication.ContentState build(Map<String, Object> data) {
        if (data == null) {
            return null;
        }
        WebApplication.ContentState state = application.new ContentState();
        state.isValid = Boolean.TRUE.equals(data.get("media_player"));
        state.isOwned = Boolean.TRUE.equals(data.get("running"));
        state.isPlaying = Boolean.TRUE.equals(data.get("visible"));
        state.contentId = (String) data.get("appName");
        return state;
    }
}
