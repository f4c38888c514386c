package app.sink.dlna;

import i.e.a.i.r.j_2;
import i.e.a.i.s.o;
import i.e.a.i.w.f0;
import i.e.a.l.d.g_2;
import i.e.a.l.d.h_2;
import i.e.a.l.e.b.i_2;

import java.util.Map;
import java.util.Objects;

/**
 * Receives rendering-control events for a sink. DlnaPlayCallback creates it after Play, with a
 * requested duration in seconds.
 */
public class DlnaEventSubscription extends i.e.a.h.d_2 {

	public final DlnaSink sink;
	public final h_2 lastChangeParser = new i_2();
	
    public DlnaEventSubscription(DlnaSink sink, o service, int requestedDurationSeconds) {
        super(service, requestedDurationSeconds);
        this.sink = sink;
    }

    @Override
    public void g(i.e.a.i.q.b_2 subscription) {
		Map values;
		// The event values are read while holding the subscription's lock.
		synchronized (subscription) {
			values = subscription.n;
		}

        // Events without a "LastChange" entry are ignored.
        if(values != null && values.containsKey("LastChange")) {
            // Every "Channel" in the LastChange XML is changed to "channel" before parsing.
            String xml = String.valueOf(values.get("LastChange")).replaceAll("Channel", "channel");
            try {
                g_2 parserInstance = new g_2(lastChangeParser, xml);

                i.e.a.l.d.b_2 evented;
                synchronized (parserInstance) {
                    evented = parserInstance.a(new f0(0), i.e.a.l.e.b.j_2.q.class);
                }

                i.e.a.l.e.b.j_2.q volume = (i.e.a.l.e.b.j_2.q) evented;
                if (volume != null) {
                    Object channelValue = volume.a;
                    if (channelValue != null) {
                        i.e.a.l.e.b.c_2 channelVolume = (i.e.a.l.e.b.c_2) channelValue;
                        // Always fails; the exception is swallowed below
                        throw null;
                    }
                }
            } catch (Exception ex) {
                // Any error while handling the event is dropped, so a bad event does not stop
                // playback.
                ex.toString();
            }
        }
    }

    @Override
    public void d(i.e.a.i.q.b_2 subscription, i.e.a.i.q.a_2 reason, j_2 responseStatus) {
    	
    }

	@Override
	public void j(i.e.a.i.q.b_2 subscription, j_2 responseStatus, Exception exception,
	               String defaultMsg) {
    }


    @Override
    public void f(i.e.a.i.q.b_2 subscription) {
    }

    @Override
    public void i(i.e.a.i.q.b_2 subscription, j_2 responseStatus, Exception exception) {
    	Objects.toString(exception);
    }

    @Override
    public void h(i.e.a.i.q.b_2 subscription, int numberOfMissedEvents) {
    }

}
