/*
 * Prepares and delivers one UPnP GENA event notification for a local subscription. The constructor
 * builds one outgoing request per callback URL and fills each body with an XML e:propertyset
 * listing the message's state variable values. It then records the subscription's current sequence
 * number and advances it, so each sender carries its own number. sendEvent later posts the
 * prepared messages in order through the context's stream client.
 */
package unnamed;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.XMLUtil;
import org.jupnp.model.gena.LocalGENASubscription;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.gena.OutgoingEventRequestMessage;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class GenaEventSender extends StreamTask {

    public final static java.util.logging.Logger logger = Logger.getLogger(GenaEventSender.class.getName());

    public final String subscriptionId;
    public final OutgoingEventRequestMessage[] messages;
    public final UnsignedIntegerFourBytes sequence;

    /**
     * If any body cannot be built, the constructor throws UnsupportedDataException before the
     * sequence is read or incremented, so a failed sender does not use up a sequence number.
     */
    public GenaEventSender(UpnpServiceContext context, LocalGENASubscription subscription) {
        super(context, null);

        this.subscriptionId = subscription.getSubscriptionId();
        int i = 0;
        // The array size and the loop both come from getCallbackURLs(), and i fills the slots in
        // iteration order.
        this.messages = new OutgoingEventRequestMessage[subscription.getCallbackURLs().size()];
        for (URL callbackURL : subscription.getCallbackURLs()) {
            this.messages[i] = new OutgoingEventRequestMessage(subscription, callbackURL);
            OutgoingEventRequestMessage message = this.messages[i];
            // Body logging goes through GenaEventWriter's logger, not this class's own.
            Logger bodyLogger = GenaEventWriter.logger;
            bodyLogger.fine("Writing body of: " + message);
            // Transform the body of the outgoing message
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Namespace awareness is needed so createElementNS binds the e: prefixed elements
                // to the event namespace.
                factory.setNamespaceAware(true);
                Document document = factory.newDocumentBuilder().newDocument();
                Node propertySet = document.createElementNS("urn:schemas-upnp-org:event-1-0", "e:propertyset");
                document.appendChild(propertySet);
                for (StateVariableValue value : message.getStateVariableValues()) {
                    Element property = document.createElementNS("urn:schemas-upnp-org:event-1-0", "e:property");
                    propertySet.appendChild(property);
                    // Each value gets its own e:property, holding one child element named after
                    // the state variable with the value's string form as its text.
                    XMLUtil.appendNewElement(document, property, value.getStateVariable().getName(), value.toString());
                }
                String body = XMLUtil.documentToString(document);
                // Strip trailing line breaks
                while (body.endsWith("\n") || body.endsWith("\r")) {
                    body = body.substring(0, body.length() - 1);
                }
                message.setBody(UpnpMessage.BodyType.STRING, body);
                if (bodyLogger.isLoggable(Level.FINER)) {
                    bodyLogger.finer("===================================== GENA BODY BEGIN ============================================");
                    bodyLogger.finer(message.getBody().toString());
                    bodyLogger.finer("====================================== GENA BODY END =============================================");
                }
            } catch (Exception ex) {
                throw new UnsupportedDataException("Can't transform message payload: " + ex.getMessage(), ex);
            }
            i++;
        }

        // The sequence is read before it is incremented, so this event goes out with the value the
        // subscription held at construction; sendEvent treats 0 as the initial event.
        this.sequence = subscription.getCurrentSequence();
        subscription.incrementSequence();
    }

    @Override
    public final StreamResponseMessage sendEvent() throws StreamSendException {

        logger.fine("Sending event for subscription: " + subscriptionId);

        // Stays null when the subscription has no callback URLs.
        StreamResponseMessage response = null;

        // Send an event message to each callback URL, in order of declaration
        for (OutgoingEventRequestMessage message : messages) {

            if (sequence.getValue() == 0) {
                logger.fine("Sending initial event message to callback URL: " + message.getUri());
            } else {
                logger.fine("Sending event message '" + sequence + "' to callback URL: " + message.getUri());
            }
            
            // Each send overwrites response, so only the last URL's response is returned; an
            // exception from any send leaves the remaining URLs unsent.
            response = ((UpnpServiceContext) upnpService).streamClient.sendStream(message);
            
            logger.fine("Received event callback response: " + response);
        }
        return response;
    }
}
