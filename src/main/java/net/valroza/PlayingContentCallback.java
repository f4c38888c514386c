package net.valroza;

import util.media.types.RecordingSourceConverter;

/**
 * Callback for the start request of a web application; on success it
 * announces the change of the playing content to the host.
 */
public class PlayingContentCallback implements Callback<Boolean> {
    public final WebApplication.OwnerContext owner;

    public PlayingContentCallback(final WebApplication.OwnerContext owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Boolean isPlaying) {
        // If either put throws, the method returns quietly: nothing is published and the caller's
        // callback gets neither success nor error.
        try {
            this.owner.json.put("subEvent", "CHANGEPLAYINGCONTENT");
            this.owner.json.put("playerType", RecordingSourceConverter.toTypeName(owner.webApplication.playerType));
        } catch (Exception ex) {
            return;
        }
        owner.webApplication.session.publish("playerContentChange", owner.json, "host", null);
        if (this.owner.callback != null) {
            this.owner.callback.onSuccess(Boolean.TRUE);
        }
    }

    @Override
    public void onError(SocketError error) {
        // The session is disconnected first, then the caller's callback, if there is one, gets
        // the same error.
        owner.webApplication.session.disconnect();
        if (this.owner.callback != null) {
            this.owner.callback.onError(error);
        }
    }
}
