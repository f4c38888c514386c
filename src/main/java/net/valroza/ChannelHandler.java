package net.valroza;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.Map;

import net.valroza.http.HttpClient;
import net.valroza.util.Codec;
import net.valroza.util.Threads;

/**
 * Holds the callback and result builder that the dispatcher Runnables read.
 */
public final class ChannelHandler extends AsyncHttpClient.StringCallback {
    public final Callback callback;
    public final HttpClient.ResultBuilder channelRequest;

    public ChannelHandler(Callback callback2, HttpClient.ResultBuilder channelResponse) {
        super();
        this.callback = callback2;
        this.channelRequest = channelResponse;
    }

    /**
     * Hands the reply to the callback on the main thread: a failed request as an error, a status
     * other than 200 as the TV's error, otherwise what channelRequest builds from the body.
     */
    @Override
    public void onCompleted(Exception e, AsyncHttpResponse response, String body) {
        Runnable dispatcher;
        if (e != null) {
            dispatcher = new ErrorDispatcher(this, e);
        } else {
            try {
                Map<String, Object> params = Codec.parse(body);
                dispatcher = response.code() != 200
                        ? new ResponseDispatcher(this, params, response.code(), response)
                        : new SuccessDispatcher(this, params);
            } catch (Exception ex) {
                dispatcher = new FailureDispatcher(this, ex);
            }
        }
        Threads.main.post(dispatcher);
    }
}
