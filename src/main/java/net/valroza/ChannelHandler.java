package net.valroza;

import net.valroza.util.HttpSupport;

/**
 * Holds the callback and result builder that the dispatcher Runnables read.
 */
public final class ChannelHandler extends d.g.a.h0.a_2.f_2 {
    public final Callback callback;
    public final HttpSupport.ResultBuilder channelRequest;

    public ChannelHandler(Callback callback2, HttpSupport.ResultBuilder channelResponse) {
        super();
        this.callback = callback2;
        this.channelRequest = channelResponse;
    }

}
